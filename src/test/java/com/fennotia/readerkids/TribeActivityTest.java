/*
 * Opens the game, asks WebViewHelper to show the tribe page, and builds the TribeActivity it
 * starts. The page's WebView sits in the tribe layout and is registered with WebViewHelper under
 * its url tag. The back button appears only after a finished page can go back. Close finishes the
 * activity, sends game message 10035, returns WebViewHelper to the game activity and clears the
 * static instance.
 */
package com.fennotia.readerkids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.renrilia.gl.tv.R;
import com.renrilia.gl.tv.TestHost;
import com.tencent.smtt.sdk.WebView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The tribe page over the game, its back and close buttons. */
@RunWith(RobolectricTestRunner.class)
public class TribeActivityTest {
    /**
     * Sends a down and an up event 50 ms apart at the same point and then idles the main looper,
     * so each button sees a real tap and any work it posts runs before the asserts.
     */
    static void touch(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tribePageOpensOverTheGameAndItsButtonsAct() {
        AppActivity app = TestHost.openGame();
        WebViewHelper.showTribe();
        Intent open = shadowOf(app).getNextStartedActivity();
        TribeActivity tribe = Robolectric.buildActivity(TribeActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = TribeActivity.getWebView();
        assertSame(tribe.findViewById(R.id.tribe_layout), web.getParent());
        assertSame(web, WebViewHelper.getWebViewByUrlTag((String) web.getTag()));
        // The shadow is reached through getView, the platform WebView inside the wrapper.
        ShadowWebView browser = shadowOf((android.webkit.WebView) web.getView());
        assertTrue(browser.getLastLoadedUrl().startsWith("http://buluo.qq.com/"));
        View back = tribe.findViewById(R.id.btn_back);
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(View.VISIBLE, tribe.findViewById(R.id.btn_close).getVisibility());

        // onPageFinished rereads whether the page can go back, so setting that first is what makes
        // the back button show.
        browser.setCanGoBack(true);
        web.getWebViewClient().onPageFinished(web, browser.getLastLoadedUrl());
        assertEquals(View.VISIBLE, back.getVisibility());
        touch(back);
        assertEquals(1, browser.getGoBackInvocations());

        touch(tribe.findViewById(R.id.btn_close));
        assertTrue(tribe.isFinishing());
        assertTrue(Cocos2dxActivity.gameMessages.contains("10035/0/0/"));
        assertSame(app, WebViewHelper._activity);
        assertNull(TribeActivity.getInstance());
    }
}
