/*
 * Activity that hosts the bind-phone prompt and reports the outcome through the static
 * bindPhoneCallback when it is destroyed. The result counts as a success only if the user is
 * logged in and has a bound phone. In that case it carries the open id, nickname, avatar and
 * stored access token.
 */
package com.altetix.sdk.activity;

import com.altetix.sdk.bean.LoginResult;
import com.altetix.sdk.bean.UserInfo;
import com.altetix.sdk.inter.NetworkCallback;
import com.altetix.sdk.util.PrefsHelper;

public class PayBindPhoneActivity extends BaseActivity {
    public static NetworkCallback bindPhoneCallback;

    @Override
    protected void initViews() {
     replaceFragment(GotoBindDialog.newInstance());
    }

    @Override
    protected String getLayoutName() {
        return "ngds_activity_pay_bind_phone";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginResult loginResult = new LoginResult();
        // If either check fails, the result is a plain failure with no user fields set.
        if(!UserInfo.getInstance().isLogin()||!UserInfo.getInstance().is_bind_phone()){
            loginResult.setSuccess(false);
        }else{
            loginResult.setSuccess(true);
            loginResult.setOpen_id(UserInfo.getInstance().getOpen_id());
            loginResult.setUser_name(UserInfo.getInstance().getNick_name());
            loginResult.setAvatar_url(UserInfo.getInstance().getAvatar_url());
            loginResult.setToken(PrefsHelper.getStringWithDefault(this, "access_token", ""));
        }
        if (bindPhoneCallback != null) {
            bindPhoneCallback.onLogin(loginResult);
        }

    }

}
