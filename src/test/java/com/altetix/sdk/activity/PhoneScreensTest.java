package com.altetix.sdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.altetix.sdk.api.ApiCalls;
import com.altetix.sdk.bean.CallBackResult;
import com.altetix.sdk.bean.LoginResult;
import com.altetix.sdk.bean.OrderInfo;
import com.altetix.sdk.bean.UserInfo;
import com.altetix.sdk.inter.NetworkCallback;
import com.altetix.sdk.util.JsonHelper;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.PrefsHelper;
import com.altetix.sdk.util.ResourceHelper;
import com.renrilia.gl.tv.TestHost;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {
    static {
        TestHost.SERVER.baseUrl();
    }

    private Application app;
    private final Map<Integer, Object> replies = new HashMap<Integer, Object>();
    private Handler recorder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        recorder = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.put(msg.what, msg.obj);
            }
        };
        PrefsHelper.loadAppInfo(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void payPageLoadsWithTokenOpensWalletAndClosesWhenPaid() throws Exception {
        String token = login("pay-" + System.nanoTime());
        String appOrderId = "ao" + System.nanoTime();
        String payUrl = submitOrder(appOrderId).optString("pay_url");
        final Recorder callback = new Recorder();
        PayActivity.payCallback = callback;
        ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("pay_url", payUrl).putExtra("app_order_id", appOrderId)).setup();
        final PayActivity pay = c.get();
        ViewGroup page = (ViewGroup) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) page.getChildAt(0);
        assertEquals(payUrl + "?access_token=" + token, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(pay).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, payUrl + "/next"));

        int before = TestHost.SERVER.requests().size();
        TestHost.waitFor("a pay status query", () -> {
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            return TestHost.SERVER.requests().size() > before + 1;
        });
        assertFalse(pay.isFinishing());
        TestHost.SERVER.markPaid(appOrderId);
        TestHost.waitFor("the pay page to close", () -> {
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            return pay.isFinishing();
        });
        c.pause().stop().destroy();
        assertEquals(1, callback.payStatusQueries);
    }

    @Test
    public void bindPhoneFormCountsDownReportsErrorsAndBinds() {
        login("bind-" + System.nanoTime());
        String mobile = newMobile();
        BindPhoneActivity bind = Robolectric.setupActivity(BindPhoneActivity.class);
        TextView getCode = view(bind, "tv_get_code");
        type(bind, "ed_bind_phone_phone_no", "123");
        getCode.performClick();
        TestHost.waitFor("the error", () -> ShadowToast.showedToast("错误--invalid mobile 123"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("重新获取", getCode.getText().toString());

        type(bind, "ed_bind_phone_phone_no", mobile);
        getCode.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("59s重新获取", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        TestHost.waitFor("the sms", () -> TestHost.SERVER.lastSmsCode(mobile) != null);
        type(bind, "tv_code_bind_phone", "x" + TestHost.SERVER.lastSmsCode(mobile));
        type(bind, "edt_password", "pw1");
        view(bind, "btn_bind_phone").performClick();
        TestHost.waitFor("the error", () -> ShadowToast.showedToast("错误--wrong sms code"));
        type(bind, "tv_code_bind_phone", TestHost.SERVER.lastSmsCode(mobile));
        view(bind, "btn_bind_phone").performClick();
        TestHost.waitFor("the bind", bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(mobile, UserInfo.getInstance().getMobile());
    }

    @Test
    public void changePhoneGoesThroughBothStepsBackToTheFirstScreen() {
        String device = "change-" + System.nanoTime(), old = newMobile(), fresh = newMobile();
        TestHost.SERVER.bindMobileForDevice(device, old, "pw");
        login(device);
        BindPhoneActivity bound = Robolectric.setupActivity(BindPhoneActivity.class);
        assertEquals("已绑定的手机号：" + old.substring(0, 3) + "****" + old.substring(7),
                ((TextView) view(bound, "tv_info")).getText().toString());
        click(bound, "更换手机号");
        Intent toStep1 = shadowOf(bound).getNextStartedActivityForResult().intent;

        ModifyBindPhoneActivity step1 = Robolectric.buildActivity(ModifyBindPhoneActivity.class, toStep1).setup().get();
        click(step1, "获取验证码");
        ShadowLooper.idleMainLooper();
        assertEquals("59s重新获取", ((TextView) view(step1, "tv_code")).getText().toString());
        TestHost.waitFor("the old phone's sms", () -> TestHost.SERVER.lastSmsCode(old) != null);
        type(step1, "ed_code", TestHost.SERVER.lastSmsCode(old));
        click(step1, "下一步");
        TestHost.waitFor("step two", () -> shadowOf(step1).peekNextStartedActivityForResult() != null);
        Intent toStep2 = shadowOf(step1).getNextStartedActivityForResult().intent;
        assertTrue(toStep2.getStringExtra("bind_phone_token").length() > 0);

        ModifyBindPhoneNewActivity step2 = Robolectric.buildActivity(ModifyBindPhoneNewActivity.class, toStep2).setup().get();
        type(step2, "ed_phone", fresh);
        click(step2, "获取验证码");
        TestHost.waitFor("the new phone's sms", () -> TestHost.SERVER.lastSmsCode(fresh) != null);
        type(step2, "ed_code", TestHost.SERVER.lastSmsCode(fresh));
        click(step2, "绑定新手机");
        TestHost.waitFor("the new bind", step2::isFinishing);
        assertEquals(9, shadowOf(step2).getResultCode());
        assertEquals(fresh, UserInfo.getInstance().getMobile());
        shadowOf(step1).receiveResult(toStep2, 9, null);
        assertTrue(step1.isFinishing());
        shadowOf(bound).receiveResult(toStep1, shadowOf(step1).getResultCode(), null);
        assertTrue(bound.isFinishing());
    }

    // ---- the SDK's own calls, as the game's login and order steps make them ----

    /** Logs a device in as the TV login screen does: device token stored, user info loaded. */
    private String login(String deviceId) {
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("grant_type", "device");
        p.put("device_id", deviceId);
        ApiCalls.quickLoginGetToken(p, recorder);
        String token = await(MessageWhat.QUICK_LOGIN_TOKEN).optJSONObject("data").optString("access_token");
        PrefsHelper.putString(app, "access_token", token);
        HashMap<String, String> q = new HashMap<String, String>();
        q.put("access_token", token);
        ApiCalls.getUserInfo(q, recorder);
        JSONObject data = await(MessageWhat.USER_INFO).optJSONObject("data");
        UserInfo.getInstance().toUserInfo(data);
        UserInfo.getInstance().setIsLogin(true);
        PrefsHelper.putString(app, "open_id", data.optString("open_id"));
        return token;
    }

    /** Sends a signed order for the logged-in user as recharge does; returns the answer's data. */
    private JSONObject submitOrder(String appOrderId) {
        OrderInfo order = new OrderInfo();
        order.setApp_order_id(appOrderId);
        order.setApp_user_id(PrefsHelper.getString2(app, "open_id"));
        order.setAmount(100);
        order.setSubject("book coins");
        order.setNotify_url("http://127.0.0.1/notify");
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("sign_type", "md5");
        p.put("sign", OrderInfo.gengerate_sign_pay_paramtes(order, app, p));
        ApiCalls.submitOrderInfo(order, p, recorder);
        return await(MessageWhat.SUBMIT_ORDER).optJSONObject("data");
    }

    private static String newMobile() {
        return "13" + String.valueOf(100000000L + System.nanoTime() % 900000000L);
    }

    private static <T extends View> T view(Activity a, String name) {
        return a.findViewById(ResourceHelper.getViewId(a, name));
    }

    private static void type(Activity a, String name, String text) {
        ((TextView) view(a, name)).setText(text);
    }

    /** Clicks the view showing this text, as the screen's android:onClick buttons are found by a user. */
    private static void click(Activity a, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        assertTrue(found.get(0).performClick());
    }

    private JSONObject await(final int what) {
        TestHost.waitFor("answer " + what, () -> replies.containsKey(what));
        Object o = replies.remove(what);
        return JsonHelper.parseJson(o instanceof CallBackResult ? ((CallBackResult) o).getObject() : o);
    }

    private static class Recorder implements NetworkCallback {
        int payStatusQueries;
        LoginResult login;

        public void onCallBack(CallBackResult result) {
        }

        public void onError() {
        }

        public void onLogin(LoginResult result) {
            login = result;
        }

        public void onLoginError(LoginResult result) {
        }

        public void onQueryPayStatus() {
            payStatusQueries++;
        }
    }
}
