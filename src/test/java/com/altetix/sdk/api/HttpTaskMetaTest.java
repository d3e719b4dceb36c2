package com.altetix.sdk.api;

import static org.junit.Assert.*;

import com.altetix.sdk.bean.CallBackResult;
import com.altetix.sdk.inter.HttpCallback;
import com.renrilia.gl.tv.TestHost;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpTask's meta handling: meta.code 200 is success (flag 0); any other code reaches the caller as a failure. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskMetaTest {
    static {
        TestHost.SERVER.baseUrl(); // before ApiUrls loads
    }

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
        CallBackResult json = call("postJson", cb -> HttpTask.postJson(none, ApiUrls.payOrderUrl, cb), 1);
        assertFalse(json.isSuccess());
        assertEquals("app_order_id is missing", json.getObject());
        CallBackResult form = call("postForm", cb -> HttpTask.postForm(none, ApiUrls.ticketUrl, cb), 1);
        assertFalse(form.isSuccess());
        CallBackResult get = call("get", cb -> HttpTask.getWithParams(null,
                String.format(ApiUrls.payQrCodeStatusUrl, "nope"), cb), 1);
        assertFalse(get.isSuccess());
        assertEquals("no such order nope", get.getObject());

        HashMap<String, String> ticket = new HashMap<>();
        ticket.put("sdk_id", "id");
        ticket.put("sdk_secret", "secret");
        CallBackResult ok = call("postForm ok", cb -> HttpTask.postForm(ticket, ApiUrls.ticketUrl, cb), 0);
        assertTrue(ok.isSuccess());
        assertTrue(((String) ok.getObject()).contains("\"ticket\""));
    }
}
