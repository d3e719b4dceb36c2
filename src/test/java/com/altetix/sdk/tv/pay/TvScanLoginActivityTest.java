/*
 * Tests the stand-alone scan login screen. Before each test, the UserInfo singleton is cleared, a
 * recorder replaces the static networkCallback, and the activity is opened and kept until its QR
 * code image loads. The tests cover a phone scan that logs in, the back button, and closing with
 * no callback handed in.
 */
package com.altetix.sdk.tv.pay;

import static org.junit.Assert.*;

import android.widget.ImageView;

import com.altetix.sdk.bean.LoginResult;
import com.altetix.sdk.bean.UserInfo;
import com.altetix.sdk.inter.NetworkCallback;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** TvScanLoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class TvScanLoginActivityTest {
    static final Object SERVER = TestHost.SERVER;
    private final Map<String, Object> calls = new HashMap<>();
    private ActivityController<TvScanLoginActivity> c;

    @Before
    public void open() {
        UserInfo.getInstance().toUserInfo(new JSONObject());
        UserInfo.getInstance().setIsLogin(false);
        // Set before the activity is built, so the activity can report to the recorder.
        TvScanLoginActivity.networkCallback = TestHost.recorder(NetworkCallback.class, calls);
        c = Robolectric.buildActivity(TvScanLoginActivity.class).setup();
        TestHost.waitFor("QR code", () -> ((ImageView) c.get().findViewById(R.id.iv_qr_code)).getDrawable() != null);
    }

    @Test
    public void phoneScanLogsInAndReportsTheToken() throws Exception {
        // After the simulated scan and the next poll, the activity finishes; the recorded
        // LoginResult carries the stored token and the current open id, and the user counts as
        // phone-bound.
        TestHost.scanLoginQr(c.get());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS); // the next status poll
        TestHost.waitFor("logged in", () -> c.get().isFinishing());
        c.pause().stop().destroy();
        LoginResult result = (LoginResult) calls.get("onLogin");
        assertTrue(result.isSuccess());
        assertEquals(PrefsHelper.getString(c.get(), "access_token"), result.getToken());
        assertEquals(UserInfo.getInstance().getOpen_id(), result.getOpen_id());
        assertTrue(UserInfo.getInstance().is_bind_phone());
    }

    @Test
    public void backReportsNoLogin() {
        // Back closes without a login, so the onLogin result recorded at destroy reports failure.
        c.get().findViewById(R.id.btn_back).performClick();
        c.pause().stop().destroy();
        assertFalse(((LoginResult) calls.get("onLogin")).isSuccess());
    }

    @Test
    public void closesWithoutAHandedInCallback() {
        TvScanLoginActivity.networkCallback = null;
        // Passes if destroy completes without throwing while no callback is set.
        c.pause().stop().destroy();
    }
}
