/*
 * Robolectric tests of the CMCC and CT pay screens. Each screen is opened with its URL in an
 * Intent extra, and its web view is looked up in WebViewHelper by that same URL. The test then
 * acts as the page would: it reports a finished load, calls the object the screen put in the page,
 * or presses back. Each test starts from a fresh game activity made by TestHost.openGame, and the
 * outcome is read from whether the screen is finishing and from Cocos2dxActivity.gameMessages.
 */
package com.fennotia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.fennotia.readerkids.AppActivity;
import com.fennotia.readerkids.WebViewHelper;
import com.renrilia.gl.tv.TestHost;
import com.tencent.smtt.sdk.WebView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/** The CMCC and CT pay pages, closed by the page's script or by the back key. */
@RunWith(RobolectricTestRunner.class)
public class PayPagesTest {
    private AppActivity app;

    /**
     * TestHost.openGame also clears gameMessages and WebViewHelper's static web views, so nothing
     * an earlier test left behind can satisfy these asserts.
     */
    @Before
    public void openGame() {
        app = TestHost.openGame();
    }

    /**
     * setup() takes the screen through create, start and resume; idling the main looper afterwards
     * lets work posted during startup run before the test reads the web view.
     */
    private <T extends Activity> T open(Class<T> page, String extra, String url) {
        T activity = Robolectric.buildActivity(page, new Intent(app, page).putExtra(extra, url)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The shadow is reached through the android.webkit.WebView that getView returns; it records
     * loaded URLs, added JavaScript interfaces and goBack calls.
     */
    static ShadowWebView browser(WebView page) {
        return shadowOf((android.webkit.WebView) page.getView());
    }

    /**
     * What the page's script does: calls the object the app put in the page, through only what a
     * WebView exposes to a page (a public method marked @JavascriptInterface).
     */
    static void script(WebView page, String name, String call) throws Exception {
        Object js = browser(page).getJavascriptInterface(name);
        Method method = js.getClass().getMethod(call);
        assertTrue(call + " is hidden from the page", method.isAnnotationPresent(JavascriptInterface.class));
        // The page object's class may not be public, and invoking even a public method of such a
        // class from another package throws IllegalAccessException.
        method.setAccessible(true);
        method.invoke(js);
    }

    /**
     * Down then up, as a real press; the idle lets a finish or message the screen posted run
     * before the asserts.
     */
    static void back(Activity page) {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cmccPageReportsThePaymentWhenItsScriptCloses() throws Exception {
        String url = "http://127.0.0.1/10086.cn/monthlyOrder.jsp";
        PayForCMCCActivity pay = open(PayForCMCCActivity.class, "url", url);
        WebView web = WebViewHelper.getWebViewByUrlTag(url);
        assertEquals(url, browser(web).getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(web, "http://127.0.0.1/10086.cn/orderSuccess.jsp");
        // Robolectric runs no script, so the injected javascript: call only shows up as the last
        // loaded URL; the next line makes that call itself.
        assertTrue(browser(web).getLastLoadedUrl().contains("window.payForCMCC.success()"));
        script(web, "payForCMCC", "success");
        assertTrue(pay.isFinishing());
        assertTrue(Cocos2dxActivity.gameMessages.contains("20000/1/-1/"));
        assertSame(app, WebViewHelper._activity);

        // gameMessages still holds the success message, so the back path is told apart by its own
        // code 2.
        PayForCMCCActivity again = open(PayForCMCCActivity.class, "url", url);
        back(again);
        assertTrue(again.isFinishing());
        assertTrue(Cocos2dxActivity.gameMessages.contains("20000/2/-1/"));
    }

    @Test
    public void ctPageClosesOnCancelAndOnBackWithoutHistory() throws Exception {
        String url = "http://127.0.0.1/ct/H5Pay";
        PayForCTActivity pay = open(PayForCTActivity.class, "payUrl", url);
        WebView web = WebViewHelper.getWebViewByUrlTag(url);
        assertEquals(url, browser(web).getLastLoadedUrl());
        script(web, "payForCT", "cancel");
        assertTrue(pay.isFinishing());
        assertEquals("20000/2/-1/", Cocos2dxActivity.gameMessages.get(Cocos2dxActivity.gameMessages.size() - 1));

        // Cleared so the final contains check can only be met by the back key's message.
        Cocos2dxActivity.gameMessages.clear();
        PayForCTActivity again = open(PayForCTActivity.class, "payUrl", url);
        web = WebViewHelper.getWebViewByUrlTag(url);
        // With history, back must go back in the page instead of closing the screen.
        browser(web).setCanGoBack(true);
        back(again);
        assertFalse(again.isFinishing());
        assertEquals(1, browser(web).getGoBackInvocations());
        browser(web).setCanGoBack(false);
        back(again);
        assertTrue(again.isFinishing());
        assertTrue(Cocos2dxActivity.gameMessages.contains("20000/2/-1/"));
    }
}
