/*
 * Base holder that binds one item of type T to its item view, optionally routing item-view clicks
 * to a shared listener.
 */
package com.altetix.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    protected View.OnClickListener clickListener;
    protected Context context;

    public BaseViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    public BaseViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        context = itemView.getContext();
        clickListener = listener;
        itemView.setOnClickListener(listener);
    }

    public abstract void bindData(T d, int position);

    /**
     * Tags the item view with the data before binding, so a shared click listener can read the
     * item back with getTag().
     */
    public void setItem(int position, T data) {
        itemView.setTag(data);
        bindData(data, position);
    }
}
