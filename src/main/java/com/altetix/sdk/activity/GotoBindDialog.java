/*
 * Fragment that asks the user to bind a phone. Cancel closes the hosting activity, and confirm
 * replaces this fragment with BindPhoneFragment in the same host.
 */
package com.altetix.sdk.activity;

import android.view.View;

import com.altetix.sdk.fragment.BaseFragment;
import com.altetix.sdk.util.ResourceHelper;

/**
 * 绑定手机提示界面
 */
public class GotoBindDialog extends BaseFragment implements View.OnClickListener {


    public static GotoBindDialog newInstance() {
        return new GotoBindDialog();
    }

    @Override
    protected void initViews(View rootView) {
        // Both buttons share this fragment as their listener, so onClick tells them apart by
        // comparing view IDs looked up by name.
        rootView.findViewById(ResourceHelper.getViewId(activity,"btn_cancel")).setOnClickListener(this);
        rootView.findViewById(ResourceHelper.getViewId(activity,"btn_ok")).setOnClickListener(this);
    }

    @Override
    protected String getLayoutName() {
        return "ngds_fragment_goto_bind";
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==ResourceHelper.getViewId(activity,"btn_cancel")){
            getActivity().finish();
        }else if(id==ResourceHelper.getViewId(activity,"btn_ok")){
            replaceFragment(BindPhoneFragment.newInstance());
        }
    }
}
