/*
 * Drives the pad-prompt screen under Robolectric. It checks that the screen shows two images,
 * taken either from URLs passed as extras or fetched from the server by client id, that centre key
 * presses step through them, and that with no image it toasts and closes. openWithBothImages is
 * the shared entry point: it runs the activity through setup, gives the window focus, then waits
 * until both image views hold drawables, because the images arrive asynchronously.
 */
package com.altetix.sdk.tv;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.altetix.sdk.util.PrefsHelper;
import com.renrilia.gl.tv.R;
import com.renrilia.gl.tv.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** TvPadPromptActivity. */
@RunWith(RobolectricTestRunner.class)
public class TvPadPromptActivityTest {
    /**
     * Reading TestHost.SERVER while this class is statically initialized makes TestHost initialize
     * before any test method runs.
     */
    static final Object SERVER = TestHost.SERVER;
    private final Context app = RuntimeEnvironment.getApplication();

    private TvPadPromptActivity openWithBothImages(Intent intent) {
        ActivityController<TvPadPromptActivity> c = Robolectric.buildActivity(TvPadPromptActivity.class, intent).setup();
        // Window focus is given before any key press is sent to the activity.
        c.windowFocusChanged(true);
        TvPadPromptActivity a = c.get();
        TestHost.waitFor("both images", () -> ((ImageView) a.findViewById(R.id.iv_image_pad)).getDrawable() != null
                && ((ImageView) a.findViewById(R.id.iv_image_control)).getDrawable() != null);
        return a;
    }

    @Test
    public void imagesFromExtrasAndKeysHideThenClose() {
        String img = TestHost.SERVER.baseUrl() + "/img/";
        TvPadPromptActivity a = openWithBothImages(
                TvPadPromptActivity.newIntent(app, img + "pad.png", img + "control.png"));
        // The first centre press hides the pad image but keeps the control image shown and the
        // activity open; the second press finishes it.
        TestHost.pressKey(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, a.findViewById(R.id.iv_image_pad).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_image_control).getVisibility());
        assertFalse(a.isFinishing());
        TestHost.pressKey(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.isFinishing());
    }

    @Test
    public void imagesFromTheServer() {
        // The stored client id 7 becomes part of the request path the last assertion expects.
        PrefsHelper.putString(app, "client_id", "7");
        openWithBothImages(new Intent(app, TvPadPromptActivity.class).putExtra("need_get_img", true));
        assertTrue(TestHost.SERVER.requests().contains("GET /open/api/games/7/start_explain"));
    }

    @Test
    public void noImagesToastsAndCloses() {
        // A null pad URL and an empty control URL count as no images, so setup alone shows the
        // toast and finishes the activity.
        TvPadPromptActivity a = Robolectric.buildActivity(TvPadPromptActivity.class,
                TvPadPromptActivity.newIntent(app, null, "")).setup().get();
        assertEquals("没有相关说明", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
