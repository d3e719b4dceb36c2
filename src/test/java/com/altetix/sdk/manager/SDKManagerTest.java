/*
 * Drives SDKManager's entry calls as a game would, against TestHost's shared server, and checks
 * what reaches the game's callbacks and the preferences. Before each test an Activity opens with
 * phone-state permission granted, and each test then initialises the SDK. Callbacks add to lists
 * that first() waits on. Some tests post answer messages straight to DefaultPlatform's handler to
 * reach failure branches, and ids carry a nanoTime suffix so each test's orders and users are
 * distinct on the shared server.
 */
package com.altetix.sdk.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.widget.ImageView;

import com.altetix.sdk.activity.PayActivity;
import com.altetix.sdk.bean.CallBackResult;
import com.altetix.sdk.bean.OrderInfo;
import com.altetix.sdk.bean.RechargeResult;
import com.altetix.sdk.bean.TicketBeanUtil;
import com.altetix.sdk.exception.CrashHandler;
import com.altetix.sdk.tv.pay.TvPayCenterActivity;
import com.altetix.sdk.util.LogHelper;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.PrefsHelper;
import com.altetix.stub.PlatformServer;
import com.renrilia.gl.tv.TestHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The SDK's entry jobs, called through SDKManager as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    /**
     * Shared through TestHost; the one test that sets a client secret puts it back in finally.
     */
    private static final PlatformServer SERVER = TestHost.SERVER;
    private static final String SECRET = "ngdsappsecret10001"; // NG_APP_SECRET in the manifest
    private final SDKManager sdk = SDKManager.getInstance();
    /**
     * Rebuilt before each test; it also serves as the context for reading preferences.
     */
    private Activity game;

    @Before
    public void openGame() {
        // Granted up front because recharge only asks for the permission and stops when it is
        // denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Waits until a callback has added something and returns the first entry. Later entries are
     * ignored, so tests clear the list before expecting another answer.
     */
    private static <T> T first(String what, final List<T> got) {
        TestHost.waitFor(what, () -> !got.isEmpty());
        return got.get(0);
    }

    /**
     * Calls SDKManager.init with the given debug flag and returns its first answer.
     */
    private CallBackResult init(boolean debug) {
        List<CallBackResult> got = new ArrayList<>();
        sdk.init(game, debug, got::add);
        return first("init", got);
    }

    /**
     * A minimal order. The user fields stay unset, since the recharge test shows they are filled
     * only when an order is sent.
     */
    private static OrderInfo order(String appOrderId, int amount, String subject) {
        OrderInfo o = new OrderInfo();
        o.setApp_order_id(appOrderId);
        o.setAmount(amount);
        o.setSubject(subject);
        o.setNotify_url("http://127.0.0.1/notify");
        return o;
    }

    private CallBackResult submit(OrderInfo o) {
        List<CallBackResult> got = new ArrayList<>();
        sdk.sumbitOrder(o, got::add);
        return first("order", got);
    }

    private static String uid(String prefix) {
        return prefix + System.nanoTime();
    }

    @Test
    public void initReadsManifestGetsTicketAndReportsFirstRun() {
        // Kept so the test can show that init replaced it with another ticket.
        String oldTicket = TicketBeanUtil.getInstance().getTicket();
        CallBackResult r = init(true);
        // The first-run report finishes separately from the init answer, so the test waits for
        // is_first_run to turn false.
        TestHost.waitFor("first-run report", () -> !PrefsHelper.getBoolean(game, "is_first_run", true));
        assertTrue(r.isSuccess());
        assertEquals("10001", PrefsHelper.getString(game, "client_id"));
        assertEquals(SECRET, PrefsHelper.getString(game, "client_secret"));
        assertEquals("0", PrefsHelper.getString(game, "channel_id"));
        assertNotNull(TicketBeanUtil.getInstance().getTicket());
        assertNotEquals(oldTicket, TicketBeanUtil.getInstance().getTicket());
        assertEquals("", PrefsHelper.getString(game, "access_token")); // no known user: no token
    }

    @Test
    public void initWithSavedUserRefreshesTokenBeforeAnswering() {
        // A stored client_user_id makes init refresh that user's token, so the token and open id
        // are already stored when the answer arrives.
        PrefsHelper.putString(game, "client_user_id", uid("saved"));
        CallBackResult r = init(false);
        assertTrue(r.isSuccess());
        // init(false) leaves logging switched off.
        assertFalse(LogHelper.enabled);
        assertTrue(PrefsHelper.getString(game, "access_token").startsWith("at"));
        assertTrue(PrefsHelper.getString(game, "open_id").startsWith("op"));
    }

    @Test
    public void failedInitStepsReachTheGameAsFailures() throws Exception {
        List<CallBackResult> got = new ArrayList<>();
        sdk.init(game, true, got::add);
        first("init", got);
        // Reads DefaultPlatform's private handler; a message posted to it acts as an answer
        // without going to the server.
        Handler answers = TestHost.field(DefaultPlatform.getInstance(), "handler");
        for (int step : new int[] {MessageWhat.GET_TICKET, 40}) { // the ticket, then the saved user's token
            got.clear();
            // arg1 1 marks a failed step, and the object is the error text that the game gets
            // after a fixed prefix.
            answers.obtainMessage(step, 1, 0, "network down").sendToTarget();
            CallBackResult r = first("failed step " + step, got);
            assertFalse(r.isSuccess());
            assertEquals("初始化失败network down", r.getMsg());
        }
    }

    @Test
    public void initTokenByIdStoresTokensPerUser() throws Exception {
        init(true);
        String[] openIds = new String[2];
        for (int i = 0; i < 2; i++) {
            List<CallBackResult> got = new ArrayList<>();
            // Tries a String id and a numeric id; both must store the tokens for that user.
            if (i == 0) sdk.initTokenById(uid("user-"), got::add);
            else sdk.initTokenById(System.nanoTime(), got::add);
            CallBackResult r = first("token", got);
            // This answer object is the raw response text, and its data block must match what was
            // stored.
            JSONObject data = new JSONObject((String) r.getObject()).getJSONObject("data");
            assertTrue(r.isSuccess());
            assertEquals(data.getString("access_token"), PrefsHelper.getString(game, "access_token"));
            assertEquals(data.getString("refresh_token"), PrefsHelper.getString(game, "refresh_token"));
            openIds[i] = PrefsHelper.getString(game, "open_id");
            assertEquals(data.getString("open_id"), openIds[i]);
        }
        // Different users get different open ids, and each call overwrites the stored tokens.
        assertNotEquals(openIds[0], openIds[1]);

        List<CallBackResult> refused = new ArrayList<>();
        sdk.initTokenById("", refused::add); // the server wants a user id
        assertFalse(first("token", refused).isSuccess());
    }

    @Test
    public void sumbitOrderSendsSignedOrderAndStoresItsId() throws Exception {
        init(true);
        SERVER.setClientSecret(SECRET); // the stand-in now rejects a bad sign
        try {
            String a = uid("order-a-"), b = uid("order-b-");
            CallBackResult ra = submit(order(a, 1999, "Story pack"));
            assertTrue(ra.isSuccess());
            // Each successful order stores the server's order id, and the next order overwrites
            // it.
            assertEquals(SERVER.orderIdFor(a), PrefsHelper.getString(game, "order_id"));
            CallBackResult rb = submit(order(b, 600, "Song pack"));
            assertTrue(rb.isSuccess());
            // This answer object is a parsed JSONObject, unlike the String in the token answer.
            assertEquals(600, ((JSONObject) rb.getObject()).getJSONObject("data").getInt("amount"));
            assertEquals(SERVER.orderIdFor(b), PrefsHelper.getString(game, "order_id"));
            assertNotEquals(SERVER.orderIdFor(a), SERVER.orderIdFor(b));
        } finally {
            // Reset in finally so the tests that follow run without sign checks even if an
            // assertion fails.
            SERVER.setClientSecret(null);
        }
    }

    /**
     * Copies the bitmap's ARGB pixels into ZXing; PURE_BARCODE suits an image that holds only the
     * code, unrotated.
     */
    private static String decode(Bitmap qr) throws Exception {
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    @Test
    public void payQrCodeIsDrawnIntoTheView() throws Exception {
        init(true);
        String a = uid("qr-");
        // The QR code is for the order just submitted.
        submit(order(a, 800, "Book"));
        final ImageView view = new ImageView(game);
        List<CallBackResult> got = new ArrayList<>();
        sdk.showAliPayQRCode(view, got::add);
        assertTrue(first("qr answer", got).isSuccess());
        // The bitmap is set apart from the answer, so the test waits for a BitmapDrawable.
        TestHost.waitFor("qr bitmap", () -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The width is 600dp converted to pixels for this screen.
        assertEquals(BGAQRCodeUtil.dp2px(game, 600f), qr.getWidth());
        // The decoded text is the server's QR pay URL for the stored order id.
        assertEquals(SERVER.baseUrl() + "/pay/qr/" + SERVER.orderIdFor(a) + "/17",
                decode(qr));
    }

    @Test
    public void answersWithoutDataReachTheListenersAsFailures() throws Exception {
        init(true);
        Handler answers = TestHost.field(DefaultPlatform.getInstance(), "handler");
        // A 200 meta with no data block; both listeners must still get a failure.
        String noData = "{\"meta\":{\"code\":200}}";
        List<CallBackResult> qr = new ArrayList<>(), orders = new ArrayList<>();
        sdk.showAliPayQRCode(new ImageView(game), qr::add);
        // The real answer is taken and dropped first, so the injected one becomes the only entry.
        first("qr answer", qr);
        qr.clear();
        answers.obtainMessage(MessageWhat.PAYMENT_QR_CODE, 0, 0, noData).sendToTarget();
        assertFalse(first("qr answer without data", qr).isSuccess());
        sdk.sumbitOrder(order(uid("nodata-"), 100, "Pen"), orders::add);
        first("order answer", orders);
        orders.clear();
        answers.obtainMessage(MessageWhat.SUBMIT_ORDER, 0, 0, noData).sendToTarget();
        assertFalse(first("order answer without data", orders).isSuccess());
    }

    @Test
    public void queryOrderStatusTellsPaidFromUnpaid() {
        init(true);
        String a = uid("status-");
        submit(order(a, 300, "Game"));
        List<CallBackResult> got = new ArrayList<>();
        sdk.queryOrderStatus(got::add);
        // An unpaid order answers with failure; after markPaid the same query succeeds.
        assertFalse(first("unpaid", got).isSuccess());
        SERVER.markPaid(a);
        got.clear();
        sdk.queryOrderStatus(got::add);
        assertTrue(first("paid", got).isSuccess());
    }

    @Test
    public void rechargeOpensPayScreenAndReportsResultOnClose() {
        init(true);
        // Cleared so the peek below sees only the activity that recharge starts.
        shadowOf(game).clearNextStartedActivities();
        String a = uid("recharge-");
        List<RechargeResult> got = new ArrayList<>();
        sdk.recharge(game, order(a, 1999, "Story pack"), got::add);
        TestHost.waitFor("pay screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent pay = shadowOf(game).getNextStartedActivity();
        String orderId = SERVER.orderIdFor(a);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay page URL and the game's own order id travel as intent extras.
        assertEquals(SERVER.baseUrl() + "/pay/page/" + orderId, pay.getStringExtra(OrderInfo.PAY_URL));
        assertEquals(a, pay.getStringExtra("app_order_id"));
        SERVER.markPaid(a);
        // Taking PayActivity through to destroy yields the result. The order was marked paid
        // first, so success is expected, with the amount as the string 1999.
        Robolectric.buildActivity(PayActivity.class, pay).setup().pause().stop().destroy();
        RechargeResult r = first("recharge result", got);
        assertTrue(r.isSuccess());
        assertEquals(orderId, r.getOrder_number());
        assertEquals("1999", r.getAmount());
    }

    /**
     * The wide-screen qualifier sends recharge to TvPayCenterActivity, which gets the server order
     * id and the whole order as extras.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp")
    public void rechargeOnWideScreenOpensTvPayCenterAndReportsUnpaid() throws Exception {
        init(true);
        shadowOf(game).clearNextStartedActivities();
        String a = uid("tv-recharge-");
        List<RechargeResult> got = new ArrayList<>();
        sdk.recharge(game, order(a, 500, "Cartoon"), got::add);
        TestHost.waitFor("pay screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent pay = shadowOf(game).getNextStartedActivity();
        assertEquals(TvPayCenterActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(SERVER.orderIdFor(a), pay.getStringExtra("order_result"));
        assertEquals(500, ((OrderInfo) pay.getSerializableExtra("order")).getAmount());
        // Closed without being paid, so the result is a failure that still carries the order
        // number.
        Robolectric.buildActivity(TvPayCenterActivity.class, pay).setup().pause().stop().destroy();
        RechargeResult r = first("recharge result", got);
        assertFalse(r.isSuccess());
        assertEquals(SERVER.orderIdFor(a), r.getOrder_number());
    }

    @Test
    public void rechargeAsksForPhoneStateAndNeedsNetworkBeforeSending() {
        init(true);
        // With the permission denied, recharge only requests it and stops.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        OrderInfo pen = order(uid("pen-"), 100, "Pen");
        sdk.recharge(game, pen, r -> fail("no result expected"));
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        assertEquals(124, asked.requestCode);
        assertNull(pen.getApp_user_id()); // stopped before the order is filled in and sent

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With no active network, recharge shows a toast and again sends nothing.
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        sdk.recharge(game, pen, r -> fail("no result expected"));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertNull(pen.getApp_user_id());
    }

    @Test
    public void cleanTokenForgetsTheUser() {
        init(true);
        List<CallBackResult> got = new ArrayList<>();
        sdk.initTokenById(uid("clean-"), got::add);
        first("token", got);
        // cleanToken blanks all four user keys in preferences.
        sdk.cleanToken();
        for (String key : new String[] {"client_user_id", "access_token", "refresh_token", "open_id"}) {
            assertEquals(key, "", PrefsHelper.getString(game, key));
        }
    }

    @Test
    public void crashHandlerRunsAndHandsOnToPreviousHandler() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> seen = new ArrayList<>();
        Field instance = CrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // init installs the handler once per process
        // A recording handler is set before init so that CrashHandler has a previous handler to
        // pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        try {
            init(true);
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
            final RuntimeException boom = new RuntimeException("boom");
            // An uncaught exception on a new thread goes through CrashHandler, which must pass the
            // same throwable to the recording handler exactly once.
            Thread crashing = new Thread(() -> {
                throw boom;
            });
            crashing.start();
            crashing.join();
            assertEquals(1, seen.size());
            assertSame(boom, seen.get(0));
        } finally {
            // Restores the default handler that was in place before the test, so later tests are
            // unaffected.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
