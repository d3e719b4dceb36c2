package com.renrilia.gl.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.altetix.sdk.tv.TvPadPromptActivity;
import com.evlelor.main.screen.ActSplashScreen;
import com.fennotia.readerkids.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void coldStartOpensAppActivityWithToken() {
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("token", "tk1");
        ActSplashScreen splash = Robolectric.buildActivity(ActSplashScreen.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tk1", next.getStringExtra("token"));
        AppActivity app = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        assertSame(app, AppActivity.instance);
    }
}
