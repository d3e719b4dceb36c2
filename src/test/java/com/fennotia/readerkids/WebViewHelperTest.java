/*
 * Exercises WebViewHelper's static calls from the game against a running AppActivity. These cover
 * pages from the web, app storage and assets; the offline error page; visibility, script calls,
 * back, reload and close; page events and intercepted url schemes; parents' control; and the file
 * chooser. Messages bound for the game are read from Cocos2dxActivity.gameMessages as
 * code/arg/arg/text strings. Helper calls are followed by idling the main looper before views are
 * checked.
 */
package com.fennotia.readerkids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.smtt.sdk.WebView;

import com.renrilia.gl.tv.TestHost;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game's WebViewHelper calls, with the page events a browser sends. */
@RunWith(RobolectricTestRunner.class)
public class WebViewHelperTest {
    private static final String HTTP = "http://127.0.0.1/book.html";
    private AppActivity app;

    @Before
    public void openGame() {
        app = TestHost.openGame();
    }

    /**
     * Builds the showWebView argument, the url with zero margins, and adds jumpUrl only when jump
     * is given.
     */
    static String json(String url, String jump) {
        return "{\"url\":\"" + url + "\",\"left\":0,\"right\":0,\"top\":0,\"bottom\":0"
                + (jump == null ? "" : ",\"jumpUrl\":\"" + jump + "\"") + "}";
    }

    /**
     * Shows the page, runs the posted work, and returns the view registered under the url, which
     * is null when none was made, as when offline.
     */
    static WebView show(String url, String jump) {
        WebViewHelper.showWebView(json(url, jump));
        shadowOf(Looper.getMainLooper()).idle();
        return WebViewHelper.getWebViewByUrlTag(url);
    }

    /**
     * Shadows the platform WebView inside the wrapper.
     */
    static ShadowWebView browser(WebView page) {
        return shadowOf((android.webkit.WebView) page.getView());
    }

    private List<String> messages() {
        return Cocos2dxActivity.gameMessages;
    }

    /**
     * An http url loads as given. page.html, written into storageRootPath first, loads as a file
     * url there, and res/html/quiz.html loads from the assets.
     */
    @Test
    public void showsWebStorageAndAssetPagesInTheGame() throws Exception {
        WebView web = show(HTTP, null);
        assertEquals(HTTP, browser(web).getLastLoadedUrl());
        assertSame(web, app.findViewById(WebViewHelper.WEBVIEW_ID));
        assertTrue(web.getSettings().getJavaScriptEnabled());

        try (FileWriter out = new FileWriter(AppActivity.storageRootPath + "page.html")) {
            out.write("<p>stored</p>");
        }
        assertEquals("file:///" + AppActivity.storageRootPath + "page.html",
                browser(show("page.html", null)).getLastLoadedUrl());
        assertEquals("file:///android_asset/res/html/quiz.html",
                browser(show("res/html/quiz.html", null)).getLastLoadedUrl());

        WebViewHelper.hideWebView(HTTP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, web.getVisibility());
        // Showing a hidden url again returns the same view and makes it visible, so three urls
        // leave three registered views.
        assertSame(web, show(HTTP, null));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(3, WebViewHelper.webViewList.size());
    }

    /**
     * With no active network, getCurrentNetworkType is -1, and showWebView makes no view but shows
     * the error page with its reload image. A click while still offline makes nothing; once wifi
     * is connected, the click opens the page and clears linear.
     */
    @Test
    public void offlineShowsTheErrorPageWhoseClickReopensThePageOnline() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(null);
        assertEquals(-1, AppActivity.getCurrentNetworkType());
        assertNull(show(HTTP, null));
        assertTrue(WebViewHelper.isErrorPageVisible());
        assertNotNull(((BitmapDrawable) WebViewHelper.imgReload.getDrawable()).getBitmap());

        WebViewHelper.imgReload.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(WebViewHelper.getWebViewByUrlTag(HTTP));

        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WebViewHelper.imgReload.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = WebViewHelper.getWebViewByUrlTag(HTTP);
        assertEquals(HTTP, browser(web).getLastLoadedUrl());
        assertNull(WebViewHelper.linear);

        // a load error puts the error page over the view; its click reloads the view
        web.getWebViewClient().onReceivedError(web, -2, "host lookup", HTTP);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages().contains("10023/0/0/" + HTTP));
        assertEquals(View.GONE, web.getVisibility());
        WebViewHelper.imgReload.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(1, browser(web).getReloadInvocations());
    }

    /**
     * setWebViewVisible undoes hideWebView as far as isShowWebView is concerned. callWebViewJsFunc
     * loads the javascript url directly, goBack acts once the shadow says the page can go back,
     * and reloadWebView without a url acts on the shown view.
     */
    @Test
    public void gameControlsThePage() {
        WebView web = show(HTTP, null);
        WebViewHelper.hideWebView(HTTP);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WebViewHelper.isShowWebView());
        WebViewHelper.setWebViewVisible(HTTP, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WebViewHelper.isShowWebView());

        WebViewHelper.callWebViewJsFunc("javascript:nextPage()", HTTP);
        assertEquals("javascript:nextPage()", browser(web).getLastLoadedUrl());
        browser(web).setCanGoBack(true);
        WebViewHelper.goBackWebView(HTTP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, browser(web).getGoBackInvocations());
        WebViewHelper.reloadWebView();
        assertEquals(1, browser(web).getReloadInvocations());

        // The shadow is kept before closing, because the helper drops the view. Close hides the
        // keyboard, destroys the view, and removes it from both the layout and the registry.
        ShadowWebView browser = browser(web);
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(web, 0);
        WebViewHelper.closeWebView(HTTP);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertNull(WebViewHelper.getWebViewByUrlTag(HTTP));
        assertTrue(browser.wasDestroyCalled());
        assertNull(app.findViewById(WebViewHelper.WEBVIEW_ID));
        assertFalse(WebViewHelper.isShowWebView());
    }

    @Test
    public void pageEventsAndLinksReachTheGame() {
        WebView web = show(HTTP, "http://127.0.0.1/jump.html");
        web.getWebViewClient().onPageStarted(web, HTTP, null);
        web.getWebViewClient().onPageFinished(web, HTTP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // messages() is the whole list, so this equality also shows that showing and loading the
        // page sent nothing else, in exactly this order.
        assertEquals(Arrays.asList("10013/0/0/" + HTTP, "10014/0/0/" + HTTP, "10014/0/0/" + HTTP,
                "10012/0/0/" + HTTP), messages());

        // Each answer-sheet prefix is consumed and sent as 10055 with its array index as the
        // second argument; for example, stoptimeurl:q1 gives 10055/0/2/stoptimeurl:q1.
        String[] answers = {"answermoduleurl:", "cancelanswerurl:", "stoptimeurl:", "aginanswersheeturl:",
                "answershareurl:", "checkanwererror:", "stopanwererror:", "answersheetstart:"};
        for (int i = 0; i < answers.length; i++) {
            assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, answers[i] + "q1"));
            assertTrue(messages().contains("10055/0/" + i + "/" + answers[i] + "q1"));
        }
        // bookurl: links go to the game as 10011 and hide the page.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "bookurl:12"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages().contains("10011/0/0/bookurl:12"));
        assertEquals(View.GONE, web.getVisibility());
        // The jumpUrl given at show time is reported as 10024 and is still loaded in place.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/jump.html");
        assertTrue(messages().contains("10024/0/0/http://127.0.0.1/jump.html"));
        assertEquals("http://127.0.0.1/jump.html", browser(web).getLastLoadedUrl());
        // other schemes leave the app only on Smartisan OS above 2.6
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=bear"));
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowSystemProperties.override("ro.smartisan.version", "2.6.1");
        web.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=bear");
        assertEquals("market://details?id=bear", shadowOf(app).getNextStartedActivity().getDataString());

        // a reading page asks with the app's version headers and opens books by id
        String read = "http://127.0.0.1/read.html";
        // The jump value readWeb:shelf comes back as the headurl header shelf.
        WebView reader = show(read, "readWeb:shelf");
        assertEquals("kids_1.0.0.2026-12-17_android", browser(reader).getLastAdditionalHttpHeaders().get("version"));
        assertEquals("shelf", browser(reader).getLastAdditionalHttpHeaders().get("headurl"));
        // innerurl:5&bid=123 reaches the game as 10011 with bid 123 as the first argument and 5 as
        // the text, then hides the reader.
        reader.getWebViewClient().shouldOverrideUrlLoading(reader, "innerurl:5&bid=123");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages().contains("10011/123/0/5"));
        assertEquals(View.GONE, reader.getVisibility());
    }

    @Test
    public void parentsControlHoldsOutsideLinksOfLocalPages() {
        WebView local = show("res/html/quiz.html", null);
        assertFalse(WebViewHelper.needContrl(local, "http://www.exampleco.com/more"));
        assertTrue(WebViewHelper.needContrl(local, "http://127.0.0.1/shop"));
        assertTrue(messages().contains("10025/0/0/"));
        assertEquals(View.GONE, local.getVisibility());

        WebViewHelper.parentsControlListener("0");
        assertEquals(View.VISIBLE, local.getVisibility());
        assertEquals("file:///android_asset/res/html/quiz.html", browser(local).getLastLoadedUrl());
        assertTrue(WebViewHelper.needContrl(local, "http://127.0.0.1/shop"));
        WebViewHelper.parentsControlListener("1");
        assertEquals("http://127.0.0.1/shop", browser(local).getLastLoadedUrl());
        assertFalse(WebViewHelper.needContrl(local, "http://127.0.0.1/other"));
        assertFalse(WebViewHelper.needContrl(show(HTTP, null), "http://127.0.0.1/shop"));
    }

    /**
     * openFileChooser starts a chooser for a result. RESULT_OK with data hands the picked uri to
     * the callback and a cancel hands it null, so got ends as picked, then null.
     */
    @Test
    public void fileChooserGetsThePickedFileOrNull() {
        WebView web = show(HTTP, null);
        List<Uri> got = new ArrayList<Uri>();
        Uri picked = Uri.fromFile(new File(AppActivity.storageRootPath, "photo.png"));
        web.getWebChromeClient().openFileChooser(got::add, "image/*", "");
        Intent chooser = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(app).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        web.getWebChromeClient().openFileChooser(got::add, "image/*", "");
        shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(picked, null), got);
    }
}
