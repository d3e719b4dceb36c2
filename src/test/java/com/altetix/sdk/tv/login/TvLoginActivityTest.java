/*
 * Tests the TV login flow. A device login lands either on the account screen, for a phone-bound
 * device, or on the guest screen. The ways out are entering the game, guest login, QR scan login,
 * switching account, or a failed registration. handInCallback resets the UserInfo singleton and
 * installs a recorder as the static loginCallback. open sets ANDROID_ID to choose which server
 * account answers, then waits for the expected fragment or for the activity to finish. close runs
 * the rest of the lifecycle and returns the LoginResult recorded under onLogin, which the tests
 * read only after destroy.
 */
package com.altetix.sdk.tv.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.sdk.bean.AccountHistory;
import com.altetix.sdk.bean.LoginResult;
import com.altetix.sdk.bean.UserInfo;
import com.altetix.sdk.inter.NetworkCallback;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.PrefsHelper;
import com.renrilia.gl.tv.R;
import com.renrilia.gl.tv.TestHost;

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

/** TvLoginActivity, GuestLoginFragment, LoginAccountFragment. */
@RunWith(RobolectricTestRunner.class)
public class TvLoginActivityTest {
    static final Object SERVER = TestHost.SERVER;
    /**
     * Read back by callback method name; the entry under "onLogin" is cast to LoginResult.
     */
    private final Map<String, Object> calls = new HashMap<>();
    /**
     * Kept in a field so close() and text() reach the same activity the test opened.
     */
    private ActivityController<TvLoginActivity> c;

    @Before
    public void handInCallback() {
        // Clearing the shared singleton keeps one test's logged-in user from leaking into the
        // next.
        UserInfo.getInstance().toUserInfo(new JSONObject());
        UserInfo.getInstance().setIsLogin(false);
        TvLoginActivity.loginCallback = TestHost.recorder(NetworkCallback.class, calls);
    }

    /** Opens the login on a device, and waits for its second screen (or its close). */
    private TvLoginActivity open(String deviceId, Class<? extends Fragment> screen) {
        // The device id is set before the activity starts; an empty one leads to the server's
        // "device_id is missing" failure that one test expects.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, deviceId);
        c = Robolectric.buildActivity(TvLoginActivity.class).setup();
        // The wait also ends on finishing, because a failed login closes before any second screen
        // appears.
        TestHost.waitFor("second screen", () -> screen.isInstance(
                c.get().getSupportFragmentManager().findFragmentById(R.id.content)) || c.get().isFinishing());
        return c.get();
    }

    private LoginResult close() {
        // Runs the lifecycle to destroy; every assertion on the onLogin result comes after this
        // point.
        c.pause().stop().destroy();
        return (LoginResult) calls.get("onLogin");
    }

    @Test
    public void boundPhoneSeesAccountAndReportsTokenOnlyAfterEnterGame() {
        TestHost.SERVER.bindMobileForDevice("tv-bound", "13709090901", "pw");
        TvLoginActivity a = open("tv-bound", LoginAccountFragment.class);
        assertEquals("13709090901", text(R.id.tv_account));
        assertEquals(UserInfo.getInstance().getId(), text(R.id.tv_user_id));
        // Showing the account screen alone has not fired any callback yet.
        assertTrue(calls.isEmpty());
        a.findViewById(R.id.btn_login_game).performClick();
        assertTrue(a.isFinishing());
        LoginResult result = close();
        assertTrue(result.isSuccess());
        assertEquals(PrefsHelper.getString(a, "access_token"), result.getToken());
    }

    @Test
    public void failedDeviceLoginShowsServerMessageAndCloses() {
        // With an empty device id the activity finishes during the wait, so the fragment class
        // passed here is never reached.
        TvLoginActivity a = open("", LoginAccountFragment.class);
        assertTrue(a.isFinishing());
        assertEquals("注册失败,device_id is missing", ShadowToast.getTextOfLatestToast());
        assertFalse(close().isSuccess());
    }

    @Test
    public void guestFocusPicksQrCodeAndScanLoginLogsIn() throws Exception {
        TvLoginActivity a = open("tv-guest-" + System.nanoTime(), GuestLoginFragment.class);
        assertEquals(UserInfo.getInstance().getId(), text(R.id.tv_guest_id));
        // Focus is given, then placed on the guest button, so the DPAD presses move between the
        // two buttons.
        c.windowFocusChanged(true);
        a.findViewById(R.id.btn_guest_login).requestFocus();
        // Moving right to the device-play button swaps the title and hint and shows the equipment
        // QR instead of the login QR; moving left swaps them back.
        TestHost.pressKey(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(a.findViewById(R.id.btn_equipment_play).isFocused());
        assertEquals("扫码畅玩", text(R.id.tv_code_title));
        assertEquals("请用手机扫描二维码，在手机上继续玩", text(R.id.tv_code_info));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_equipment_qr_code).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_qr_code).getVisibility());
        TestHost.pressKey(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("扫码登录", text(R.id.tv_code_title));
        assertEquals("请用手机扫描二维码登录", text(R.id.tv_code_info));
        assertEquals(View.GONE, a.findViewById(R.id.iv_equipment_qr_code).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_qr_code).getVisibility());
        TestHost.waitFor("both QR codes", () -> ((ImageView) a.findViewById(R.id.iv_qr_code)).getDrawable() != null
                && ((ImageView) a.findViewById(R.id.iv_equipment_qr_code)).getDrawable() != null);

        // The phone-side confirmation succeeds at once, but the activity only learns of it by
        // polling, which the clock advance below lets run.
        assertTrue(TestHost.scanLoginQr(a).contains("Logged in"));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS); // the next status poll
        TestHost.waitFor("scan login", () -> a.isFinishing());
        String token = PrefsHelper.getString(a, "access_token");
        assertEquals(token, close().getToken());
        // The test takes the last history entry as the newest one; it must carry the bound mobile,
        // the new token and the bound flag.
        List<AccountHistory> saved = PrefsHelper.getLoginHistory(a);
        AccountHistory last = saved.get(saved.size() - 1);
        assertEquals(UserInfo.getInstance().getMobile(), last.account);
        assertEquals(token, last.token);
        assertTrue(last.isBindMobile);
    }

    @Test
    public void guestScreenClosedBeforeItsQrCodeStartsNoPolling() throws Exception {
        TvLoginActivity a = open("tv-guest-" + System.nanoTime(), GuestLoginFragment.class);
        Fragment guest = a.getSupportFragmentManager().findFragmentById(R.id.content);
        // Taken from the fragment's private field so a late QR-code answer can be posted to it
        // after the screen is gone.
        Handler answers = TestHost.field(guest, "handler");
        TvLoginActivity.loginCallback = null; // a game that handed in none
        close();
        // Posting this reply after destroy simulates an answer that lands late; the assertion then
        // checks that handling it left no qrRefreshThread posted on the handler.
        answers.obtainMessage(MessageWhat.LOGIN_QR_CODE, 0, 0,
                "{\"data\":{\"code\":\"late\",\"login_url\":\"http://127.0.0.1/late\"}}").sendToTarget();
        ShadowLooper.idleMainLooper();
        assertFalse(answers.hasCallbacks(TestHost.field(guest, "qrRefreshThread")));
    }

    @Test
    public void guestButtonLogsInLocally() {
        TvLoginActivity a = open("tv-guest-" + System.nanoTime(), GuestLoginFragment.class);
        // Guest login finishes the activity at once, and the recorded result carries the token
        // saved in preferences.
        a.findViewById(R.id.btn_guest_login).performClick();
        assertTrue(a.isFinishing());
        LoginResult result = close();
        assertTrue(result.isSuccess());
        assertEquals(PrefsHelper.getString(a, "access_token"), result.getToken());
    }

    @Test
    public void switchAccountPickClosesLogin() {
        TestHost.SERVER.bindMobileForDevice("tv-switch", "13709090902", "pw");
        TvLoginActivity a = open("tv-switch", LoginAccountFragment.class);
        a.findViewById(R.id.btn_switch_account).performClick();
        // Robolectric does not start the requested activity, so the test builds the switch screen
        // from that intent itself and feeds its result code back.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityController<TvSwitchAccountActivity> sw = Robolectric.buildActivity(TvSwitchAccountActivity.class, asked).setup();
        TestHost.waitFor("saved account", () -> sw.get().findViewById(R.id.tv_account) != null);
        sw.get().findViewById(R.id.tv_account).performClick();
        TestHost.waitFor("switched", () -> sw.get().isFinishing());
        // Delivering the switch screen's result is what makes the login activity finish with
        // success.
        shadowOf(a).receiveResult(asked, shadowOf(sw.get()).getResultCode(), null);
        assertTrue(a.isFinishing());
        assertTrue(close().isSuccess());
    }

    private String text(int id) {
        return ((TextView) c.get().findViewById(id)).getText().toString();
    }
}
