/*
 * Screen that binds a phone number to the signed-in account in two steps. Tapping the get-code
 * view sends the typed number and the stored access token to request an SMS code, and starts a
 * one-second countdown. Tapping OK sends that number, the code and a password to verify the
 * binding. Both requests report to the same handler, which also drives the countdown by re-posting
 * itself, so countdown and phone are read and written from both the click path and the handler.
 */
package com.altetix.sdk.activity;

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
import com.altetix.sdk.fragment.BaseFragment;
import com.altetix.sdk.util.JsonHelper;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.PrefsHelper;
import com.altetix.sdk.util.ResourceHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class BindPhoneFragment extends BaseFragment implements View.OnClickListener {
    private EditText phoneEdit;
    private TextView getCodeView;
    private EditText codeEdit;
    private EditText passwordEdit;
    private Button okButton;

    /**
     * Receives both API results and the countdown ticks; the API calls are given this handler to
     * report back on.
     */
    private Handler handler;
    /**
     * Seconds left on the resend timer. It is reset to 60 on each request, decremented by the
     * handler, and forced to 0 when the code request fails so the next tick re-enables the view.
     */
    private int countdown = 60;
    /**
     * Number captured when a code is requested, not when OK is tapped, so the bind request carries
     * the number the code was sent to; it stays null until the first request.
     */
    private String phone;

    public BindPhoneFragment() {
    }

    public static BindPhoneFragment newInstance() {
        return new BindPhoneFragment();
    }

    @Override
    protected void initViews(View rootView) {
        handler = new BindPhoneHandler(this);

        phoneEdit = rootView.findViewById(ResourceHelper.getViewId(activity, "edt_phone"));

        getCodeView = rootView.findViewById(ResourceHelper.getViewId(activity, "tv_get_code"));
        codeEdit = rootView.findViewById(ResourceHelper.getViewId(activity, "edt_code"));
        okButton = rootView.findViewById(ResourceHelper.getViewId(activity, "btn_ok"));
        okButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        getCodeView.setEnabled(true);
        passwordEdit = rootView.findViewById(ResourceHelper.getViewId(activity, "edt_password"));
    }

    @Override
    protected String getLayoutName() {
        return "ngds_fragment_pay_bind_phone";
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // View ids are looked up by resource name at click time, using the same names as
        // initViews.
        if (vId == ResourceHelper.getViewId(getActivity(), "tv_get_code")) {
            //获取验证码
            phone = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(getActivity(), "请确认你的手机号", Toast.LENGTH_SHORT).show();
            } else {
                // The first tick fires after one second; starting from 60 the label runs from 59s
                // down to 0s over 60 ticks, then one more tick restores the retry text and
                // re-enables the view.
                countdown = 60;
                handler.sendEmptyMessageDelayed(MessageWhat.COUNTDOWN, 1000);

                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("mobile", phone);
                // The stored access token is sent as the authorization parameter on both requests.
                paramsMap.put("authorization", PrefsHelper.getString(activity, "access_token"));
                ApiCalls.bindPhoneSmsCode(paramsMap, handler);
            }

        } else if (vId == ResourceHelper.getViewId(getActivity(), "btn_ok")) {
            //绑定手机号
            String code = codeEdit.getText().toString();
            // Code is checked before password, and only the first empty field is reported.
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(getActivity(), "请确认你的验证码", Toast.LENGTH_SHORT).show();
            } else {
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(getActivity(), "请确认你的密码", Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("mobile", phone);
                    paramsMap.put("authorization", PrefsHelper.getString(activity, "access_token"));
                    paramsMap.put("sms_code", code);
                    paramsMap.put("password", password);
                    ApiCalls.bindPhoneVerifyCode(paramsMap, handler);
                }
            }
        }
    }


    /**
     * Holds the fragment only weakly and drops any message that arrives after the fragment is
     * gone, so late API callbacks or ticks do nothing.
     */
    private class BindPhoneHandler extends Handler {
        WeakReference<BindPhoneFragment> fragmentRef;

        public BindPhoneHandler(BindPhoneFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BindPhoneFragment fragment = fragmentRef.get();
            if (fragment != null)
                dispatch(fragment, msg);
        }

        private void dispatch(BindPhoneFragment fragment, Message msg) {
            if (msg.what == MessageWhat.COUNTDOWN) {
                //发送验证码倒计时
                if (fragment.countdown > 0) {
                    fragment.getCodeView.setEnabled(false);
                    fragment.handler.sendEmptyMessageDelayed(MessageWhat.COUNTDOWN, 1000);
                    fragment.countdown--;
                    fragment.getCodeView.setText(fragment.countdown + "s重新获取");
                } else {
                    fragment.getCodeView.setText("重新获取");
                    fragment.getCodeView.setEnabled(true);
                }
            } else if (msg.what == MessageWhat.SMS_CODE) {
                //发送验证码
                if (msg.arg1 != 0) {
                    Toast.makeText(fragment.activity, "错误--" + msg.obj, Toast.LENGTH_SHORT).show();
                    fragment.countdown = 0;
                }
            } else if (msg.what == MessageWhat.BIND_PHONE) {
                //绑定手机号
                if (msg.arg1 == 0) {
                    Toast.makeText(fragment.activity, "绑定成功" , Toast.LENGTH_SHORT).show();

                    JSONObject jsonObject = JsonHelper.parseJson(msg.obj);
                    if (jsonObject != null) {
                        UserInfo.getInstance().toUserInfo(jsonObject.optJSONObject("data"));
                    }
                    fragment.activity.finish();
                } else {
                    Toast.makeText(fragment.activity, "错误--" + msg.obj, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
