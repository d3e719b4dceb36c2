package com.renrilia.gl.tv;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import com.altetix.sdk.util.PrefsHelper;
import com.altetix.stub.PlatformServer;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the tests: the game-platform server stand-in, started once with ApiUrls pointed at
 * it, and a wait that runs the main looper while the SDK's HTTP answers arrive.
 */
public final class TestHost {
    public static final PlatformServer SERVER = start();

    private TestHost() {
    }

    private static PlatformServer start() {
        try {
            return PlatformServer.startAndConfigure();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The phone's scan of the login QR code a screen last asked for: fetches the stand-in's login
     * page for the code the SDK stored, and returns the page.
     */
    public static String scanLoginQr(Context context) throws java.io.IOException {
        URL page = new URL(SERVER.baseUrl() + "/auth/qrcode/scan?code="
                + PrefsHelper.getString2(context, "qrcode_login_code"));
        try (Scanner in = new Scanner(page.openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * A remote-control key pressed and released on a screen, sent through its window as the
     * device sends it: D-pad keys move the focus there, other keys reach the focused view and
     * the activity. The window needs focus (ActivityController.windowFocusChanged(true)).
     */
    public static void pressKey(Activity activity, int keyCode) {
        android.view.ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }
}
