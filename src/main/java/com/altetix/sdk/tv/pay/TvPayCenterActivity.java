/*
 * Hosts the TV payment flow, starting with an OrderInfoFragment built from the launching intent's
 * extras. On destroy it asks the static networkCallback, if set, to query the payment status.
 */
package com.altetix.sdk.tv.pay;

import com.altetix.sdk.activity.BaseActivity;
import com.altetix.sdk.inter.NetworkCallback;

public class TvPayCenterActivity extends BaseActivity {

    public static NetworkCallback networkCallback;

    @Override
    protected void initViews() {
        replaceFragment(OrderInfoFragment.newInstance(getIntent().getExtras()));
    }

    @Override
    protected String getLayoutName() {
        return "ngds_tv_activity_pay_center";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (networkCallback != null) {
            networkCallback.onQueryPayStatus();
        }
    }
}
