/*
 * Drives a QR code login inside a dialog in three network steps, all answered through one handler:
 * fetch a login code and URL, poll the login status, then fetch the user info with the new token.
 * Each successful reply stores values in preferences and starts the next step. The user info reply
 * marks the shared UserInfo as logged in or out before dismissing. onDestroy clears every pending
 * message and callback, which ends the polling.
 */
package com.altetix.sdk.tv;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.altetix.sdk.api.ApiCalls;
import com.altetix.sdk.bean.CallBackResult;
import com.altetix.sdk.bean.UserInfo;
import com.altetix.sdk.inter.NetworkCallback;
import com.altetix.sdk.util.JsonHelper;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.PrefsHelper;
import com.altetix.sdk.util.QrCodeHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * QR code login. It fetches a login URL and shows it as a QR code, then polls the login status
 * every 1500 ms until a token arrives, then loads the user info and dismisses.
 */
public class ScanLoginDialog extends QrConfirmDialog {
    /**
     * newInstance writes this static field, so it is shared by every instance and the last dialog
     * created wins.
     */
    public static NetworkCallback loginCallback;
    private Handler handler;
    private OnLoginListener loginListener;

    public static ScanLoginDialog newInstance(FragmentManager manager,
                                              CharSequence title,
                                              CharSequence secondTitle,
                                              CharSequence tip,
                                              NetworkCallback loginCallback,
                                              OnLoginListener listener) {
        ScanLoginDialog f = new ScanLoginDialog();
        f.show(manager,"scan_login_dialog");
        f.setTitleText(title);
        f.setSecondTitleText(secondTitle);
        f.setTipText(tip);
        f.setLoginListener(listener);
        ScanLoginDialog.loginCallback = loginCallback;
        return f;
    }

    public void setLoginListener(OnLoginListener listener) {
        loginListener = listener;
    }

    @Override
    protected void initViews(View v) {
        // The handler must exist before requestQrCode, which passes it to the API call as the
        // reply target. super.initViews draws no QR code here because newInstance does not set the
        // QR content.
        handler = new ScanHandler(this);
        super.initViews(v);
        requestQrCode();
    }

    @Override
    public void onDestroy() {
       // Removing all messages with a null token also drops the queued polling runnable, which
       // would otherwise keep rescheduling itself.
       handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void requestQrCode() {
        ApiCalls.getLoginQrCode(getActivity(), handler);
    }

    private void requestLoginState() {
        ApiCalls.getQrCodeLoginStatus(getActivity(), handler);
    }

    /**
     * Reads the access token that the status reply has just stored, so this must run after those
     * preference writes.
     */
    public void requestUserInfo() {
        String token = PrefsHelper.getString(context, "access_token");
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", token);
        ApiCalls.getUserInfo(params, handler);
    }

    /**
     * This is only posted to the handler as a Runnable and is never started as a thread. Each run
     * asks for the login status and reschedules itself after 1500 ms. Polling lasts until a
     * token arrives or onDestroy clears the handler.
     */
    private Thread refreshThread = new Thread() {
        @Override
        public void run() {
            requestLoginState();
            // Requests go out on a fixed schedule without waiting for answers. With the QR drawn
            // at time 0, status checks are sent at 1500, 3000, 4500 ms and so on.
            handler.postDelayed(this,1500);
        }
    };

    private class ScanHandler extends Handler {
        WeakReference<ScanLoginDialog> dialogRef;

        public ScanHandler(ScanLoginDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            ScanLoginDialog dialog = dialogRef.get();
            // a reply that comes after the dialog is gone must not start polling again
            if (dialog != null && dialog.isAdded()) {
                handleResponse(msg, dialog);
            }
        }

        private void handleResponse(Message msg, ScanLoginDialog dialog) {
            // An arg1 of 0 is treated as success for all three message kinds, and any other value
            // is ignored. A failed QR request therefore leaves the dialog with no code and no
            // polling.
            if (msg.what == MessageWhat.LOGIN_QR_CODE) {  // login url  qrcode
                if (msg.arg1 == 0) {
                    JSONObject json = JsonHelper.parseJson(msg.obj);
                    JSONObject data = JsonHelper.getJsonObject(json, "data");
                    PrefsHelper.putString(context, "qrcode_login_code", JsonHelper.getJsonString(data, "code"));
                    String loginUrl = JsonHelper.getJsonString(data, "login_url");
                    if (!TextUtils.isEmpty(loginUrl)) {
                        QrCodeHelper.createQRCode(context, qrCodeView, loginUrl);
                        // Polling starts only once a non-empty URL is drawn. An empty URL stores
                        // the code but never polls.
                        handler.postDelayed(refreshThread, 1500);
                    }
                }
            } else if (msg.what == MessageWhat.QR_CODE_LOGIN_STATUS) {  // login status , for scan login
                // A non-zero status is ignored, and the runnable keeps polling. The first success
                // removes the runnable, then saves both tokens before requesting user info.
                if (msg.arg1 == 0) {
                    handler.removeCallbacks(refreshThread);
                    JSONObject json = JsonHelper.parseJson(msg.obj);
                    JSONObject data = JsonHelper.getJsonObject(json, "data");
                    PrefsHelper.putString(context, "access_token", JsonHelper.getJsonString(data, "access_token"));
                    PrefsHelper.putString(context, "refresh_token", JsonHelper.getJsonString(data, "refresh_token"));
                    requestUserInfo();
                }
            } else if (msg.what == MessageWhat.USER_INFO) {  // user info
                if (msg.arg1 == 0) {
                    // Unlike the other replies, a user info reply carries a CallBackResult whose
                    // object holds the JSON.
                    JSONObject json = JsonHelper.parseJson(((CallBackResult)msg.obj).getObject());
                    JSONObject data = JsonHelper.getJsonObject(json, "data");
                    UserInfo info = UserInfo.getInstance().toUserInfo(data);
                    UserInfo.getInstance().setIsLogin(true);
                    PrefsHelper.putString(context, "account", info.getAccount());
                    PrefsHelper.addLoginHistory(context, UserInfo.getInstance().getAccount());
                    if (loginListener != null) {
                        loginListener.onLoginSuccess();
                    }

                    dismiss();

                } else {
                    // On failure the login flag is cleared, and msg.obj is shown as text through
                    // string concatenation before the dialog closes.
                    UserInfo.getInstance().setIsLogin(false);
                    Toast.makeText(context, ""+msg.obj,Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        }
    }

    public interface OnLoginListener {
        void onLoginSuccess();
    }
}
