/*
 * Shows either the bound-phone summary or the bind form, chosen once in onCreate from the UserInfo
 * singleton's bind flag. On the form, tapping get-code stores the number, starts a 60-second
 * resend countdown and requests an SMS code. Tapping bind sends that stored number with the code,
 * the password and the saved access token. PhoneHandler receives the results of both requests and
 * drives the countdown by reposting a delayed message to itself. From the bound view,
 * onChangePhone starts ModifyBindPhoneActivity, and a result code of 9 from it closes this screen
 * as well.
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
import android.widget.Button;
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

public class BindPhoneActivity extends Activity implements View.OnClickListener {

    private String phone;
    private TextView getCodeView;
    private EditText phoneInput;
    private Handler handler;
    /**
     * Seconds left before a new code may be requested; reset to 60 on each get-code tap and
     * counted down by PhoneHandler.
     */
    private int countdown = 60;
    private TextView codeView;
    private Button bindButton;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new PhoneHandler(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initContent();
    }

    private void initContent() {
        //判断手机是否绑定，如果绑定显示已经绑定界面，否则显示绑定界面
        boolean flag = UserInfo.getInstance().is_bind_phone();
        if (flag) {
            showBoundView();
        } else {
            showBindView();
        }
    }

    private void showBindView() {
        setContentView(ResourceHelper.getLayoutId(this, "xy_bindphone_layout"));
        phoneInput = findViewById(ResourceHelper.getViewId(this, "ed_bind_phone_phone_no"));
        getCodeView = findViewById(ResourceHelper.getViewId(this, "tv_get_code"));
        codeView = findViewById(ResourceHelper.getViewId(this, "tv_code_bind_phone"));
        bindButton = findViewById(ResourceHelper.getViewId(this, "btn_bind_phone"));
        bindButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        getCodeView.setEnabled(true);
//        绑定手机时需要验证密码
        passwordInput = findViewById(ResourceHelper.getViewId(this, "edt_password"));
    }

    private void showBoundView() {
        setContentView(ResourceHelper.getLayoutId(this, "xy_bindphone_layout1"));
        TextView bindPhoneTextView = findViewById(ResourceHelper.getViewId(this, "tv_info"));
        String maskPhone = PhoneMasker.maskPhone(UserInfo.getInstance().getMobile());
        bindPhoneTextView.setText("已绑定的手机号：" + maskPhone);
    }

    /**
     * Both clickable views route here, and they are told apart by comparing the tapped id with ids
     * looked up by name.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ResourceHelper.getViewId(this, "tv_get_code")) {
            phone = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, "请确认你的手机号", Toast.LENGTH_SHORT).show();
            } else {
                countdown = 60;
                // On this screen the first tick is delayed by one second, so the button stays
                // enabled during that second; after that each tick reposts itself.
                handler.sendEmptyMessageDelayed(MessageWhat.COUNTDOWN, 1000);
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("mobile", phone);
                hashMap.put("authorization", PrefsHelper.getString(this, "access_token"));
                ApiCalls.bindPhoneSmsCode(hashMap, handler);
            }
        } else if (viewId == ResourceHelper.getViewId(this, "btn_bind_phone")) {
            String code = codeView.getText().toString();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(this, "请确认你的验证码", Toast.LENGTH_SHORT).show();
            } else {
//                绑定手机时需要验证密码
                String password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "请确认你的密码", Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    // The number sent is the one captured at the last get-code tap, not the
                    // current text of the input.
                    hashMap.put("mobile", phone);
                    hashMap.put("authorization", PrefsHelper.getString(this, "access_token"));
                    hashMap.put("sms_code", code);
                    hashMap.put("password", password);
                    ApiCalls.bindPhoneVerifyCode(hashMap, handler);
                }
            }
        }
    }

    public void onBack(View view) {
        finish();
    }

    //    更换绑定的手机号
    public void onChangePhone(View view) {
        LogHelper.logInfo("--click change phone---");
        int requestCode = 0;
        Intent intent = new Intent(BindPhoneActivity.this, ModifyBindPhoneActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 9 closes this screen; ModifyBindPhoneActivity passes it on after the
        // new number is bound. Other codes and the request code are ignored.
        switch (resultCode) {
            case 9:
                //更换手机号成功
                finish();
                break;
        }
    }

    /**
     * Handles countdown ticks and request outcomes on the main thread. It holds the activity
     * weakly, so pending delayed ticks do not keep it alive, and once the activity is gone
     * messages are dropped.
     */
    private static class PhoneHandler extends Handler {

        WeakReference<BindPhoneActivity> activityRef;

        public PhoneHandler(BindPhoneActivity activity) {
            activityRef = new WeakReference<BindPhoneActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BindPhoneActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            handleResult(activity, msg);
        }

        private void handleResult(BindPhoneActivity activity, Message msg) {
            if (msg.what == MessageWhat.COUNTDOWN) {
                // The label shows the value after decrementing, so from 60 it reads 59s first and
                // 0s last; the tick after that re-enables the button, which makes 61 ticks in all.
                if (activity.countdown > 0) {
                    activity.getCodeView.setEnabled(false);
                    activity.handler.sendEmptyMessageDelayed(MessageWhat.COUNTDOWN, 1000);
                    activity.countdown--;
                    activity.getCodeView.setText(activity.countdown + "s重新获取");
                } else {
                    activity.getCodeView.setText("重新获取");
                    activity.getCodeView.setEnabled(true);
                }
            } else if (msg.what == MessageWhat.SMS_CODE) {
                // A failed code request (arg1 not 0) shows the error and zeroes the countdown, so
                // the next tick restores the get-code button at once.
                if (msg.arg1 != 0) {
                    Toast.makeText(activity, "错误--" + msg.obj, Toast.LENGTH_SHORT).show();
                    activity.countdown = 0;
                }
            } else if (msg.what == MessageWhat.BIND_PHONE) {
                if (msg.arg1 == 0) {
                    Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
                    // On success the data object of the response refreshes the UserInfo singleton.
                    // An unparsable response skips the refresh, but the screen still finishes.
                    JSONObject jsonObject = JsonHelper.parseJson(msg.obj);
                    if (jsonObject != null) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        UserInfo.getInstance().toUserInfo(dataObject);
                    }
                    activity.finish();
                } else {
                    Toast.makeText(activity, "错误--" + msg.obj, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
