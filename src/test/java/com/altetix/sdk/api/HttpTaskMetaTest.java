/*
 * Checks HttpTask's three request helpers against the TestHost server by giving each request a
 * callback that records its flag and result. The test then waits for the first answer and checks
 * both. One test sends requests the server refuses and one it accepts. The other gets a fresh
 * device token, sends it on a GET and scans every captured log line for it.
 */
package com.altetix.sdk.api;

import static org.junit.Assert.*;

import com.altetix.sdk.bean.CallBackResult;
import com.altetix.sdk.inter.HttpCallback;
import com.altetix.sdk.util.LogHelper;
import com.renrilia.gl.tv.TestHost;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** HttpTask's meta handling: meta.code 200 is success (flag 0); any other code reaches the caller as a failure. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskMetaTest {
    static {
        TestHost.SERVER.baseUrl(); // before ApiUrls loads
    }

    /**
     * Runs one request and returns its result. Answers go into a thread-safe list so that a
     * callback from another thread is seen, and TestHost.waitFor polls until one arrives. Only the
     * first answer counts; its flag must match the expected one, with the label as the assertion
     * message.
     */
    private static CallBackResult call(String what, java.util.function.Consumer<HttpCallback> request, int flag) {
        final List<Object[]> got = new CopyOnWriteArrayList<>();
        request.accept((f, r) -> got.add(new Object[] {f, r}));
        TestHost.waitFor(what, () -> !got.isEmpty());
        assertEquals(what, flag, got.get(0)[0]);
        return (CallBackResult) got.get(0)[1];
    }

    @Test
    public void non200MetaReachesCallerAsFailure() {
        HashMap<String, String> none = new HashMap<>();
        // An empty parameter map makes the server answer with error text, which reaches the caller
        // as the result object.
        CallBackResult json = call("postJson", cb -> HttpTask.postJson(none, ApiUrls.payOrderUrl, cb), 1);
        assertFalse(json.isSuccess());
        assertEquals("app_order_id is missing", json.getObject());
        CallBackResult form = call("postForm", cb -> HttpTask.postForm(none, ApiUrls.ticketUrl, cb), 1);
        assertFalse(form.isSuccess());
        // A GET with null params to the status URL for an unknown order id; the error text echoes
        // that id.
        CallBackResult get = call("get", cb -> HttpTask.getWithParams(null,
                String.format(ApiUrls.payQrCodeStatusUrl, "nope"), cb), 1);
        assertFalse(get.isSuccess());
        assertEquals("no such order nope", get.getObject());

        // With both sdk_id and sdk_secret the ticket request succeeds with flag 0, and the raw
        // body carries a ticket key.
        HashMap<String, String> ticket = new HashMap<>();
        ticket.put("sdk_id", "id");
        ticket.put("sdk_secret", "secret");
        CallBackResult ok = call("postForm ok", cb -> HttpTask.postForm(ticket, ApiUrls.ticketUrl, cb), 0);
        assertTrue(ok.isSuccess());
        assertTrue(((String) ok.getObject()).contains("\"ticket\""));
    }

    @Test
    public void getSendsTheTokenInTheHeaderAndNeverLogsIt() throws Exception {
        // A nanoTime device id gives a new device, so the OAuth endpoint issues a fresh access
        // token.
        String token = new JSONObject(TestHost.post("/passport/api/oauth2/token", "grant_type=device&device_id=get-"
                + System.nanoTime())).getJSONObject("data").getString("access_token");
        // Logging is switched on so that any log output holding the token would appear in
        // ShadowLog.
        LogHelper.enabled = true;
        HashMap<String, String> params = new HashMap<>();
        // The token is passed as the Authorization entry of the params map.
        params.put("Authorization", token);
        assertTrue(call("user info", cb -> HttpTask.getWithParams(params, ApiUrls.userInfoUrl, cb), 0).isSuccess());
        // Every log line captured during the test is searched for the raw token text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(token));
        }
    }
}
