/*
 * One test drives ShareSDKUtils as the game would: it configures platforms, shares the same
 * content to each, checks what each platform's screen or WeChat request received, then checks a
 * toast. AppActivity is set up first so the app's main window exists during the shares.
 */
package cn.selraRa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fennotia.readerkids.AppActivity;
import com.fennotia.readerkids.TSActivity;
import com.fennotia.readerkids.WBShareActivity;
import com.fennotia.sdk.TSManager;
import com.fennotia.sdk.WXManager;
import com.renrilia.gl.tv.TestHost;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The game's ShareSDK bridge: platform settings, shares to each platform, toasts. */
@RunWith(RobolectricTestRunner.class)
public class ShareSDKUtilsTest {
    /**
     * Share content in the JSON form the game sends; only the image address varies.
     */
    private static String content(String image) {
        return "{\"url\":\"http://127.0.0.1/book/7\",\"title\":\"Little Bear\",\"content\":\"A story\",\"image\":\""
                + image + "\",\"type\":\"0\"}";
    }

    @Test
    public void gameSharesThroughEachPlatform() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        Application context = RuntimeEnvironment.getApplication();
        ShareSDKUtils.prepare();
        // As the asserts bear out, id 1 fills WBShareActivity's app key and redirect address and
        // id 24 gives TSManager a Tencent instance.
        ShareSDKUtils.setPlatformConfig(1, "{\"AppKey\":\"wb42\",\"RedirectUrl\":\"http://127.0.0.1/wb\"}");
        ShareSDKUtils.setPlatformConfig(24, "{\"AppId\":\"1105\"}");
        ShareSDKUtils.setPlatformConfig(98, "{\"AppId\":\"wx0123\"}");
        assertEquals("wb42", WBShareActivity.AppKey);
        assertEquals("http://127.0.0.1/wb", WBShareActivity.REDIRECT_URL);
        assertNotNull(TSManager.getInstance().mTencent);
        // Collects every WeChat request sent through WXManager's wxApi; the list grows as shares
        // reach it.
        final List<BaseReq> sent = TestHost.catchWeChatRequests(WXManager.class, "wxApi");

        String image = TestHost.SERVER.baseUrl() + "/img/cover.png";
        ShareSDKUtils.share(1, content(image), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WBShareActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        assertEquals("A story", WBShareActivity.message);
        assertEquals(image, WBShareActivity.imageUrl);

        // 6 and 24 both open TSActivity; only 6 sets QQZone, so 6 shares to Qzone and 24 to QQ.
        for (int qq : new int[] {6, 24}) {
            ShareSDKUtils.share(qq, content(image), false);
            shadowOf(Looper.getMainLooper()).idle();
            Intent open = shadowOf(context).getNextStartedActivity();
            assertEquals(TSActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(qq == 6, TSManager.getInstance().QQZone);
            assertEquals("Little Bear", TSManager.getInstance().title);
        }

        ShareSDKUtils.share(22, content(image), false);
        // The WeChat shares are awaited by polling rather than one idle; 22 sends to the chat
        // scene and 23 to the timeline, in that order.
        TestHost.waitFor("chat share", () -> sent.size() == 1);
        ShareSDKUtils.share(23, content(image), false);
        TestHost.waitFor("timeline share", () -> sent.size() == 2);
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) sent.get(0)).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sent.get(1)).scene);
        // The WeChat message title carries the content's text, not its title.
        assertEquals("A story", ((SendMessageToWX.Req) sent.get(1)).message.title);

        // toast() shows its text as a plain Android toast.
        ShareSDKUtils.toast("Shared!");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Shared!", ShadowToast.getTextOfLatestToast());
    }
}
