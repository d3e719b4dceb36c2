/*
 * A Robolectric test of QQ sharing. TSManager is set up with an AppId on a new game activity, and
 * a share call is expected to start TSActivity. That screen, built from the started Intent, is
 * expected to finish at once, leave share mode and report a failed share.
 */
package com.fennotia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fennotia.readerkids.AppActivity;
import com.fennotia.readerkids.TSActivity;
import com.renrilia.gl.tv.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

/** QQ share through TSManager and TSActivity; the stand-in QQ answers that it is not installed. */
@RunWith(RobolectricTestRunner.class)
public class TSManagerTest {
    @Test
    public void qqShareOpensTheShareScreenWhichReportsTheAnswer() {
        // Cleared first because the end compares the whole message list.
        Cocos2dxActivity.gameMessages.clear();
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        HashMap<String, Object> conf = new HashMap<String, Object>();
        conf.put("AppId", "1105");
        TSManager qq = TSManager.getInstance();
        qq.constructionTencent(app, conf);
        assertNotNull(qq.mTencent);
        qq.shareContent("http://127.0.0.1/book/7", "Little Bear", "A story", "http://127.0.0.1/img/c.png", "0", false);
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TSActivity.class.getName(), open.getComponent().getClassName());

        TSActivity share = Robolectric.buildActivity(TSActivity.class, open).setup().get();
        assertSame(share, TSActivity.instance);
        assertTrue(share.isFinishing());
        assertFalse(AppActivity.isInShareMode);
        // Exactly one message: share result 2 with the app's sharecode_fail text.
        assertEquals(Arrays.asList("10005/1/2/" + app.getString(R.string.sharecode_fail)), Cocos2dxActivity.gameMessages);
    }
}
