/*
 * Shows the guest login page: the guest id, a device QR code, and a login QR code fetched from the
 * server. Moving focus between the two buttons swaps which code and hint are visible. Once the
 * login code arrives, a Runnable posted to the fragment's handler polls the scan status every 1.5
 * s. A status success stores the tokens and requests the user info; that reply marks the shared
 * UserInfo as logged in, records the account and closes the activity. Every server reply comes
 * back as a Message on the same handler, which onDestroy clears. The guest button skips the server
 * entirely.
 */
package com.altetix.sdk.tv.login;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altetix.sdk.api.ApiCalls;
import com.altetix.sdk.bean.CallBackResult;
import com.altetix.sdk.bean.UserInfo;
import com.altetix.sdk.fragment.BaseFragment;
import com.altetix.sdk.util.JsonHelper;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.PrefsHelper;
import com.altetix.sdk.util.QrCodeHelper;
import com.altetix.sdk.util.ResourceHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class GuestLoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Takes no arguments; everything the page shows is read in initViews from UserInfo and from
     * server replies.
     */
    public static GuestLoginFragment newInstance() {
        return new GuestLoginFragment();
    }

    @Override
    protected void initViews(View view) {
        // Created first because every ApiCalls request in this class is handed this handler to
        // post its reply, and onDestroy relies on it existing.
        handler = new GuestLoginHandler(this);
        setAdjustLayout(false);
        bindViews(view);

        UserInfo userInfo = UserInfo.getInstance();
        // The empty-string prefix selects the CharSequence overload of setText, whatever type
        // getId returns.
        guestIdText.setText("" + userInfo.getId());

        QrCodeHelper.createTokenQRCode(getActivity(), equipmentQrView);

        // Only the QR code request goes out here; status polling starts later, in the handler,
        // once a login URL has been drawn.
        startLoginPolling();
    }

    /**
     * Every id is looked up by name through ResourceHelper, so these names must match the view
     * names in the ngds_tv_fragment_login_guest layout.
     */
    private void bindViews(View view) {
        guestIdText = view.findViewById(
            ResourceHelper.getViewId(getContext(), "tv_guest_id"));
        equipmentQrView = view.findViewById(
            ResourceHelper.getViewId(getContext(), "iv_equipment_qr_code"));
        qrCodeView = view.findViewById(
            ResourceHelper.getViewId(getContext(), "iv_qr_code"));
        codeInfoText = view.findViewById(
            ResourceHelper.getViewId(getContext(), "tv_code_info"));

        codeTitleText = view.findViewById(
            ResourceHelper.getViewId(getContext(), "tv_code_title"));

        guestLoginButton = view.findViewById(
            ResourceHelper.getViewId(getContext(), "btn_guest_login"));
        equipmentPlayButton = view.findViewById(
            ResourceHelper.getViewId(getContext(), "btn_equipment_play"));

        guestLoginButton.setOnClickListener(this);
        equipmentPlayButton.setOnClickListener(this);

        // Focus alone, without a click, swaps the title, hint and visible QR image. Focus on the
        // guest button shows the login code, and focus on the play button shows the device code.
        guestLoginButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    showMobileHint();
                }
            }
        });
        equipmentPlayButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    showScanHint();
                }
            }
        });
    }

    /**
     * Login QR image, drawn from the server's login_url and shown by showMobileHint.
     */
    private ImageView qrCodeView;
    /**
     * Device QR image, drawn once in initViews and shown by showScanHint.
     */
    private ImageView equipmentQrView;
    private TextView guestIdText;
    private TextView codeInfoText;
    private Button guestLoginButton;
    private Button equipmentPlayButton;
    private Handler handler;
    private TextView codeTitleText;

    private void showScanHint() {
        codeTitleText.setText(
            ResourceHelper.getStringId(getContext(), "ngds_tv_scan_play"));
        codeInfoText.setText(
            ResourceHelper.getStringId(getContext(), "ngds_use_mobile_qr_code_play"));
        // After either hint method exactly one of the two QR images is visible. GONE also frees
        // the hidden image's layout space.
        equipmentQrView.setVisibility(View.VISIBLE);
        qrCodeView.setVisibility(View.GONE);
    }

    private void showMobileHint() {
        codeTitleText.setText(
            ResourceHelper.getStringId(getContext(), "ngds_QR_code_login"));
        codeInfoText.setText(
            ResourceHelper.getStringId(getContext(), "ngds_use_mobile_qr_code_login"));
        equipmentQrView.setVisibility(View.GONE);
        qrCodeView.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getLayoutName() {
        return "ngds_tv_fragment_login_guest";
    }

    @Override
    public void onClick(View v) {
        // The play button also lands here but matches no branch, so its click does nothing; only
        // its focus changes the page.
        int id = v.getId();
        // Resolved by name on each click, like in bindViews, so the comparison holds as long as
        // both use the same name.
        int guestLoginButtonId = ResourceHelper.getViewId(getContext(), "btn_guest_login");

        if (id == guestLoginButtonId) {
            // Marks the shared UserInfo as logged in with no server call, then closes the hosting
            // activity.
            UserInfo.getInstance().setIsLogin(true);
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending message and Runnable, which ends the polling loop and
        // drops replies not yet delivered.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startLoginPolling() {
        // The reply arrives as LOGIN_QR_CODE, and on success it starts the polling loop.
        ApiCalls.getLoginQrCode(getActivity(), handler);
    }

    private void pollLoginStatus() {
        // One status request per run of the polling Runnable; the reply arrives as
        // QR_CODE_LOGIN_STATUS.
        ApiCalls.getQrCodeLoginStatus(getActivity(), handler);
    }

    // Queries the scan login status every 1.5 seconds
    private Thread qrRefreshThread = new Thread() {
        @Override
        public void run() {
            pollLoginStatus();
            // It is only posted to the handler, never started, so run() executes on the handler's
            // looper. It reposts itself every time until a token arrives or onDestroy ends it.
            handler.postDelayed(this, 1500);
        }
    };

    public void loadUserInfo() {
        // Sends the stored access token as the only request parameter; the reply comes back to the
        // same handler as USER_INFO.
        String token = PrefsHelper.getString(activity, "access_token");
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", token);
        ApiCalls.getUserInfo(params, handler);
    }

    /**
     * Dispatches server replies on msg.what, where arg1 of 0 means success. A failed QR code or
     * status reply is ignored, while a failed user-info reply ends the page.
     */
    private class GuestLoginHandler extends Handler{

        WeakReference<GuestLoginFragment> fragmentRef;

        public GuestLoginHandler(GuestLoginFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Replies are dropped once the weak reference no longer resolves or the fragment has
            // left its activity, so a late reply starts no polling.
            GuestLoginFragment fragment = fragmentRef.get();
            if (null != fragment && fragment.isAdded()) {
                handleResult(msg, fragment);
            }
        }

        private void handleResult(Message msg, GuestLoginFragment fragment) {
            if (msg.what ==  MessageWhat.LOGIN_QR_CODE) {
                if (msg.arg1 == 0) {
                    JSONObject jsonObject = JsonHelper.parseJson(msg.obj);
                    JSONObject dataObject = JsonHelper.getJsonObject(jsonObject, "data");
                    String code = JsonHelper.getJsonString(dataObject, "code");

                    // The login code is kept in preferences under qrcode_login_code before the QR
                    // image is drawn.
                    PrefsHelper.putString(activity, "qrcode_login_code", code);

                    String url = JsonHelper.getJsonString(dataObject, "login_url");
                    // An empty or missing login_url draws nothing and starts no polling, so the
                    // page stays without a login code.
                    if (!TextUtils.isEmpty(url)) {
                        QrCodeHelper.createQRCode(activity, qrCodeView, url);
                        // Posting the Runnable starts the loop, and the first status request goes
                        // out 1.5 s after the QR code appears.
                        handler.postDelayed(qrRefreshThread, 1500);
                    }
                }
            } else if (msg.what == MessageWhat.QR_CODE_LOGIN_STATUS) {
                // On a non-zero arg1 nothing happens here, and the Runnable keeps reposting
                // itself.
                if (msg.arg1 == 0) {
                    JSONObject jsonObject = JsonHelper.parseJson(msg.obj);
                    JSONObject dataObject = JsonHelper.getJsonObject(jsonObject, "data");

                    // Both tokens are written before loadUserInfo, which reads access_token back
                    // from preferences. Polling stops here.
                    handler.removeCallbacks(qrRefreshThread);
                    PrefsHelper.putString(activity, "access_token",
                        JsonHelper.getJsonString(dataObject, "access_token"));
                    PrefsHelper.putString(activity, "refresh_token",
                        JsonHelper.getJsonString(dataObject, "refresh_token"));

                    loadUserInfo();
                }
            } else if (msg.what == MessageWhat.USER_INFO) {
                if (msg.arg1 == 0) {
                    // Unlike the other replies, USER_INFO carries a CallBackResult whose getObject
                    // holds the JSON.
                    CallBackResult callBackResult = (CallBackResult) msg.obj;
                    JSONObject jsonObject = JsonHelper.parseJson(callBackResult.getObject());
                    JSONObject dataObject = JsonHelper.getJsonObject(jsonObject, "data");

                    // toUserInfo fills the shared singleton from the data object, and its return
                    // supplies the saved account.
                    UserInfo userInfo = UserInfo.getInstance().toUserInfo(dataObject);
                    UserInfo.getInstance().setIsLogin(true);
                    PrefsHelper.putString(activity, "account",
                        userInfo.getAccount());
                    // The account is saved both under the account key and in the login history.
                    PrefsHelper.addLoginHistory(activity, UserInfo.getInstance().getAccount());

                    GuestLoginFragment.this.activity.finish();
                } else {
                    // A failed user-info reply clears the login flag, shows msg.obj as a toast and
                    // still closes the activity.
                    UserInfo.getInstance().setIsLogin(false);
                    Toast.makeText(activity, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    GuestLoginFragment.this.activity.finish();
                }
            }

        }
    }
}
