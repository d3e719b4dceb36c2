/*
 * Shows the current account from the shared UserInfo and offers two ways on. Entering the game
 * marks the user as logged in and closes the host activity. Switching account starts
 * TvSwitchAccountActivity for a result, and only a RESULT_OK answer closes the host; any other
 * result leaves this fragment showing.
 */
package com.altetix.sdk.tv.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.altetix.sdk.bean.UserInfo;
import com.altetix.sdk.fragment.BaseFragment;
import com.altetix.sdk.util.ResourceHelper;

public class LoginAccountFragment extends BaseFragment implements View.OnClickListener {
    private TextView userIdView;
    private TextView accountView;

    public static LoginAccountFragment newInstance() {
        return new LoginAccountFragment();
    }

    @Override
    protected void initViews(View v) {
        setAdjustLayout(false);
        bindViews(v);

        UserInfo info = UserInfo.getInstance();
        // Concatenating with an empty string turns the id into text before setText.
        userIdView.setText(""+info.getId());
        accountView.setText(info.getAccount());
    }

    private void bindViews(View v) {
        userIdView = v.findViewById(ResourceHelper.getViewId(getContext(),"tv_user_id"));
        accountView = v.findViewById(ResourceHelper.getViewId(getContext(),"tv_account"));
        v.findViewById(ResourceHelper.getViewId(getContext(),"btn_login_game")).setOnClickListener(this);
        v.findViewById(ResourceHelper.getViewId(getContext(),"btn_switch_account")).setOnClickListener(this);
    }

    @Override
    protected String getLayoutName() {
        return "ngds_tv_fragment_login_account";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getViewId(getContext(),"btn_login_game")) {
            UserInfo.getInstance().setIsLogin(true);
            getActivity().finish();
        } else if (id == ResourceHelper.getViewId(getContext(),"btn_switch_account")) {
            Intent intent = new Intent(getActivity(), TvSwitchAccountActivity.class);
            // Request code 21 is matched in onActivityResult below. Other codes fall through the
            // switch unhandled.
            startActivityForResult(intent, 21);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 21:
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().finish();
                }
                break;
        }
    }
}
