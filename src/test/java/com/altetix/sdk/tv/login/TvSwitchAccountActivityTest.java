/*
 * Tests the account-switch screen with two saved accounts, a guest device and a phone-bound
 * device, each holding a real token from the test server. open resets the UserInfo singleton,
 * stores the guest's token as current and both accounts as the login history, then waits for the
 * list to show two rows. The tests pick a saved row, cancel that pick from the loading dialog, or
 * log in by scanning the screen's QR code. Each checks the result code, the logged-in user and
 * which token is left in preferences.
 */
package com.altetix.sdk.tv.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.sdk.bean.AccountHistory;
import com.altetix.sdk.bean.UserInfo;
import com.altetix.sdk.util.PrefsHelper;
import com.renrilia.gl.tv.R;
import com.renrilia.gl.tv.TestHost;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** TvSwitchAccountActivity. */
@RunWith(RobolectricTestRunner.class)
public class TvSwitchAccountActivityTest {
    static final Object SERVER = TestHost.SERVER;
    /**
     * guest has no mobile, so its account is its device id; bound's account is its mobile.
     */
    private AccountHistory guest, bound;
    private TvSwitchAccountActivity a;

    /**
     * Binds the mobile first when one is given, so the device-grant token fetched next belongs to
     * the bound account; a null mobile leaves a guest entry.
     */
    private static AccountHistory saved(String device, String mobile) throws Exception {
        if (mobile != null) TestHost.SERVER.bindMobileForDevice(device, mobile, "pw");
        AccountHistory h = new AccountHistory();
        h.account = mobile != null ? mobile : device;
        h.isBindMobile = mobile != null;
        h.token = new JSONObject(TestHost.post("/passport/api/oauth2/token", "grant_type=device&device_id=" + device))
                .getJSONObject("data").getString("access_token");
        return h;
    }

    @Before
    public void open() throws Exception {
        UserInfo.getInstance().toUserInfo(new JSONObject());
        UserInfo.getInstance().setIsLogin(false);
        // Nanosecond time keeps device ids and mobiles distinct between tests that share the
        // server.
        String id = "" + System.nanoTime();
        guest = saved("tv-sw-" + id, null);
        // The mobile is "139" plus the id's last 8 digits, 11 digits in all; for example, id
        // "1234567890123" gives "13967890123".
        bound = saved("tv-sw-b" + id, "139" + id.substring(id.length() - 8));
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "access_token", guest.token);
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "tv_login_history",
                AccountHistory.toJsonListString(Arrays.asList(guest, bound)));
        a = Robolectric.buildActivity(TvSwitchAccountActivity.class).setup().get();
        // Rows are bound asynchronously, so the test waits for exactly the two saved entries.
        TestHost.waitFor("accounts listed", () -> ((RecyclerView) a.findViewById(R.id.rv_accounts)).getChildCount() == 2);
    }

    private TextView row(int i) {
        // Each row is a TextView showing one saved account, in history order.
        return (TextView) ((RecyclerView) a.findViewById(R.id.rv_accounts)).getChildAt(i);
    }

    @Test
    public void pickingSavedAccountLoadsItAndStoresItsToken() {
        assertEquals(guest.account, row(0).getText().toString());
        assertEquals(bound.account, row(1).getText().toString());
        row(1).performClick();
        TestHost.waitFor("switched", () -> a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(bound.account, UserInfo.getInstance().getAccount());
        assertTrue(UserInfo.getInstance().isLogin());
        assertEquals(bound.token, PrefsHelper.getString(a, "access_token"));
    }

    @Test
    public void backOnLoadingDialogDropsThePendingAnswer() throws Exception {
        row(1).performClick();
        // The loading dialog is added by a pending transaction, which must run before
        // findFragmentByTag can see it.
        a.getSupportFragmentManager().executePendingTransactions();
        DialogFragment loading = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("loading_dialog");
        loading.getDialog().findViewById(R.id.btn_back).performClick();
        // backPressed stays true until the pending answer arrives and is discarded, then resets;
        // after that there is no finish, no login and no token change.
        assertTrue(a.backPressed);
        TestHost.waitFor("answer dropped", () -> !a.backPressed);
        assertFalse(a.isFinishing());
        assertFalse(UserInfo.getInstance().isLogin());
        assertEquals(guest.token, PrefsHelper.getString(a, "access_token"));

        TestHost.waitFor("QR code", () -> ((ImageView) a.findViewById(R.id.iv_qr_code)).getDrawable() != null);
        TestHost.scanLoginQr(a); // the phone's account, not the dropped pick
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        TestHost.waitFor("switched", () -> a.isFinishing());
        // The token differs from both saved ones, so it came from the phone's scan and not from
        // the dropped pick.
        assertNotEquals(bound.token, PrefsHelper.getString(a, "access_token"));
        assertNotEquals(guest.token, PrefsHelper.getString(a, "access_token"));
    }

    @Test
    public void scanLoginSwitchesToThePhonesAccount() throws Exception {
        TestHost.waitFor("QR code", () -> ((ImageView) a.findViewById(R.id.iv_qr_code)).getDrawable() != null);
        TestHost.scanLoginQr(a);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS); // the next status poll
        TestHost.waitFor("switched", () -> a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // An account reached by scan login counts as phone-bound.
        assertTrue(UserInfo.getInstance().is_bind_phone());
        assertNotEquals(guest.token, PrefsHelper.getString(a, "access_token"));
    }
}
