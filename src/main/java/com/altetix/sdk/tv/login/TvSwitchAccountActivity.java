/*
 * Lets the user switch account by picking a saved login from the history list or by scanning a QR
 * code. Both paths end in one user info request sent with a chosen token. On success its reply
 * marks the user as logged in, stores the account and closes with RESULT_OK; on failure it shows a
 * toast and closes without a result. A pick opens LoadingDialog with this activity as its cancel
 * listener. The QR path polls the login status every 1500 ms until a token arrives.
 */
package com.altetix.sdk.tv.login;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.altetix.sdk.activity.BaseActivity;
import com.altetix.sdk.api.ApiCalls;
import com.altetix.sdk.bean.AccountHistory;
import com.altetix.sdk.bean.CallBackResult;
import com.altetix.sdk.bean.UserInfo;
import com.altetix.sdk.tv.LoadingDialog;
import com.altetix.sdk.util.JsonHelper;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.PrefsHelper;
import com.altetix.sdk.util.QrCodeHelper;
import com.altetix.sdk.util.ResourceHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TvSwitchAccountActivity extends BaseActivity implements View.OnClickListener{
    private Handler handler;
    protected ImageView qrCodeView;
    private RecyclerView accountList;
    private ImageView downArrowView;

    private AccountHistoryAdapter accountAdapter;

    /**
     * selectedToken holds the token of the history entry the user picked. switchPending marks
     * that the next successful user info response belongs to that pick.
     */
    protected String selectedToken;
    protected boolean switchPending = false;

    @Override
    protected void initViews() {
        handler = new SwitchHandler(this);

        qrCodeView = findViewById(ResourceHelper.getViewId(this,"iv_qr_code"));
        accountList = findViewById(ResourceHelper.getViewId(this,"rv_accounts"));
        downArrowView = findViewById(ResourceHelper.getViewId(this,"iv_down"));
        setupAccountList();
        // QR fetching starts before the history list is filled, so both ways are available at
        // once.
        startQrPolling();

        List<AccountHistory> historyList = PrefsHelper.getLoginHistory(this);
        accountAdapter.setData(historyList);
    }

    private void updateDownArrow(RecyclerView recyclerView) {
        // A direction of 1 asks whether the list can scroll further down, so the arrow shows only
        // while entries remain below the visible ones. It is updated only from the scroll
        // listener.
        boolean hasMore = recyclerView.canScrollVertically(1);
        downArrowView.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
    }

    private void setupAccountList() {
        accountList.setLayoutManager(new LinearLayoutManager(this));
        accountAdapter = new AccountHistoryAdapter(this, this);
        accountList.setAdapter(accountAdapter);
        accountList.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateDownArrow(recyclerView);
            }
        });
    }

    /**
     * Set when a btn_back click reaches onClick, which includes LoadingDialog's cancel button
     * because that dialog forwards its click here. The next user info reply, whichever request it
     * answers, is then ignored and the flag cleared.
     */
    public boolean backPressed = false;

    @Override
    protected void onDestroy() {
        // Clearing all messages also removes the queued polling runnable and any reply still
        // waiting in the queue.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected String getLayoutName() {
        return "ngds_tv_activity_switch_account";
    }

    private void startQrPolling() {
        ApiCalls.getLoginQrCode(this, handler);
    }

    private void requestLoginState() {
        ApiCalls.getQrCodeLoginStatus(this, handler);
    }

    /**
     * The token is sent as given and nothing is stored here. Where it ends up in preferences
     * depends on which path called this.
     */
    public void switchToAccount(String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", token);
        ApiCalls.getUserInfo(params, handler);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getViewId(this,"tv_account")) {
            // switchPending and selectedToken are set before the request is sent, so they are in
            // place when its reply arrives.
            switchPending = true;
            // The tag is cast to String, so the clicked tv_account view must carry the entry's
            // token there.
            String token = (String) v.getTag();
            selectedToken = token;
            LoadingDialog.newInstance(getSupportFragmentManager(), TvSwitchAccountActivity.this);
            switchToAccount(token);

        } else if (id == ResourceHelper.getViewId(this,"btn_back")) {
            backPressed = true;
        }
    }

    /**
     * Posted to the handler as a Runnable and never started as a thread. It reschedules itself
     * every 1500 ms until a token arrives or onDestroy clears the handler.
     */
    private Thread refreshThread = new Thread() {
        @Override
        public void run() {
            requestLoginState();
            // Status checks go out on a fixed 1500 ms schedule regardless of replies. With the QR
            // drawn at time 0, they are sent at 1500, 3000, 4500 ms and so on.
            handler.postDelayed(this,1500);
        }
    };

    private class SwitchHandler extends Handler {
        WeakReference<TvSwitchAccountActivity> activityRef;

        public SwitchHandler(TvSwitchAccountActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TvSwitchAccountActivity activity = activityRef.get();
            // Replies that arrive after destruction are dropped, in addition to the messages that
            // onDestroy clears.
            if (activity != null && !activity.isDestroyed()) {
                handleResponse(msg, activity);
            }
        }

        private void handleResponse(Message msg, TvSwitchAccountActivity activity) {
            if (msg.what == MessageWhat.LOGIN_QR_CODE) {  // login url  qrcode
                if (msg.arg1 == 0) {
                    JSONObject json = JsonHelper.parseJson(msg.obj);
                    JSONObject data = JsonHelper.getJsonObject(json, "data");
                    PrefsHelper.putString(activity, "qrcode_login_code", JsonHelper.getJsonString(data, "code"));
                    String loginUrl = JsonHelper.getJsonString(data, "login_url");
                    if (!TextUtils.isEmpty(loginUrl)) {
                        QrCodeHelper.createQRCode(activity, qrCodeView, loginUrl);
                        // Polling starts only when a non-empty URL was drawn. A failed or empty
                        // reply leaves the screen with only the history list.
                        handler.postDelayed(refreshThread, 1500);
                    }
                }
            } else if (msg.what == MessageWhat.QR_CODE_LOGIN_STATUS) {  // login status , for scan login
                if (msg.arg1 == 0) {
                    // A non-zero status is ignored, and polling continues. On success both tokens
                    // are stored first, so the scan path has its access token saved before user
                    // info is requested.
                    handler.removeCallbacks(refreshThread);
                    JSONObject json = JsonHelper.parseJson(msg.obj);
                    JSONObject data = JsonHelper.getJsonObject(json, "data");
                    PrefsHelper.putString(activity, "access_token", JsonHelper.getJsonString(data, "access_token"));
                    PrefsHelper.putString(activity, "refresh_token", JsonHelper.getJsonString(data, "refresh_token"));
                    switchToAccount(JsonHelper.getJsonString(data, "access_token"));
                }
            } else if (msg.what == MessageWhat.USER_INFO) {  // user info
                if (activity.backPressed) {
                    activity.backPressed = false;
                    // the dropped answer was the pick's, so a later scan login keeps its own token
                    switchPending = false;
                } else {
                    if (msg.arg1 == 0) {
                        JSONObject json = JsonHelper.parseJson(((CallBackResult) msg.obj).getObject());
                        JSONObject data = JsonHelper.getJsonObject(json, "data");
                        UserInfo info = UserInfo.getInstance().toUserInfo(data);
                        UserInfo.getInstance().setIsLogin(true);
                        PrefsHelper.putString(activity, "account", info.getAccount());
                        // After a history pick, the picked token becomes the stored access_token,
                        // before the history records the login with it.
                        if (switchPending) {
                            switchPending = false;
                            // Example: with token A stored and history entry B picked, preferences
                            // keep A until the user info for B succeeds, then hold B. If that
                            // request fails, A stays.
                            PrefsHelper.putString(activity, "access_token", selectedToken);
                        }
                        PrefsHelper.addLoginHistory(activity, UserInfo.getInstance().getAccount());
                        // LoginAccountFragment waits for RESULT_OK to close its own activity. The
                        // failure branch below finishes without setting a result.
                        activity.setResult(RESULT_OK);
                        activity.finish();
                    } else {
                        UserInfo.getInstance().setIsLogin(false);
                        Toast.makeText(activity, "" + msg.obj, Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                }
            }
        }
    }
}
