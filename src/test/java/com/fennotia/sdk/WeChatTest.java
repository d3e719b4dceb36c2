/*
 * Robolectric tests of WeChat login, the QR-code login listener and page sharing. WeChat's side
 * comes in two halves. TestHost.catchWeChatRequests puts a recording api into the app's static
 * field, so requests are kept instead of sent. answer() pushes a response through the SDK's
 * message channel into a freshly built WXEntryActivity. Results are read from
 * Cocos2dxActivity.gameMessages, which is emptied before each test so that whole-list comparisons
 * hold.
 */
package com.fennotia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.fennotia.readerkids.AppActivity;
import com.renrilia.gl.tv.R;
import com.renrilia.gl.tv.TestHost;
import com.renrilia.gl.tv.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** WeChat login and share, with WeChat's answers coming in through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private AppActivity app;

    @Before
    public void openGame() {
        Cocos2dxActivity.gameMessages.clear();
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** WeChat answers through its SDK's message channel, which opens the app's WXEntryActivity. */
    static void answer(BaseResp resp) {
        Application context = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Addressed to this app's own package, so the Intent the channel starts targets this app
        // and Robolectric records it.
        args.targetPkgName = context.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(context, args));
        // Robolectric only records started activities, so the entry screen is built from the
        // recorded Intent here; it must finish after handling the answer.
        Intent entry = shadowOf(context).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, entry).setup().get().isFinishing());
    }

    static SendAuth.Resp login(int errCode, String state, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.state = state;
        resp.code = code;
        return resp;
    }

    /**
     * Throws IndexOutOfBoundsException when no message has arrived.
     */
    private String last() {
        return Cocos2dxActivity.gameMessages.get(Cocos2dxActivity.gameMessages.size() - 1);
    }

    @Test
    public void loginAnswerWithTheRequestsStateGivesTheGameTheCode() throws Exception {
        // Replaces WXLogin's static api, so each SendAuth.Req lands in sent, in call order.
        List<BaseReq> sent = TestHost.catchWeChatRequests(WXLogin.class, "api");
        WXLogin.login();
        WXLogin.login();
        SendAuth.Req first = (SendAuth.Req) sent.get(0), second = (SendAuth.Req) sent.get(1);
        assertEquals("snsapi_userinfo", second.scope);
        assertTrue(second.checkArgs());
        // Each login makes a fresh state, so an answer can be matched to its request.
        assertNotEquals(first.state, second.state);

        // Once the second request is out, the first one's state is stale: an ERR_OK answer with
        // code old is expected to give the same -1 failure as a denied login.
        answer(login(BaseResp.ErrCode.ERR_OK, first.state, "old"));
        assertEquals("10037/-1/12/登录失败", last());
        WXLogin.login();
        // Only the latest request's state passes; the game then gets result 0 and the code.
        answer(login(BaseResp.ErrCode.ERR_OK, ((SendAuth.Req) sent.get(2)).state, "code7"));
        assertEquals("10037/0/12/code7", last());
        // Cancel is expected to map to -5; other errors, such as the denial below, map to -1.
        answer(login(BaseResp.ErrCode.ERR_USER_CANCEL, null, null));
        assertEquals("10037/-5/12/用户取消登录", last());
        answer(login(BaseResp.ErrCode.ERR_AUTH_DENIED, null, null));
        assertEquals("10037/-1/12/登录失败", last());
        int told = Cocos2dxActivity.gameMessages.size();
        // A share's response handed to the login handler must add no message.
        WXLogin.onResp(new SendMessageToWX.Resp()); // a share's answer is not a login's
        assertEquals(told, Cocos2dxActivity.gameMessages.size());
    }

    @Test
    public void qrLoginListenerWritesTheQrImageAndReportsScanAndCode() throws Exception {
        WXLoginOAuthListener listener = WXLoginOAuthListener.getInstance();
        File qr = new File(AppActivity.storageRootPath + AppActivity.TMPPATH + "wxfetchcode");
        File fetched = new File(AppActivity.storageRootPath, "qrcode.png");
        try (FileOutputStream out = new FileOutputStream(fetched)) {
            out.write(new byte[] {1, 2, 3});
        }
        // With a file path, the listener copies that file to wxfetchcode and ignores the byte
        // array: the file holds 1,2,3, not 9.
        listener.onAuthGotQrcode(fetched.getPath(), new byte[] {9});
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(qr.toPath()));
        // Without a path, the given bytes are written instead.
        listener.onAuthGotQrcode(null, new byte[] {4, 5});
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(qr.toPath()));
        listener.onQrcodeScanned();
        listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "qrcode9");
        listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_Timeout, null);
        listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_Cancel, null);
        // Seven messages from five calls: each QR image gives 1004/0, and the scan gives 1005/1.
        // The successful finish gives two (1005/0/null, then 0/0 with the code), the timeout gives
        // 1004/1, and the cancel gives 1005/2 with its text.
        assertEquals(Arrays.asList("10037/1004/0/", "10037/1004/0/", "10037/1005/1/", "10037/1005/0/null",
                "10037/0/0/qrcode9", "10037/1004/1/", "10037/1005/2/登录已取消"), Cocos2dxActivity.gameMessages);
    }

    @Test
    public void sharedPageWithItsImageReachesWeChatAndTheAnswerTheGame() throws Exception {
        HashMap<String, Object> conf = new HashMap<String, Object>();
        conf.put("AppId", "wx0123");
        // catchWeChatRequests overwrites the api made here, so initialising must come first.
        WXManager.initWXManager(app, conf);
        final List<BaseReq> sent = TestHost.catchWeChatRequests(WXManager.class, "wxApi");
        // PlatformServer answers /img/ paths ending in .png with a 64 by 48 PNG made in code.
        String image = TestHost.SERVER.baseUrl() + "/img/cover.png";
        WXManager.shareContent("http://127.0.0.1/book/7", "Little Bear", "A story", image, "0", false);
        // Polled for up to ten seconds, with the main looper run between checks, before the test
        // fails.
        TestHost.waitFor("share request", () -> !sent.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        // The scene argument "0" with false is expected to mean a chat session.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Little Bear", req.message.title);
        assertEquals("A story", req.message.description);
        assertEquals("http://127.0.0.1/book/7", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The thumbnail must be non-empty and at most 30 * 1024 = 30720 bytes.
        assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length <= 30 * 1024);
        assertTrue(req.checkArgs());
        WXManager.shareContent("http://127.0.0.1/book/8", "Little Bear", "A story", null, "0", false);
        TestHost.waitFor("share without an image", () -> sent.size() == 2);
        // /nope matches no PlatformServer route, so it answers 404; the share still goes out
        // without a thumbnail and passes checkArgs.
        WXManager.shareContent("http://127.0.0.1/book/9", "Little Bear", "A story", TestHost.SERVER.baseUrl() + "/nope", "0", false);
        TestHost.waitFor("share whose image fails", () -> sent.size() == 3);
        assertNull(((SendMessageToWX.Req) sent.get(2)).message.thumbData);
        assertTrue(((SendMessageToWX.Req) sent.get(2)).checkArgs());
        try {
            // A page URL that is not http is expected to throw IllegalArgumentException from the
            // call itself.
            WXManager.shareContent("ftp://127.0.0.1/book/7", "Little Bear", "A story", image, "0", true);
            fail("not a web page");
        } catch (IllegalArgumentException expected) {
        }

        // ERR_OK, ERR_USER_CANCEL and ERR_SENT_FAILED are expected to give share codes 1, 3 and 2,
        // in that order. The list holds only these three, so the share calls themselves reported
        // nothing.
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED};
        for (int code : codes) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = code;
            answer(resp);
        }
        assertEquals(Arrays.asList("10005/1/1/" + app.getString(R.string.sharecode_success),
                "10005/1/3/" + app.getString(R.string.sharecode_cancel),
                "10005/1/2/" + app.getString(R.string.sharecode_fail)), Cocos2dxActivity.gameMessages);
    }
}
