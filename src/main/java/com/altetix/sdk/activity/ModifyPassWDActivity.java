/*
 * Resets the password by SMS: the user enters a phone number, requests a code, then submits the
 * number, code and new password, all trimmed. Both buttons route through onClick, which matches
 * the tapped id against ids looked up by name. CountdownHandler runs the 60-second resend
 * countdown, handles the replies for the code and the password, and closes the screen on success.
 * Unlike the bind screens, neither request carries the saved access token.
 */
package com.altetix.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.altetix.sdk.api.ApiCalls;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.ResourceHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ModifyPassWDActivity extends Activity implements View.OnClickListener {

    /**
     * Starts at 0; requestCode sets it to 60 before sending the first tick.
     */
    private int countdown;
    private TextView codeButton;
    private EditText phoneInput;
    private EditText codeInput;
    private Button okButton;
    private Handler handler;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new CountdownHandler(this);
        initViews();
    }

    private void initViews() {
        setContentView(ResourceHelper.getLayoutId(this, "xy_modifywd_activity"));
        codeButton = findViewById(ResourceHelper.getViewId(this, "tv_get_code"));
        phoneInput = findViewById(ResourceHelper.getViewId(this, "ed_phone"));
        codeInput = findViewById(ResourceHelper.getViewId(this, "ed_code"));
        passwordInput = findViewById(ResourceHelper.getViewId(this, "ed_passwd"));
        okButton = findViewById(ResourceHelper.getViewId(this, "ok"));
        codeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ResourceHelper.getViewId(this, "tv_get_code")) {
            requestCode();
        } else if (viewId == ResourceHelper.getViewId(this, "ok")) {
            submit();
        }
    }

    private void requestCode() {
        String phone = phoneInput.getText().toString();
        // Only a non-empty number starts the countdown and sends the request; the first tick runs
        // at once and disables the button.
        if (!TextUtils.isEmpty(phone)) {
            countdown = 60;
            handler.sendEmptyMessage(MessageWhat.COUNTDOWN);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mobile", phone.trim());
            ApiCalls.getPhoneCode(params, handler);
        }
    }

    /**
     * Each field must be non-empty before the request is sent, and if any is empty the tap is
     * ignored without a message. Emptiness is tested before trimming.
     */
    private void submit() {
        String phone = phoneInput.getText().toString();
        if (!TextUtils.isEmpty(phone)) {
            String code = codeInput.getText().toString();
            if (!TextUtils.isEmpty(code)) {
                String passwd = passwordInput.getText().toString();
                if (!TextUtils.isEmpty(passwd)) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("mobile", phone.trim());
                    params.put("sms_code", code.trim());
                    params.put("password", passwd.trim());
                    ApiCalls.modifyPassword(params, handler);
                }
            }
        }
    }

    /**
     * Holds the activity weakly so queued ticks do not keep it alive; messages for a collected
     * activity are dropped.
     */
    private static class CountdownHandler extends Handler {

        WeakReference<ModifyPassWDActivity> activityRef;

        public CountdownHandler(ModifyPassWDActivity activity) {
            activityRef = new WeakReference<ModifyPassWDActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ModifyPassWDActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            handleResult(activity, msg);
        }

        private void handleResult(ModifyPassWDActivity activity, Message msg) {
            if (msg.what == MessageWhat.COUNTDOWN) {
                // Tick trace from 60: disable the button, schedule the next tick, decrement and
                // show 59s. Once the value reaches 0, the next tick shows the plain label and
                // re-enables the button.
                if (activity.countdown > 0) {
                    activity.codeButton.setEnabled(false);
                    sendEmptyMessageDelayed(MessageWhat.COUNTDOWN, 1000);
                    activity.countdown--;
                    activity.codeButton.setText(activity.countdown + "s重新获取");
                } else {
                    activity.codeButton.setText("重新获取");
                    activity.codeButton.setEnabled(true);
                }
            } else if (msg.what == MessageWhat.SMS_CODE) {
                // Only arg1 of 1 counts as a failed code request here. It zeroes the countdown, so
                // the next tick frees the button, and shows the error.
                if (msg.arg1 == 1) {
                    activity.countdown = 0;
                    Toast.makeText(activity, "error: " + msg.obj, Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == MessageWhat.MODIFY_PASSWORD) {
                // arg1 of 0 means the password changed, and the screen closes; any other value
                // shows a generic failure and keeps the form open for another try.
                if (msg.arg1 == 0) {
                    Toast.makeText(activity, "修改密码成功", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    Toast.makeText(activity, "修改密码失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
