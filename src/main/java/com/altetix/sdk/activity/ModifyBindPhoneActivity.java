/*
 * First step of changing the bound number: the user requests an SMS code for the currently bound
 * number, read from the UserInfo singleton, and submits it. CountdownHandler runs the 60-second
 * resend countdown and handles both server replies. A successful check starts
 * ModifyBindPhoneNewActivity with the returned token. When that screen returns, the countdown is
 * stopped, and a result of 9 is passed up with setResult(9) before this screen closes, which lets
 * BindPhoneActivity close too.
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
import com.altetix.sdk.util.JsonHelper;
import com.altetix.sdk.util.LogHelper;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.PhoneMasker;
import com.altetix.sdk.util.PrefsHelper;
import com.altetix.sdk.util.ResourceHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Description:修改已绑定的手机页面（获取旧手机验证码）
 */


public class ModifyBindPhoneActivity extends Activity {

    /**
     * Seconds left on the resend countdown; set to 60 when a code is requested and to 0 when the
     * next screen returns.
     */
    private int countdown = 60;
    private Handler handler;
    private TextView codeButton;
    private EditText codeInput;
    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        handler = new CountdownHandler(this);
        initViews();
    }

    private void initViews() {
        setContentView(ResourceHelper.getLayoutId(this, "xy_modifyphone_activity"));
        infoText = findViewById(ResourceHelper.getViewId(this, "tv_info"));
        String mobile = UserInfo.getInstance().getMobile();
        String maskPhone = PhoneMasker.maskPhone(mobile);
        infoText.setText("验证码已发送至" + maskPhone);
        codeInput = findViewById(ResourceHelper.getViewId(this, "ed_code"));
        codeButton = findViewById(ResourceHelper.getViewId(this, "tv_code"));
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * 点击下一步  向服务端发送之前收到的验证码进行校验
     */
    public void onNext(View view) {
        LogHelper.logInfo("-- click on Next --");
        String mobile = UserInfo.getInstance().getMobile();
        String code = codeInput.getText().toString();
        // An empty code sends nothing and shows no message; the code is trimmed, but the number is
        // sent as stored.
        if (!TextUtils.isEmpty(code)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("sms_code", code.trim());
            params.put("authorization", PrefsHelper.getString(ModifyBindPhoneActivity.this, "access_token"));
            ApiCalls.submitOldPhoneCode(params, handler);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Zeroing the countdown makes the next pending tick, if any, end the timer and re-enable
        // the code button.
        countdown = 0;
        switch (resultCode) {
            case 9:
                setResult(9);
                finish();
                break;
        }
    }

    public void onGetPhoneCode(View view) {
        countdown = 60;
        // Here the first tick is sent without delay, so the button is disabled and reads 59s as
        // soon as it is tapped.
        handler.sendEmptyMessage(MessageWhat.COUNTDOWN);
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", UserInfo.getInstance().getMobile());
        params.put("authorization", PrefsHelper.getString(ModifyBindPhoneActivity.this, "access_token"));
        ApiCalls.getCodeOldPhone(params, handler);
    }

    /**
     * Runs countdown ticks and server replies on the main thread. The activity is held weakly, so
     * messages that arrive after it has been collected are ignored.
     */
    private static class CountdownHandler extends Handler {

        WeakReference<ModifyBindPhoneActivity> activityRef;

        public CountdownHandler(ModifyBindPhoneActivity activity) {
            activityRef = new WeakReference<ModifyBindPhoneActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ModifyBindPhoneActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            handleResult(msg, activity);
        }

        private void handleResult(Message msg, ModifyBindPhoneActivity activity) {
            if (msg.what == MessageWhat.COUNTDOWN) {
                if (activity.countdown > 0) {
                    activity.codeButton.setEnabled(false);
                    sendEmptyMessageDelayed(MessageWhat.COUNTDOWN, 1000);
                    activity.countdown--;
                    activity.codeButton.setText(activity.countdown + "s重新获取");
                } else {
                    activity.codeButton.setText("重新获取");
                    activity.codeButton.setEnabled(true);
                }
            } else if (msg.what == MessageWhat.OLD_PHONE_CODE) {
                // A failed request (arg1 not 0) only shows the error; the countdown keeps running.
                if (msg.arg1 != 0) {
                    Toast.makeText(activity, "错误：" + msg.obj, Toast.LENGTH_SHORT).show();
                    LogHelper.logInfo("获取旧手机的验证码失败");
                }
            } else if (msg.what == MessageWhat.SUBMIT_OLD_PHONE_CODE) {
                if (msg.arg1 == 0) {
                    //获取当前的token
                    Intent intent = new Intent(activity, ModifyBindPhoneNewActivity.class);
                    JSONObject jsonObject = JsonHelper.parseJson(msg.obj);
                    // The data string of the response becomes the bind_phone_token extra, and the
                    // next screen sends it as token with the new number; a missing data field
                    // gives an empty token.
                    String data = jsonObject.optString("data", "");
                    intent.putExtra("bind_phone_token", data);
                    int requestCode = 0;
                    // Started for a result so that onActivityResult can stop the countdown and
                    // forward the success code 9.
                    activity.startActivityForResult(intent, requestCode);
                } else if (msg.arg1 != 0) {
                    Toast.makeText(activity, "错误：" + msg.obj, Toast.LENGTH_SHORT).show();
                    LogHelper.logInfo("提交旧手机的验证码失败");
                }
            }
        }
    }
}
