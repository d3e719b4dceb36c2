/*
 * Runs the app's startup once, in order, on Robolectric's main looper: the platform server, the
 * splash screen from a launcher intent, AppActivity from whatever intent the splash screen
 * started, then the game's three steps on AppActivity (SDK init, TV login, a local web page). Each
 * step that answers later is awaited by polling with idle(), which runs due main-looper work and
 * then sleeps so other threads can post theirs. show() and print() walk each window's view tree
 * and print only visible text, images and web views.
 */
package com.renrilia.gl.tv.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.sdk.bean.CallBackResult;
import com.altetix.sdk.bean.LoginResult;
import com.altetix.sdk.inter.ICallBackListener;
import com.altetix.sdk.inter.NetworkCallback;
import com.altetix.sdk.manager.SDKManager;
import com.altetix.sdk.tv.login.TvLoginActivity;
import com.altetix.stub.PlatformServer;
import com.evlelor.main.screen.ActSplashScreen;
import com.fennotia.readerkids.AppActivity;
import com.fennotia.readerkids.WebViewHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start, run under Robolectric as the Android host (see README): the stand-in server,
 * ActSplashScreen opened as the launcher opens it, then AppActivity, and a few lines standing in
 * for the Cocos2d-x game. It prints what each screen shows and each message that reached the game.
 * Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Held in a static so the server started at the beginning of start() is the same one stopped
     * at its end.
     */
    private static PlatformServer server;

    @Test
    public void start() throws Exception {
        server = PlatformServer.startAndConfigure();
        // The host's device id, which a real device has and Robolectric leaves unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "example-tv-0001");

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume; the splash screen's startActivity call is only
        // recorded, so the next statement builds AppActivity from that recorded intent.
        ActSplashScreen splash = Robolectric.buildActivity(ActSplashScreen.class, launcher).setup().get();
        show("ActSplashScreen", splash);
        AppActivity app = Robolectric.buildActivity(AppActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        show("AppActivity", app);

        // The game: init the SDK on its window, open the TV login screen, show a local page.
        final CallBackResult[] init = new CallBackResult[1];
        SDKManager.getInstance().init(app, true, new ICallBackListener() {
            public void onBack(CallBackResult result) {
                init[0] = result;
            }
        });
        // waitFor gives up silently after 500 rounds of about 20 ms; if init never answered,
        // init[0] is still null and the next line throws NullPointerException.
        waitFor(init);
        System.out.println("[game] SDK init: success=" + init[0].isSuccess() + " " + init[0].getMsg());

        // Set before the login screen is built, so its login answer reaches LoginCallback.
        TvLoginActivity.loginCallback = new LoginCallback();
        app.startActivity(new Intent(app, TvLoginActivity.class));
        // Robolectric only records the startActivity call above; the login screen is created here
        // from that recorded intent.
        ActivityController<TvLoginActivity> loginScreen = Robolectric.buildActivity(TvLoginActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        TvLoginActivity login = loginScreen.get();
        // Polls at most 100 rounds (about 2 s) until showsText finds visible text that is not on a
        // button, then prints whatever the screen has by then.
        for (int i = 0; i < 100 && !showsText(login.getWindow().getDecorView()); i++) {
            idle();
        }
        show("TvLoginActivity", login);
        loginScreen.pause().stop().destroy();

        // storageRootPath ends with a separator, so the page sits directly in the app's root;
        // mkdirs creates that folder if it does not exist yet.
        File page = new File(AppActivity.storageRootPath + "index.html");
        page.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(page);
        writer.write("<html><body>Story time</body></html>");
        writer.close();
        // The JSON names the page relatively and with zero margins; the idle() after it gives
        // posted main-looper work a chance to run before the window is printed.
        WebViewHelper.showWebView("{\"url\":\"index.html\",\"left\":0,\"right\":0,\"top\":0,\"bottom\":0}");
        idle();
        show("AppActivity with a web view", app);

        System.out.println("Messages that reached the game: " + Cocos2dxActivity.gameMessages);
        server.stop();
    }

    private static class LoginCallback implements NetworkCallback {
        public void onLogin(LoginResult result) {
            System.out.println("[game] login callback: success=" + result.isSuccess()
                    + " user=" + result.getUser_name() + " token=" + result.getToken());
        }

        public void onCallBack(CallBackResult result) {
        }

        public void onError() {
        }

        public void onLoginError(LoginResult result) {
        }

        public void onQueryPayStatus() {
        }
    }

    /**
     * Polls up to 500 times, about 10 s, and returns as soon as slot[0] is set; it never fails, so
     * a caller sees a timeout only as a null slot.
     */
    private static void waitFor(Object[] slot) throws InterruptedException {
        for (int i = 0; i < 500 && slot[0] == null; i++) {
            idle();
        }
    }

    /**
     * Runs the main looper's due tasks, then sleeps 20 ms so other threads can post more before
     * the next round.
     */
    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(20);
    }

    /**
     * Depth-first: an invisible view hides its whole subtree, and Buttons are excluded although
     * they are TextViews, so a screen showing only buttons does not count.
     */
    private static boolean showsText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && !(view instanceof android.widget.Button)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void show(String screen, Activity activity) {
        System.out.println("== " + screen + " shows:");
        if (!print(activity.getWindow().getDecorView(), "  ")) {
            System.out.println("  nothing of its own");
        }
    }

    /**
     * Returns whether this view or any visible descendant printed a line; all children share one
     * indent, so the output is flat.
     */
    private static boolean print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        boolean printed = true;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "ImageView with an image");
        } else if (view instanceof android.webkit.WebView || view instanceof com.tencent.smtt.sdk.WebView) {
            String url = view instanceof android.webkit.WebView ? ((android.webkit.WebView) view).getUrl()
                    : ((com.tencent.smtt.sdk.WebView) view).getUrl();
            System.out.println(indent + "WebView " + url);
        } else {
            printed = false;
        }
        // Children of a Tencent WebView are not walked; its URL line stands for the whole view.
        if (view instanceof ViewGroup && !(view instanceof com.tencent.smtt.sdk.WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // |= does not short-circuit, so every child is printed, and a child that prints
                // nothing cannot clear an earlier true.
                printed |= print(group.getChildAt(i), indent);
            }
        }
        return printed;
    }
}
