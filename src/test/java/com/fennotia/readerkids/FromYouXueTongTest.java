/*
 * Sends the FromYouXueTong broadcast twice, before and after AppActivity exists. With no instance,
 * the receiver neither replaces AppActivity.m_intent nor moves a task. Once the app runs, it
 * stores the broadcast's intent, checked by its token extra, and brings that task to the front
 * once.
 */
package com.fennotia.readerkids;

import static org.junit.Assert.*;

import android.content.Intent;

import com.renrilia.gl.tv.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The YouXueTong broadcast brings the running app forward. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.TaskMover.class)
public class FromYouXueTongTest {
    @Test
    public void broadcastKeepsItsIntentAndBringsTheAppForwardOnlyWhenItRuns() {
        TestHost.TaskMover.movedToFront.clear();
        AppActivity.instance = null;
        // An explicit intent addressed to the receiver class; idling the main looper delivers it.
        Intent early = new Intent(RuntimeEnvironment.getApplication(), FromYouXueTong.class).putExtra("token", "t0");
        RuntimeEnvironment.getApplication().sendBroadcast(early);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNotSame(early, AppActivity.m_intent);
        assertTrue(TestHost.TaskMover.movedToFront.isEmpty());

        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        Intent later = new Intent(RuntimeEnvironment.getApplication(), FromYouXueTong.class).putExtra("token", "t1");
        RuntimeEnvironment.getApplication().sendBroadcast(later);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Compared by the extra rather than by identity, so the stored intent need not be the
        // object that was sent.
        assertEquals("t1", AppActivity.m_intent.getStringExtra("token"));
        assertEquals(java.util.Arrays.asList(app.getTaskId()), TestHost.TaskMover.movedToFront);
    }
}
