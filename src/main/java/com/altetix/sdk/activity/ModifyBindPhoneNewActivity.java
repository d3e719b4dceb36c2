/*
 * Second step of changing the bound number: reads the token from the bind_phone_token extra,
 * requests an SMS code for the new number, then submits the number, code, token and access token.
 * CountdownHandler runs the 60-second resend countdown and reacts to both replies. On a successful
 * bind it stores the trimmed number in the UserInfo singleton and finishes with result 9; the back
 * button finishes with 15 instead.
 */
package com.altetix.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.altetix.sdk.api.ApiCalls;
import com.altetix.sdk.bean.UserInfo;
import com.altetix.sdk.util.LogHelper;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.PrefsHelper;
import com.altetix.sdk.util.ResourceHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Description: 修改绑定的手机（绑定新的手机页面）
 */


public class ModifyBindPhoneNewActivity extends Activity {

    private TextView codeButton;
    /**
     * Zero until a code is requested, which sets it to 60 before the first tick is sent.
     */
    private int countdown;
    private Handler handler;
    /**
     * Token returned when the code for the old number was verified; it is null if the extra is
     * absent, and it is sent unchanged with the bind request.
     */
    private String token;
    private EditText phoneInput;
    private EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = getIntent();
        token = intent.getStringExtra("bind_phone_token");
        handler = new CountdownHandler(this);
        initViews();
    }

    private void initViews() {
        setContentView(ResourceHelper.getLayoutId(this, "xy_modifyphone_new_activity"));
        phoneInput = findViewById(ResourceHelper.getViewId(this, "ed_phone"));
        codeInput = findViewById(ResourceHelper.getViewId(this, "ed_code"));
        codeButton = findViewById(ResourceHelper.getViewId(this, "tv_code"));
    }

    /**
     * 提交新的手机号和验证码
     */
    public void onNewBindPhone(View view) {
        LogHelper.logInfo("--- onNewBindPhone ---");
        String code = codeInput.getText().toString();
        if (!TextUtils.isEmpty(code)) {
            HashMap<String, String> params = new HashMap<>();
            // Only the code is checked for emptiness here. The number is trimmed, as the get-code
            // request sends it.
            params.put("mobile", phoneInput.getText().toString().trim());
            params.put("sms_code", code);
            params.put("token", token);
            params.put("authorization", PrefsHelper.getString(ModifyBindPhoneNewActivity.this, "access_token"));
            ApiCalls.bindPhoneVerifyCode(params, handler);
        }
    }

    /**
     * 获取新手机的验证码
     */

    public void onGetPhoneCode(View view) {
        LogHelper.logInfo("--- onGetPhoneCode ---");
        String phone = phoneInput.getText().toString();
        // An empty number sends nothing and shows no message; the countdown starts before the
        // request, and its first tick runs immediately.
        if (!TextUtils.isEmpty(phone)) {
            LogHelper.logInfo("--- onGetPhoneCode ---11");
            countdown = 60;
            handler.sendEmptyMessage(MessageWhat.COUNTDOWN);
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", phone.trim());
            params.put("authorization", PrefsHelper.getString(ModifyBindPhoneNewActivity.this, "access_token"));
            ApiCalls.bindPhoneSmsCode(params, handler);

        }
    }

    public void onBack(View view) {
        // Result 15 is not 9, so ModifyBindPhoneActivity stays open and only stops its countdown.
        setResult(15);
        finish();
    }

    /**
     * Holds the activity weakly; ticks and replies are ignored once it has been collected.
     */
    private static class CountdownHandler extends Handler {

        WeakReference<ModifyBindPhoneNewActivity> activityRef;

        public CountdownHandler(ModifyBindPhoneNewActivity activity) {
            activityRef = new WeakReference<ModifyBindPhoneNewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ModifyBindPhoneNewActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            handleResult(msg, activity);
        }

        private void handleResult(Message msg, ModifyBindPhoneNewActivity activity) {
            if (msg.what == MessageWhat.COUNTDOWN) {
                if (activity.countdown > 0) {
                    activity.codeButton.setEnabled(false);
                    // Each tick schedules the next one a second later, so from 60 the label goes
                    // from 59s down to 0s, and the tick after that re-enables the button.
                    sendEmptyMessageDelayed(MessageWhat.COUNTDOWN, 1000);
                    activity.countdown--;
                    activity.codeButton.setText(activity.countdown + "s重新获取");
                } else {
                    activity.codeButton.setText("重新获取");
                    activity.codeButton.setEnabled(true);
                }
            } else if (msg.what == MessageWhat.SMS_CODE) {
                // A failed code request only shows the error; unlike BindPhoneActivity, the
                // countdown is not cut short.
                if (msg.arg1 != 0) {
                    Toast.makeText(activity, "错误--" + msg.obj, Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == MessageWhat.BIND_PHONE) {
                if (msg.arg1 == 0) {
                    // The number is re-read from the input when the reply arrives, so any edits
                    // made while the request was pending are what gets stored.
                    UserInfo.getInstance().setMobile(activity.phoneInput.getText().toString().trim());
                    Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
                    // Result 9 is what ModifyBindPhoneActivity forwards to BindPhoneActivity, so
                    // the whole change flow closes.
                    activity.setResult(9);
                    activity.finish();
                } else {
                    Toast.makeText(activity, "错误--" + msg.obj, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
