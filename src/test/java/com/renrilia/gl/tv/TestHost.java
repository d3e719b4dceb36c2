package com.renrilia.gl.tv;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.KeyEvent;

import com.altetix.sdk.util.PrefsHelper;
import com.altetix.stub.PlatformServer;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the tests: the game-platform server stand-in, started once with ApiUrls pointed at
 * it, a wait that runs the main looper while the SDK's HTTP answers arrive, the tasks moved to the
 * front, and WeChat's part for the requests the app hands it.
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
                + PrefsHelper.getString(context, "qrcode_login_code"));
        return read(page.openConnection());
    }

    /** Posts a form to the stand-in as another of its clients would; returns the answer. */
    public static String post(String path, String form) throws java.io.IOException {
        URLConnection c = new URL(SERVER.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return read(c);
    }

    private static String read(URLConnection c) throws java.io.IOException {
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * A callback of the given interface, as the game hands one in, that records each call under
     * its method's name: the first argument, or the name for a call without any.
     */
    public static <T> T recorder(Class<T> type, final Map<String, Object> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    calls.put(method.getName(), args == null ? method.getName() : args[0]);
                    return null;
                }));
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

    /**
     * The game's window opened afresh: no messages kept from earlier tests, and none of their web
     * views left in WebViewHelper.
     */
    public static com.fennotia.readerkids.AppActivity openGame() {
        org.cocos2dx.lib.Cocos2dxActivity.gameMessages.clear();
        com.fennotia.readerkids.WebViewHelper.webViewList = null;
        com.fennotia.readerkids.WebViewHelper.webLayout = null;
        com.fennotia.readerkids.WebViewHelper.linear = null;
        com.fennotia.readerkids.WebViewHelper.jsonWebViewContrl = null;
        return org.robolectric.Robolectric.buildActivity(com.fennotia.readerkids.AppActivity.class).setup().get();
    }

    /** A private field of a screen or the SDK, such as the handler its server answers reach. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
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

    /**
     * Robolectric leaves ActivityManager.moveTaskToFront unrecorded: with
     * {@code @Config(shadows = TestHost.TaskMover.class)} the task ids land in {@link #movedToFront}.
     */
    @Implements(ActivityManager.class)
    public static class TaskMover extends ShadowActivityManager {
        public static final List<Integer> movedToFront = Collections.synchronizedList(new ArrayList<Integer>());

        @Implementation
        protected void moveTaskToFront(int taskId, int flags) {
            movedToFront.add(taskId);
        }
    }

    /**
     * Plays WeChat: puts an api in the static field that the app keeps its WeChat api in (after the
     * app made its own), which keeps every request the app sends; nothing leaves the machine.
     */
    public static List<BaseReq> catchWeChatRequests(Class<?> owner, String field) throws Exception {
        final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());
        Field api = owner.getDeclaredField(field);
        api.setAccessible(true);
        api.set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }));
        return sent;
    }
}
