/*
 * Runs the scan-to-login screen and reports the outcome to the static networkCallback when
 * destroyed. It requests a login QR code, draws it from login_url, and then polls the scan status
 * every 1.5 s through a Runnable on its handler. A success stores both tokens and fetches the user
 * info; that reply marks the shared UserInfo as logged in and finishes. onDestroy stops all
 * handler work and builds a LoginResult from UserInfo. The result carries the user's id, name,
 * avatar and stored token, or just a failure.
 */
package com.altetix.sdk.tv.pay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.altetix.sdk.activity.BaseActivity;
import com.altetix.sdk.api.ApiCalls;
import com.altetix.sdk.bean.CallBackResult;
import com.altetix.sdk.bean.LoginResult;
import com.altetix.sdk.bean.UserInfo;
import com.altetix.sdk.inter.NetworkCallback;
import com.altetix.sdk.util.JsonHelper;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.PrefsHelper;
import com.altetix.sdk.util.QrCodeHelper;
import com.altetix.sdk.util.ResourceHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class TvScanLoginActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Static and read only in onDestroy; when it is null, the result is built but not delivered.
     */
    public static NetworkCallback networkCallback;
    protected ImageView qrCodeView;
    private Handler handler;

    @Override
    protected void initViews() {
        // Created before the request below, which is handed it for the reply.
        handler = new QrLoginHandler(this);
        qrCodeView  = findViewById(
            ResourceHelper.getViewId(this, "iv_qr_code"));
        findViewById(
            ResourceHelper.getViewId(this, "btn_back")).setOnClickListener(this);

        requestLoginQrCode();
    }

    @Override
    protected String getLayoutName() {
        return "ngds_tv_activity_scan_login";
    }

    // Queries the scan login status every 1.5 seconds
    private Thread qrRefreshThread = new Thread() {
        @Override
        public void run() {
            pollLoginStatus();
            // Only posted, never started. It reposts itself every 1.5 s until a token arrives or
            // onDestroy removes it.
            handler.postDelayed(this, 1500);
        }
    };

    @Override
    public void onDestroy() {
        // Cleared before the result is built, so no queued reply changes UserInfo after the
        // callback has been told.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();

        LoginResult result = new LoginResult();
        // The login state comes from the shared UserInfo singleton, so an earlier login still set
        // there also reports success.
        if (UserInfo.getInstance().isLogin()) {
            result.setSuccess(true);
            result.setOpen_id(UserInfo.getInstance().getOpen_id());
            result.setUser_name(UserInfo.getInstance().getNick_name());
            result.setAvatar_url(UserInfo.getInstance().getAvatar_url());
            // A missing token is reported as an empty string, not null.
            String token = PrefsHelper.getStringWithDefault(this, "access_token", "");
            result.setToken(token);
        } else {
            result.setSuccess(false);
        }

        if (networkCallback != null) {
            networkCallback.onLogin(result);
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen, and onDestroy then reports failure unless the login flag is
        // already set.
        if (v.getId() == ResourceHelper.getViewId(this, "btn_back")) {
            finish();
        }
    }

    private void requestLoginQrCode() {
        ApiCalls.getLoginQrCode(this, handler);
    }

    private void pollLoginStatus() {
        ApiCalls.getQrCodeLoginStatus(this, handler);
    }

    public void loadUserInfo() {
        // Sends the stored access token as the only parameter; the reply arrives as USER_INFO.
        String token = PrefsHelper.getString(this, "access_token");
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", token);
        ApiCalls.getUserInfo(params, handler);
    }

    private class QrLoginHandler extends Handler {
        WeakReference<TvScanLoginActivity> activityRef;

        public QrLoginHandler(TvScanLoginActivity loginActivity) {
            activityRef = new WeakReference<>(loginActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            TvScanLoginActivity loginActivity = activityRef.get();
            // Replies arriving once the activity is destroyed are dropped, so they cannot finish
            // it again or restart polling.
            if (null != loginActivity && !loginActivity.isDestroyed()) {
                handleResult(msg, loginActivity);
            }
        }

        private void handleResult(Message msg, TvScanLoginActivity loginActivity) {
            if (msg.what ==  MessageWhat.LOGIN_QR_CODE) {
                if (msg.arg1 == 0) {
                    JSONObject jsonObject = JsonHelper.parseJson(msg.obj);
                    JSONObject dataObject = JsonHelper.getJsonObject(jsonObject, "data");
                    String code = JsonHelper.getJsonString(dataObject, "code");

                    PrefsHelper.putString(loginActivity,
                        "qrcode_login_code", code);

                    String url = JsonHelper.getJsonString(dataObject, "login_url");
                    // Without a login_url no QR is drawn and polling never starts.
                    if (!TextUtils.isEmpty(url)) {
                        QrCodeHelper.createQRCode(loginActivity, qrCodeView, url);
                        handler.postDelayed(qrRefreshThread, 1500);
                    }
                }
            } else if (msg.what == MessageWhat.QR_CODE_LOGIN_STATUS) {
                // A non-zero arg1 is ignored, and the loop keeps polling.
                if (msg.arg1 == 0) {
                    JSONObject jsonObject = JsonHelper.parseJson(msg.obj);
                    JSONObject dataObject = JsonHelper.getJsonObject(jsonObject, "data");

                    // Written before loadUserInfo, which reads access_token back. Polling stops.
                    handler.removeCallbacks(qrRefreshThread);
                    PrefsHelper.putString(loginActivity, "access_token",
                        JsonHelper.getJsonString(dataObject, "access_token"));
                    PrefsHelper.putString(loginActivity, "refresh_token",
                        JsonHelper.getJsonString(dataObject, "refresh_token"));

                    loadUserInfo();
                }
            } else if (msg.what == MessageWhat.USER_INFO) {
                if (msg.arg1 == 0) {
                    // USER_INFO carries a CallBackResult, so its JSON comes from getObject rather
                    // than from msg.obj directly.
                    CallBackResult callBackResult = (CallBackResult) msg.obj;
                    JSONObject jsonObject = JsonHelper.parseJson(callBackResult.getObject());
                    JSONObject dataObject = JsonHelper.getJsonObject(jsonObject, "data");

                    UserInfo userInfo = UserInfo.getInstance().toUserInfo(dataObject);
                    UserInfo.getInstance().setIsLogin(true);
                    PrefsHelper.putString(loginActivity, "account",
                        userInfo.getAccount());
                    PrefsHelper.addLoginHistory(loginActivity,
                        UserInfo.getInstance().getAccount());

                    // Finishing leads to onDestroy, which reports this login to networkCallback as
                    // a success.
                    loginActivity.finish();
                } else {
                    // Clearing the flag makes onDestroy report failure; the toast shows msg.obj as
                    // text.
                    UserInfo.getInstance().setIsLogin(false);
                    Toast.makeText(loginActivity, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    loginActivity.finish();
                }
            }

        }
    }
}
