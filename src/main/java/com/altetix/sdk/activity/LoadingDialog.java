/*
 * Dialog fragment that only inflates the ngds_dialog_loading layout; it wires no views and adds no
 * behaviour.
 */
package com.altetix.sdk.activity;

import android.view.View;

import com.altetix.sdk.fragment.BaseDialogFragment;

public class LoadingDialog extends BaseDialogFragment {

    @Override
    protected void initViews(View rootView) {

    }

    @Override
    protected String getLayoutName() {
        return "ngds_dialog_loading";
    }


}
