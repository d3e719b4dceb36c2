/*
 * Performs a device-based login on launch. It sends the device id and the stored client
 * credentials for a token, saves the returned tokens, fetches the user info, and shows a fragment
 * chosen by whether the account has a bound phone. Replies come back through one handler, and a
 * failure at either step shows a toast and closes the screen. When the activity is destroyed, it
 * builds a LoginResult from the shared UserInfo and hands it to the static callback.
 */
package com.altetix.sdk.tv.login;

import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import com.altetix.sdk.activity.BaseActivity;
import com.altetix.sdk.api.ApiCalls;
import com.altetix.sdk.bean.CallBackResult;
import com.altetix.sdk.bean.LoginResult;
import com.altetix.sdk.bean.UserInfo;
import com.altetix.sdk.fragment.BaseFragment;
import com.altetix.sdk.inter.NetworkCallback;
import com.altetix.sdk.util.JsonHelper;
import com.altetix.sdk.util.LogHelper;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.PrefsHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 快速登录页面，登录为游客登录
 */

public class TvLoginActivity extends BaseActivity {
    private Handler handler;

    /**
     * Static; onDestroy reports the login result to it when the game has set it.
     */
    public static NetworkCallback loginCallback;

    public TvLoginActivity() {
        // initViews replaces this plain handler before any request uses it.
        handler = new Handler();
    }

    @Override
    protected void initViews() {
        handler = new LoginHandler(this);
        requestDeviceToken();
    }

    @Override
    protected String getLayoutName() {
        return "ngds_tv_activity_login";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginResult loginResult = new LoginResult();
        // This activity only ever sets isLogin to false, in the failed user info branch.
        // LoginAccountFragment's login button, TvSwitchAccountActivity and ScanLoginDialog set it
        // to true.
        if (UserInfo.getInstance().isLogin()) {
            loginResult.setSuccess(true);
            loginResult.setOpen_id(UserInfo.getInstance().getOpen_id());
            loginResult.setUser_name(UserInfo.getInstance().getNick_name());
            loginResult.setAvatar_url(UserInfo.getInstance().getAvatar_url());
            // The token falls back to an empty string when none is stored.
            loginResult.setToken(PrefsHelper.getStringWithDefault(this, "access_token", ""));
        } else {
            loginResult.setSuccess(false);
        }

        // With no callback set, the result is built and then discarded.
        if (loginCallback != null) {
            loginCallback.onLogin(loginResult);
        }
    }

    private void requestDeviceToken() {
        // ANDROID_ID serves as the device id. It is logged, kept in UserInfo, and sent as
        // device_id with grant_type device.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        LogHelper.logInfo("device id " + deviceId);

        UserInfo.getInstance().setDevice_id(deviceId);

        HashMap<String, String> params = new HashMap<>();
        String client_id = PrefsHelper.getString(this, "client_id");
        String client_secret = PrefsHelper.getString(this, "client_secret");
        params.put("client_id", client_id);
        params.put("client_secret", client_secret);
        params.put("grant_type", "device");
        params.put("device_id", deviceId);

        ApiCalls.quickLoginGetToken(params, handler);
    }

    public void requestUserInfo() {
        // Reads the access token that the token reply just stored, so this must run after those
        // writes.
        String token = PrefsHelper.getString(this, "access_token");
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", token);
        ApiCalls.getUserInfo(params, handler);
    }

    private class LoginHandler extends Handler {
        WeakReference<TvLoginActivity> activityRef;

        public LoginHandler(TvLoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TvLoginActivity activity = activityRef.get();
            if (activity != null) {
                handleResponse(msg, activity);
            }
        }

        private void handleResponse(Message msg, TvLoginActivity activity) {
            if (msg.what == MessageWhat.QUICK_LOGIN_TOKEN) { // device token
                if (msg.arg1 == 0) {
                    LogHelper.logInfo("login success");
                    JSONObject json = JsonHelper.parseJson(msg.obj);
                    JSONObject data = JsonHelper.getJsonObject(json, "data");
                    PrefsHelper.putString(activity, "access_token", JsonHelper.getJsonString(data, "access_token"));
                    PrefsHelper.putString(activity, "refresh_token", JsonHelper.getJsonString(data, "refresh_token"));
                    requestUserInfo();
                } else {
                    // The error text comes from meta.message when the body parses. Otherwise
                    // errorMsg stays null, and the concatenation shows null in the toast.
                    String errorMsg = null;
                    JSONObject json = JsonHelper.parseJson(msg.obj);
                    if (json != null) {
                        JSONObject meta = json.optJSONObject("meta");
                        if (meta != null) {
                            errorMsg = meta.optString("message");
                        }
                    }
                    Toast.makeText(activity, "注册失败," + errorMsg, Toast.LENGTH_SHORT).show();
                    // finish here is called on the outer activity, the same instance held in
                    // activity.
                    finish();
                }

            } else if (msg.what == MessageWhat.USER_INFO) {  // user info
                if (msg.arg1 == 0) {
                    // A user info reply carries a CallBackResult whose object holds the JSON,
                    // unlike the token reply.
                    JSONObject json = JsonHelper.parseJson(((CallBackResult) msg.obj).getObject());
                    JSONObject data = JsonHelper.getJsonObject(json, "data");
                    UserInfo info = UserInfo.getInstance().toUserInfo(data);
                    PrefsHelper.putString(activity, "account", info.getAccount());
                    PrefsHelper.addLoginHistory(activity, UserInfo.getInstance().getAccount());

                    BaseFragment fragment;
                    // Accounts with a bound phone get the account view with its switch option; all
                    // others get GuestLoginFragment.
                    if (info.is_bind_phone()) {
                        fragment = LoginAccountFragment.newInstance();
                    } else {
                        fragment = GuestLoginFragment.newInstance();
                    }

                    replaceFragment(fragment);
                } else {
                    UserInfo.getInstance().setIsLogin(false);
                    Toast.makeText(activity, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }
}
