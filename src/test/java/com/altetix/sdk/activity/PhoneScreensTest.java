/*
 * Drives the SDK's phone-side screens with Robolectric against TestHost.SERVER: pay page, binding
 * and changing a phone, the pay prompt's bind form, password change, charge history, real-name
 * check and photo picker. Accounts come from login(), which calls ApiCalls directly and stores the
 * token and user info the screens read, and orders from submitOrder(). Answers arrive as Handler
 * messages in replies, keyed by MessageWhat code, and await() polls for them. Device ids and
 * mobiles are made fresh from System.nanoTime(), so tests share the server's state without
 * clashing.
 */
package com.altetix.sdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altetix.sdk.api.ApiCalls;
import com.altetix.sdk.bean.CallBackResult;
import com.altetix.sdk.bean.LoginResult;
import com.altetix.sdk.bean.OrderInfo;
import com.altetix.sdk.bean.QueryChargeBean;
import com.altetix.sdk.bean.UserInfo;
import com.altetix.sdk.inter.NetworkCallback;
import com.altetix.sdk.util.JsonHelper;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.PrefsHelper;
import com.altetix.sdk.util.ResourceHelper;
import com.renrilia.gl.tv.TestHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
        // Touches TestHost.SERVER when the class loads, before setUp or any test runs.
        TestHost.SERVER.baseUrl();
    }

    private Application app;
    /**
     * One answer per message code: a later answer with the same code replaces an earlier one, and
     * await removes what it returns.
     */
    private final Map<Integer, Object> replies = new HashMap<Integer, Object>();
    private Handler recorder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Bound to the main looper, so it stores answers only while the main looper runs.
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
    public void payPageLoadsWithTokenOpensWalletAndClosesWhenPaid() {
        String token = login("pay-" + System.nanoTime());
        String appOrderId = "ao" + System.nanoTime();
        // An order of 100 for the freshly logged-in user; its pay_url is the page under check.
        String payUrl = submitOrder(appOrderId, 100).optString("pay_url");
        Recorder callback = new Recorder();
        PayActivity.payCallback = callback;
        ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("pay_url", payUrl).putExtra("app_order_id", appOrderId)).setup();
        PayActivity pay = c.get();
        ViewGroup page = (ViewGroup) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) page.getChildAt(0);
        // The pay page appends the stored access token as a query parameter.
        assertEquals(payUrl + "?access_token=" + token, shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode()); // a live page, never a stale copy

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A weixin: link is taken over and opened as an activity with that data, while a plain
        // page link stays in the web view.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(pay).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, payUrl + "/next"));

        // Counts only requests made after this point, so the login and order submit before it
        // cannot match.
        int before = TestHost.SERVER.requests().size();
        TestHost.waitFor("a pay status query", () -> {
            // Each poll advances main-looper time by 1.5 s so the page's timed status query comes
            // due.
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            List<String> since = TestHost.SERVER.requests();
            return since.subList(before, since.size()).contains("GET /passport/api/pay/order");
        });
        ShadowLooper.idleMainLooper();
        // Unpaid, the page stays open after a query.
        assertFalse(pay.isFinishing());
        TestHost.SERVER.markPaid(appOrderId);
        TestHost.waitFor("the pay page to close", () -> {
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            return pay.isFinishing();
        });
        c.pause().stop().destroy();
        // The pay callback's onQueryPayStatus ran exactly once over the page's life.
        assertEquals(1, callback.payStatusQueries);
    }

    @Test
    public void bindPhoneFormCountsDownReportsErrorsAndBinds() {
        login("bind-" + System.nanoTime());
        String mobile = newMobile();
        BindPhoneActivity bind = Robolectric.setupActivity(BindPhoneActivity.class);
        TextView getCode = view(bind, "tv_get_code");
        // An invalid number makes the server refuse; its message is shown as a toast after an
        // error label.
        type(bind, "ed_bind_phone_phone_no", "123");
        getCode.performClick();
        TestHost.waitFor("the error", () -> ShadowToast.showedToast("错误--invalid mobile 123"));
        // Two seconds later the button shows its retry label rather than a countdown.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("重新获取", getCode.getText().toString());

        type(bind, "ed_bind_phone_phone_no", mobile);
        getCode.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One second into the 60 s countdown the label reads 59s and the button is disabled.
        assertEquals("59s重新获取", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        TestHost.waitFor("the sms", () -> TestHost.SERVER.lastSmsCode(mobile) != null);
        // A wrong code first, so the refusal path is checked before the real bind.
        type(bind, "tv_code_bind_phone", wrong(TestHost.SERVER.lastSmsCode(mobile)));
        type(bind, "edt_password", "pw1");
        view(bind, "btn_bind_phone").performClick();
        TestHost.waitFor("the error", () -> ShadowToast.showedToast("错误--wrong sms code"));
        type(bind, "tv_code_bind_phone", TestHost.SERVER.lastSmsCode(mobile));
        view(bind, "btn_bind_phone").performClick();
        TestHost.waitFor("the bind", bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // A successful bind also updates the shared UserInfo.
        assertEquals(mobile, UserInfo.getInstance().getMobile());
    }

    @Test
    public void changePhoneGoesThroughBothStepsBackToTheFirstScreen() {
        String device = "change-" + System.nanoTime(), old = newMobile(), fresh = newMobile();
        // The old mobile is bound on the server before login, so the loaded user info already
        // shows it.
        TestHost.SERVER.bindMobileForDevice(device, old, "pw");
        login(device);
        BindPhoneActivity bound = Robolectric.setupActivity(BindPhoneActivity.class);
        // Masked as the first 3 digits, four stars and the digits from index 7; for 13123456789
        // that is 131****6789.
        assertEquals("已绑定的手机号：" + old.substring(0, 3) + "****" + old.substring(7),
                ((TextView) view(bound, "tv_info")).getText().toString());
        click(bound, "更换手机号");
        // Kept to hand step one's result back to this screen later.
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
        // Step one's answer carries a non-empty token that it passes to step two.
        assertTrue(toStep2.getStringExtra("bind_phone_token").length() > 0);

        ModifyBindPhoneNewActivity step2 = Robolectric.buildActivity(ModifyBindPhoneNewActivity.class, toStep2).setup().get();
        type(step2, "ed_phone", fresh);
        click(step2, "获取验证码");
        TestHost.waitFor("the new phone's sms", () -> TestHost.SERVER.lastSmsCode(fresh) != null);
        type(step2, "ed_code", wrong(TestHost.SERVER.lastSmsCode(fresh)));
        click(step2, "绑定新手机");
        TestHost.waitFor("the refusal", () -> ShadowToast.showedToast("错误--wrong sms code"));
        type(step2, "ed_code", TestHost.SERVER.lastSmsCode(fresh));
        click(step2, "绑定新手机");
        TestHost.waitFor("the new bind", step2::isFinishing);
        assertEquals(9, shadowOf(step2).getResultCode());
        assertEquals(fresh, UserInfo.getInstance().getMobile());
        // Feeding code 9 back to step one finishes it, and step one's own result code then
        // finishes the first screen, so the chain closes all three.
        shadowOf(step1).receiveResult(toStep2, 9, null);
        assertTrue(step1.isFinishing());
        shadowOf(bound).receiveResult(toStep1, shadowOf(step1).getResultCode(), null);
        assertTrue(bound.isFinishing());
    }

    @Test
    public void payBindPhoneGoesFromThePromptToTheFormAndTellsTheGameOnClose() {
        String token = login("paybind-" + System.nanoTime()), mobile = newMobile();
        // Opening and closing the prompt with no callback set must not fail.
        PayBindPhoneActivity.bindPhoneCallback = null; // a game that handed in none
        Robolectric.buildActivity(PayBindPhoneActivity.class).setup().pause().stop().destroy();
        Recorder callback = new Recorder();
        PayBindPhoneActivity.bindPhoneCallback = callback;
        ActivityController<PayBindPhoneActivity> cancelled = Robolectric.buildActivity(PayBindPhoneActivity.class).setup();
        view(cancelled.get(), "btn_cancel").performClick();
        assertTrue(cancelled.get().isFinishing());
        cancelled.pause().stop().destroy();
        // Closing a cancelled prompt hands onLogin a result with success false.
        assertFalse(callback.login.isSuccess());

        ActivityController<PayBindPhoneActivity> c = bindForm(mobile);
        PayBindPhoneActivity screen = c.get();
        view(screen, "btn_ok").performClick();
        TestHost.waitFor("the bind", screen::isFinishing);
        c.pause().stop().destroy();
        // After a bind the callback gets a successful login with the stored token and the user's
        // open_id.
        assertTrue(callback.login.isSuccess());
        assertEquals(token, callback.login.getToken());
        assertEquals(UserInfo.getInstance().getOpen_id(), callback.login.getOpen_id());
    }

    @Test
    public void bindAnswerAfterTheFormClosedStillBinds() {
        login("paybind-late-" + System.nanoTime());
        String mobile = newMobile();
        ActivityController<PayBindPhoneActivity> c = bindForm(mobile);
        // Taken from the content container before the user leaves, to check it afterwards.
        Fragment form = c.get().getSupportFragmentManager().findFragmentById(ResourceHelper.getViewId(app, "content"));
        view(c.get(), "btn_ok").performClick();
        c.pause().stop().destroy(); // the user leaves before the answer
        TestHost.waitFor("the bind's answer", () -> ShadowToast.showedToast("绑定成功"));
        // The form is detached, yet its answer still showed the toast and updated UserInfo.
        assertNull(form.getActivity());
        assertEquals(mobile, UserInfo.getInstance().getMobile());
    }

    /** The pay prompt's bind form, filled in with the mobile's sms code and a password. */
    private ActivityController<PayBindPhoneActivity> bindForm(String mobile) {
        ActivityController<PayBindPhoneActivity> c = Robolectric.buildActivity(PayBindPhoneActivity.class).setup();
        PayBindPhoneActivity screen = c.get();
        // btn_ok on the prompt brings up the form; idling lets that change take effect before its
        // fields are filled.
        view(screen, "btn_ok").performClick();
        ShadowLooper.idleMainLooper();
        type(screen, "edt_phone", mobile);
        view(screen, "tv_get_code").performClick();
        TestHost.waitFor("the sms", () -> TestHost.SERVER.lastSmsCode(mobile) != null);
        type(screen, "edt_code", TestHost.SERVER.lastSmsCode(mobile));
        type(screen, "edt_password", "pw");
        return c;
    }

    @Test
    public void modifyPasswordNeedsEveryFieldAndTheRightCode() {
        String mobile = newMobile();
        TestHost.SERVER.bindMobileForDevice("pw-" + System.nanoTime(), mobile, "old");
        ModifyPassWDActivity screen = Robolectric.setupActivity(ModifyPassWDActivity.class);
        // Clicking ok with empty fields must send no request at all.
        int before = TestHost.SERVER.requests().size();
        view(screen, "ok").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, TestHost.SERVER.requests().size());

        type(screen, "ed_phone", mobile);
        view(screen, "tv_get_code").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("59s重新获取", ((TextView) view(screen, "tv_get_code")).getText().toString());
        TestHost.waitFor("the sms", () -> TestHost.SERVER.lastSmsCode(mobile) != null);
        String code = TestHost.SERVER.lastSmsCode(mobile);
        type(screen, "ed_code", wrong(code));
        type(screen, "ed_passwd", "new");
        view(screen, "ok").performClick();
        // A wrong code fails the change and leaves the screen open for another try.
        TestHost.waitFor("the failure", () -> ShadowToast.showedToast("修改密码失败"));
        assertFalse(screen.isFinishing());
        type(screen, "ed_code", code);
        view(screen, "ok").performClick();
        TestHost.waitFor("the change", screen::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chargeHistoryShowsEveryPageOfRecords() {
        login("history-" + System.nanoTime());
        JSONObject newest = null;
        // Twelve orders of 1999 each; the history shows an amount divided by 100 with two
        // decimals, so 19.99.
        for (int i = 0; i < 12; i++) {
            newest = submitOrder("h" + System.nanoTime(), 1999);
        }
        // Only the newest is paid, so it alone shows a pay method.
        TestHost.SERVER.markPaid(newest.optString("order_id"));
        // A non-zero offset left in the shared static; the screen still has to list all 12
        // records.
        QueryChargeBean.i_offset = 10; // as a screen closed after its first page leaves it
        QueryChargeHistory screen = Robolectric.setupActivity(QueryChargeHistory.class);
        ListView list = view(screen, "lv_charge_history");
        // Waits for the list rather than idling once, as the records come back from the server.
        TestHost.waitFor("both pages", () -> list.getAdapter().getCount() == 12);
        // Row 0 is the newest order and row 11 the oldest, which is unpaid.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("订单号：" + newest.optString("order_id"), text(row, "tv_item_order_id"));
        assertEquals("19.99元", text(row, "tv_item_charge_money"));
        assertEquals("微信支付", text(row, "tv_item_charge_method"));
        assertEquals("未支付", text(list.getAdapter().getView(11, null, list), "tv_item_charge_method"));
    }

    @Test
    public void realNameShowsTheValidatorsMessagesThenTheVerifiedState() {
        login("realname-" + System.nanoTime());
        RealNameVerifyActivity screen = Robolectric.setupActivity(RealNameVerifyActivity.class);
        assertEquals("实名认证", ((TextView) view(screen, "tv_title")).getText().toString());
        View form = view(screen, "layout_real_name"), verified = view(screen, "tv_real_name_finish");
        assertEquals(View.GONE, verified.getVisibility());
        type(screen, "et_name", "Tom");
        // A name that is not Chinese is refused before the ID number is looked at, although this
        // number is valid.
        type(screen, "et_num", "11010519491231002X");
        view(screen, "btn_submit").performClick();
        assertEquals("请输入真实的中文姓名", closeNotice(screen));
        type(screen, "et_name", "张三");
        // The same number ending in 1 instead of X has a wrong check digit, so the validator's own
        // message is shown.
        type(screen, "et_num", "110105194912310021");
        view(screen, "btn_submit").performClick();
        assertEquals("身份证号码校验位错误", closeNotice(screen));
        type(screen, "et_num", "11010519491231002X");
        view(screen, "btn_submit").performClick();
        // On success the form is hidden, the verified view shown and UserInfo marked verified.
        TestHost.waitFor("the verified state", () -> verified.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, form.getVisibility());
        assertEquals("实名认证成功", closeNotice(screen));
        assertTrue(UserInfo.getInstance().isIdVerify());
    }

    @Test
    public void photoPickerShowsTheGalleryImages() throws Exception {
        // paths is static and shared, so it is reset first.
        Gallery.paths.clear();
        for (String name : new String[] {"a.png", "b.png"}) {
            File f = new File(app.getFilesDir(), name);
            FileOutputStream out = new FileOutputStream(f);
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Gallery.paths.add(f.getPath());
        }
        // A path with no file behind it; the grid shows only the two that exist.
        Gallery.paths.add(new File(app.getFilesDir(), "gone.png").getPath());
        // Registers Gallery under MediaStore's authority, so the picker's image query reaches it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        PhotoPickerActivity screen = Robolectric.setupActivity(PhotoPickerActivity.class);
        RecyclerView grid = view(screen, "rv_images");
        TestHost.waitFor("the grid", () -> grid.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            ImageView photo = grid.getChildAt(i).findViewById(ResourceHelper.getViewId(screen, "iv_photo"));
            assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
        }
    }

    /** The host's gallery: MediaStore's images, one row per file path. */
    public static class Gallery extends ContentProvider {
        static final List<String> paths = new ArrayList<String>();

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows hold only the path, which fits a single-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---- the SDK's own calls, as the game's login and order steps make them ----

    /** Logs a device in as the TV login screen does: device token stored, user info loaded. */
    private String login(String deviceId) {
        // A device grant needs only the device id.
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("grant_type", "device");
        p.put("device_id", deviceId);
        ApiCalls.quickLoginGetToken(p, recorder);
        String token = await(MessageWhat.QUICK_LOGIN_TOKEN).optJSONObject("data").optString("access_token");
        // Stored under access_token, the token the pay page later appends to its URL.
        PrefsHelper.putString(app, "access_token", token);
        HashMap<String, String> q = new HashMap<String, String>();
        q.put("access_token", token);
        ApiCalls.getUserInfo(q, recorder);
        JSONObject data = await(MessageWhat.USER_INFO).optJSONObject("data");
        UserInfo.getInstance().toUserInfo(data);
        UserInfo.getInstance().setIsLogin(true);
        // Kept for submitOrder, which sends it as the order's user id.
        PrefsHelper.putString(app, "open_id", data.optString("open_id"));
        return token;
    }

    /** Sends a signed order for the logged-in user as recharge does; returns the answer's data. */
    private JSONObject submitOrder(String appOrderId, int amount) {
        OrderInfo order = new OrderInfo();
        order.setApp_order_id(appOrderId);
        order.setApp_user_id(PrefsHelper.getString(app, "open_id"));
        order.setAmount(amount);
        order.setSubject("book coins");
        order.setNotify_url("http://127.0.0.1/notify");
        HashMap<String, String> p = new HashMap<String, String>();
        // sign_type is already in p when generatePaySign gets it, and sign is added only after.
        p.put("sign_type", "md5");
        p.put("sign", OrderInfo.generatePaySign(order, app, p));
        ApiCalls.submitOrderInfo(order, p, recorder);
        return await(MessageWhat.SUBMIT_ORDER).optJSONObject("data");
    }

    private static String newMobile() {
        // For a non-negative nanoTime the suffix runs from 100000000 to 999999999, so the number
        // has 11 digits and starts with 13.
        return "13" + String.valueOf(100000000L + System.nanoTime() % 900000000L);
    }

    /**
     * Looks a view up by its resource name; the cast to T is unchecked.
     */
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
        // Exactly one view may show the text; otherwise the text is the failure message.
        assertEquals(text, 1, found.size());
        assertTrue(found.get(0).performClick());
    }

    private static String wrong(String code) {
        // The next code, wrapped and kept at six digits: 123456 gives 123457 and 999999 gives
        // 000000, so it always differs from a six-digit code.
        return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
    }

    private static String text(View row, String name) {
        return ((TextView) row.findViewById(ResourceHelper.getViewId(row.getContext(), name))).getText().toString();
    }

    /** Reads the notice dialog's title and closes it with its button. */
    private static String closeNotice(FragmentActivity a) {
        // Idling first lets the dialog appear; idling after the click lets it close.
        ShadowLooper.idleMainLooper();
        View dialog = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("notice_dialog")).getView();
        String title = text(dialog, "tv_title");
        dialog.findViewById(ResourceHelper.getViewId(a, "btn_confirm")).performClick();
        ShadowLooper.idleMainLooper();
        return title;
    }

    private JSONObject await(final int what) {
        // The answer is removed, so a second await for the same code waits for a new one; a
        // CallBackResult is unwrapped to its object before parsing.
        TestHost.waitFor("answer " + what, () -> replies.containsKey(what));
        Object o = replies.remove(what);
        return JsonHelper.parseJson(o instanceof CallBackResult ? ((CallBackResult) o).getObject() : o);
    }

    /**
     * Counts pay status queries and keeps the last onLogin result; the other callbacks are
     * ignored.
     */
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
