/*
 * Shows one account-history row as a single button. The button's label is the account and its tag
 * is the token, so the shared click listener can read the token back from the clicked view.
 */
package com.altetix.sdk.tv.login;

import android.view.View;
import android.widget.Button;

import com.altetix.sdk.adapter.BaseViewHolder;
import com.altetix.sdk.bean.AccountHistory;
import com.altetix.sdk.util.ResourceHelper;

public class AccountViewHolder extends BaseViewHolder<AccountHistory> {

    private Button accountButton;

    public AccountViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView, clickListener);
        // The id is resolved by name, so the row layout must contain a view named tv_account for
        // the next line to have a button to attach to.
        accountButton = itemView.findViewById(
            ResourceHelper.getViewId(context, "tv_account"));
        accountButton.setOnClickListener(clickListener);
    }

    @Override
    public void bindData(AccountHistory data, int position) {
        accountButton.setTag(data.token);
        accountButton.setText(data.account);
    }
}
