/*
 * Generic RecyclerView adapter that keeps a list of items of type D and leaves layout choice and
 * holder creation to subclasses. Creation inflates the subclass's layout for the view type and
 * asks the subclass for a holder. Binding hands the holder its position and item through setItem.
 * setData replaces or appends to the list and always refreshes the whole view.
 */
package com.altetix.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<D,V extends BaseViewHolder> extends RecyclerView.Adapter<V> {

    protected Context context;
    protected View.OnClickListener clickListener;
    protected List<D> dataList = new ArrayList<>();

    public BaseRecyclerAdapter(Context context, View.OnClickListener listener) {
        clickListener = listener;
        this.context = context;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches item views itself; the holder
     * is also stored as the view's tag.
     */
    public V inflateViewHolder(ViewGroup parent, final int viewType) {
        V holder;
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(viewType), parent, false);
        holder = newViewHolder(view, viewType);
        if (view != null) {
            view.setTag(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void bindItem(V holder, int position) {
        holder.setItem(position, getItem(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Returns null for any position at or beyond the list size rather than throwing, so bindItem
     * can pass null to a holder.
     */
    public D getItem(int position) {
        if (dataList != null && dataList.size() - 1 >= position) {
            return dataList.get(position);
        }
        return null;
    }

    public void setData(List<D> listData) {
        setData(listData, false);
    }

    /**
     * With isAdd false the list is cleared first, so a null argument empties it. With isAdd true a
     * null argument changes nothing but still triggers a refresh.
     */
    public void setData(List<D> listData, boolean isAdd) {
        if (dataList == null)
            dataList = new ArrayList<>();
        if (!isAdd) {
            dataList.clear();
        }
        if (listData != null) {
            dataList.addAll(listData);
        }
        notifyDataSetChanged();
    }

    protected abstract int getItemLayout(int viewType);

    protected abstract V newViewHolder(View view, int viewType);

}
