/*
 * Runs the splash activity on a cold start with no AppActivity instance, on a warm start, and
 * through its timed finish loop. TaskMover's movedToFront list collects the task ids brought
 * forward. The static AppActivity fields instance, m_intent, isBackground and isInShareMode carry
 * state between activities, so the tests reset the fields they depend on.
 */
package com.evlelor.main.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fennotia.readerkids.AppActivity;
import com.fennotia.readerkids.TSActivity;
import com.renrilia.gl.tv.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The launcher screen on a cold and a warm start, and its finish loop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.TaskMover.class)
public class ActSplashScreenTest {
    @Test
    public void coldStartOpensAppActivityWithTokenAndWarmStartBringsItForward() {
        // Static state survives between tests in one process, so both the moved list and the live
        // instance are cleared.
        TestHost.TaskMover.movedToFront.clear();
        AppActivity.instance = null;
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("token", "tk1");
        // On a cold start the splash forwards its launch token extra to a new AppActivity intent.
        ActSplashScreen splash = Robolectric.buildActivity(ActSplashScreen.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tk1", next.getStringExtra("token"));
        // Building AppActivity sets its static instance and keeps the launching intent in
        // m_intent.
        AppActivity app = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        assertSame(app, AppActivity.instance);
        assertSame(next, AppActivity.m_intent);

        // On a warm start, with an instance alive, a bare splash starts nothing and moves the
        // app's task to the front exactly once.
        ActSplashScreen plain = Robolectric.buildActivity(ActSplashScreen.class).create().get();
        assertNull(shadowOf(plain).getNextStartedActivity());
        assertEquals(java.util.Arrays.asList(app.getTaskId()), TestHost.TaskMover.movedToFront);
    }

    @Test
    public void finishLoopClosesTheSplashAndTheShareScreenWhileTheAppIsInTheBackground() {
        AppActivity.instance = null;
        AppActivity.isInShareMode = false;
        ActSplashScreen splash = Robolectric.buildActivity(ActSplashScreen.class).setup().get();
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        // Pausing sets the static isBackground flag that the finish loop depends on.
        app.pause();
        assertTrue(AppActivity.isBackground);
        TSActivity.instance = Robolectric.buildActivity(TSActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        assertNull(TSActivity.instance);

        TSActivity.instance = Robolectric.buildActivity(TSActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(TSActivity.instance);

        app.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TSActivity.instance = Robolectric.buildActivity(TSActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(TSActivity.instance);
    }
}
