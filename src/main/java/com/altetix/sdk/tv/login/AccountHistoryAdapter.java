/*
 * Adapts a list of AccountHistory entries for a recycler view. Each row uses a layout resolved by
 * name at run time and is held by an AccountViewHolder that shares the click listener given to the
 * constructor.
 */
package com.altetix.sdk.tv.login;

import android.content.Context;
import android.view.View;

import com.altetix.sdk.adapter.BaseRecyclerAdapter;
import com.altetix.sdk.adapter.BaseViewHolder;
import com.altetix.sdk.bean.AccountHistory;
import com.altetix.sdk.util.ResourceHelper;

public class AccountHistoryAdapter extends BaseRecyclerAdapter<AccountHistory, BaseViewHolder> {

    public AccountHistoryAdapter(Context context, View.OnClickListener clickListener) {
        super(context, clickListener);
    }

    @Override
    protected BaseViewHolder newViewHolder(View view, int layout) {
        return new AccountViewHolder(view, clickListener);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return ResourceHelper.getLayoutId(context, "ngds_tv_item_account_history");
    }
}
