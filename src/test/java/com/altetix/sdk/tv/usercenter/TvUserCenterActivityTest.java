/*
 * Drives the TV user center screen through Robolectric for a bound account, a guest and a logout,
 * checking which buttons show, the QR dialogs it opens and what each flow hands to the SDK
 * callback. Each test fills the shared UserInfo singleton and the stored access token through
 * open, builds the activity, and waits until its download QR image has loaded. Callback arguments
 * land in the calls map keyed by method name, so the assertions read back the LoginResult or
 * CallBackResult a flow reported. Dialog lookups first flush pending fragment transactions,
 * because a click only queues the dialog fragment.
 */
package com.altetix.sdk.tv.usercenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.sdk.api.ApiCalls;
import com.altetix.sdk.bean.CallBackResult;
import com.altetix.sdk.bean.LoginResult;
import com.altetix.sdk.bean.UserInfo;
import com.altetix.sdk.inter.SdkCallback;
import com.altetix.sdk.tv.login.TvSwitchAccountActivity;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.PrefsHelper;
import com.renrilia.gl.tv.R;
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
import org.robolectric.shadows.ShadowLooper;

/** TvUserCenterActivity. */
@RunWith(RobolectricTestRunner.class)
public class TvUserCenterActivityTest {
    /**
     * The same object as TestHost.SERVER; the scan-bind test holds its monitor to keep the
     * server's user-info reply waiting.
     */
    static final Object SERVER = TestHost.SERVER;
    /**
     * The recorder stores what the callback receives here, keyed by method name, as the lookups of
     * onLoginResult, onLogout and onLogoutResult show.
     */
    private final Map<String, Object> calls = new HashMap<>();
    private TvUserCenterActivity a;

    /**
     * The activity reports through a static callback, so it is pointed at this test's fresh calls
     * map before any activity is built, and the download URL values are stored before the screen
     * reads them.
     */
    @Before
    public void handInCallback() {
        TvUserCenterActivity.callback = TestHost.recorder(SdkCallback.class, calls);
        ApiCalls.saveDownloadUrl(RuntimeEnvironment.getApplication(), "7", "3");
    }

    /**
     * The user JSON decides the layout: a mobile gives the account view, and only a device_id
     * gives the guest view. The token stored here is the one the switch-account result later
     * reports. Waiting for the QR drawable keeps the asynchronous image load from racing the
     * assertions.
     */
    private void open(String user) throws Exception {
        UserInfo.getInstance().toUserInfo(new JSONObject(user));
        UserInfo.getInstance().setIsLogin(true);
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "access_token", "at-game");
        a = Robolectric.buildActivity(TvUserCenterActivity.class).setup().get();
        TestHost.waitFor("download QR", () -> ((ImageView) a.findViewById(R.id.iv_qr_code)).getDrawable() != null);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * A click adds the dialog fragment by transaction, so pending transactions are executed before
     * the tag lookup, or findFragmentByTag would return null. It returns only after the dialog's
     * own QR image has loaded.
     */
    private Dialog dialog(String tag) {
        a.getSupportFragmentManager().executePendingTransactions();
        Dialog d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        TestHost.waitFor("dialog QR", () -> ((ImageView) d.findViewById(R.id.iv_qr_code)).getDrawable() != null);
        return d;
    }

    /**
     * An account with a mobile shows that mobile as its name and its id beside the account label.
     * It hides the bind button and the first gift button, and offers gift2 and switch account.
     */
    @Test
    public void accountViewGiftQrAndSwitchAccountResult() throws Exception {
        open("{\"id\":\"42\",\"mobile\":\"13800004242\",\"open_id\":\"op42\"}");
        assertEquals("13800004242", text(R.id.tv_account));
        assertEquals("账号ID：", text(R.id.tv_id_colon));
        assertEquals("42", text(R.id.tv_account_id));
        assertEquals(View.GONE, shown(R.id.btn_scan_bind));
        assertEquals(View.GONE, shown(R.id.btn_game_gift));
        assertEquals(View.VISIBLE, shown(R.id.btn_game_gift2));
        assertEquals(View.VISIBLE, shown(R.id.btn_switch_account));

        // The gift dialog uses the qrcode_dialog tag and keeps its second title hidden; back
        // closes it before the switch step.
        a.findViewById(R.id.btn_game_gift2).performClick();
        Dialog gift = dialog("qrcode_dialog");
        assertEquals("扫码领取礼包", ((TextView) gift.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, gift.findViewById(R.id.tv_second_title).getVisibility());
        gift.findViewById(R.id.btn_back).performClick();

        // Switching starts TvSwitchAccountActivity for a result. Answering RESULT_OK with no data
        // makes the center report a successful login built from the stored open_id and token, and
        // then finish.
        a.findViewById(R.id.btn_switch_account).performClick();
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TvSwitchAccountActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, null);
        LoginResult result = (LoginResult) calls.get("onLoginResult");
        assertTrue(result.isSuccess());
        assertEquals("op42", result.getOpen_id());
        assertEquals("at-game", result.getToken());
        assertTrue(a.isFinishing());
    }

    /**
     * A user with only a device_id is a guest: bind and the first gift button show, while switch
     * account and gift2 are hidden.
     */
    @Test
    public void guestViewScanBindLogsIn() throws Exception {
        open("{\"id\":\"43\",\"device_id\":\"dev43\"}");
        assertEquals("游客", text(R.id.tv_account));
        assertEquals("游客ID：", text(R.id.tv_id_colon));
        assertEquals(View.VISIBLE, shown(R.id.btn_scan_bind));
        assertEquals(View.VISIBLE, shown(R.id.btn_game_gift));
        assertEquals(View.GONE, shown(R.id.btn_game_gift2));
        assertEquals(View.GONE, shown(R.id.btn_switch_account));

        a.findViewById(R.id.btn_scan_bind).performClick();
        Dialog bind = dialog("scan_login_dialog");
        assertEquals("扫码登录，绑定账号", ((TextView) bind.findViewById(R.id.tv_title)).getText().toString());
        // scanLoginQr approves the shown code the way a scanning phone would; the dialog learns of
        // it only through its timed status polling.
        TestHost.scanLoginQr(a);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS); // the next status poll
        TestHost.waitFor("bound", () -> a.isFinishing());
        LoginResult result = (LoginResult) calls.get("onLoginResult");
        assertTrue(result.isSuccess());
        // The reported token must match whatever token the bind left in prefs, and the singleton
        // must now mark the phone as bound.
        assertEquals(PrefsHelper.getString(a, "access_token"), result.getToken());
        assertTrue(UserInfo.getInstance().is_bind_phone());
    }

    /**
     * Reads the dialog's private handler and refreshThread by reflection to show a poll is
     * scheduled, then delivers a token answer as a QR_CODE_LOGIN_STATUS message. Holding the
     * server lock keeps the follow-up user-info request pending, so the check shows that polling
     * stops when the token arrives, not when login completes.
     */
    @Test
    public void scanBindStopsPollingOnceATokenArrives() throws Exception {
        open("{\"id\":\"45\",\"device_id\":\"dev45\"}");
        a.findViewById(R.id.btn_scan_bind).performClick();
        dialog("scan_login_dialog");
        Object bind = a.getSupportFragmentManager().findFragmentByTag("scan_login_dialog");
        Handler answers = TestHost.field(bind, "handler");
        Runnable poll = TestHost.field(bind, "refreshThread");
        assertTrue(answers.hasCallbacks(poll));
        // A token response for a device grant, used as the payload of the status message.
        String scanned = TestHost.post("/passport/api/oauth2/token", "grant_type=device&device_id=scan45");
        synchronized (TestHost.SERVER) { // the user info waits, as on a slow network
            answers.obtainMessage(MessageWhat.QR_CODE_LOGIN_STATUS, 0, 0, scanned).sendToTarget();
            ShadowLooper.idleMainLooper();
            assertFalse(answers.hasCallbacks(poll));
        }
        // Leaving the synchronized block releases the server, so the pending login can complete
        // and close the screen.
        TestHost.waitFor("bound", () -> a.isFinishing());
    }

    /**
     * Logout finishes the screen, clears the login flag and the id on the singleton, and reports
     * both onLogout and a successful onLogoutResult carrying its message.
     */
    @Test
    public void logoutClearsUserAndReportsIt() throws Exception {
        open("{\"id\":\"44\",\"mobile\":\"13800004444\"}");
        a.findViewById(R.id.btn_logout).performClick();
        assertTrue(a.isFinishing());
        assertFalse(UserInfo.getInstance().isLogin());
        assertNull(UserInfo.getInstance().getId());
        assertTrue(calls.containsKey("onLogout"));
        CallBackResult result = (CallBackResult) calls.get("onLogoutResult");
        assertTrue(result.isSuccess());
        assertEquals("注销成功", result.getMsg());
    }
}
