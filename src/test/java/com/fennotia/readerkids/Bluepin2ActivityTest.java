/*
 * Opens AppActivity so the blue-pin screen has a game to report to, seeds bluePinDuratio at 5, and
 * keeps the landscape, screen-on blue screen up for just over a second. Pausing adds the whole
 * seconds shown, so the total lies between 6 and 5 plus the elapsed seconds. Destroying the screen
 * sends game message 10043 with a null payload.
 */
package com.fennotia.readerkids;

import static org.junit.Assert.*;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The blue-pin screen counts the seconds it was shown and tells the game when it closes. */
@RunWith(RobolectricTestRunner.class)
public class Bluepin2ActivityTest {
    @Test
    public void blueScreenAddsItsShownSecondsAndTellsTheGameOnClose() throws Exception {
        Cocos2dxActivity.gameMessages.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity.bluePinDuratio = 5;
        long opened = System.currentTimeMillis();
        ActivityController<bluepin2Activity> blue = Robolectric.buildActivity(bluepin2Activity.class).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, blue.get().getRequestedOrientation());
        assertTrue((blue.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Sleeping 1100 ms makes at least one whole second pass before pause, which gives the
        // lower bound 5 + 1 = 6.
        Thread.sleep(1100);
        blue.pause();
        long shownAtMost = (System.currentTimeMillis() - opened) / 1000;
        assertTrue(AppActivity.bluePinDuratio >= 6 && AppActivity.bluePinDuratio <= 5 + shownAtMost);
        blue.stop().destroy();
        assertTrue(Cocos2dxActivity.gameMessages.contains("10043/0/0/null"));
    }
}
