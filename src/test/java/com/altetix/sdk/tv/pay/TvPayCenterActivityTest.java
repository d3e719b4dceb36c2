/*
 * Tests the TV pay center: the order screen, a QR screen for each payment method, and a result
 * screen that counts down and closes. open passes an order of 1999 and the server's order id as
 * extras, and handInCallback replaces the static networkCallback with a recorder. The main test
 * creates a real order and shows the WeChat and Alipay QR codes in turn. It then lets the status
 * poll see the order unpaid and then paid, and follows the result countdown to the close. The
 * other tests cover a null callback and a payment request the server rejects.
 */
package com.altetix.sdk.tv.pay;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.sdk.bean.OrderInfo;
import com.altetix.sdk.inter.NetworkCallback;
import com.renrilia.gl.tv.R;
import com.renrilia.gl.tv.TestHost;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** TvPayCenterActivity: OrderInfoFragment, PayQrFragment, PayResultFragment. */
@RunWith(RobolectricTestRunner.class)
public class TvPayCenterActivityTest {
    static final Object SERVER = TestHost.SERVER;
    private final Map<String, Object> calls = new HashMap<>();
    private ActivityController<TvPayCenterActivity> c;

    @Before
    public void handInCallback() {
        TvPayCenterActivity.networkCallback = TestHost.recorder(NetworkCallback.class, calls);
    }

    /** Opens the pay center as the recharge does, with the order and the server's order id. */
    private TvPayCenterActivity open(String orderId) {
        OrderInfo order = new OrderInfo();
        order.setSubject("金币");
        // The amount is in hundredths, so 1999 is shown as "19.99".
        order.setAmount(1999);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvPayCenterActivity.class)
                .putExtra("order", order).putExtra("order_result", orderId);
        c = Robolectric.buildActivity(TvPayCenterActivity.class, intent).setup();
        c.windowFocusChanged(true);
        return c.get();
    }

    private Fragment shown() {
        return c.get().getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private String text(int id) {
        return ((TextView) c.get().findViewById(id)).getText().toString();
    }

    /**
     * Waits for the QR fragment with a loaded image, then checks the labels and that the payment
     * request was sent with this method code, 16 for WeChat and 17 for Alipay below.
     */
    private void payQrShown(String payType, int payment, String orderId) {
        TestHost.waitFor("pay QR", () -> shown() instanceof PayQrFragment
                && ((ImageView) c.get().findViewById(R.id.iv_qr_code)).getDrawable() != null);
        assertEquals(payType, text(R.id.tv_pay_type));
        assertEquals("订单号：" + orderId, text(R.id.tv_order_id));
        assertTrue(TestHost.SERVER.requests().contains("GET /passport/api/pay/order/" + orderId + "/payment/" + payment));
    }

    @Test
    public void orderPaidByQrShowsResultThatCountsDownToClose() throws Exception {
        String appOrder = "tv-order-" + System.nanoTime();
        // The order is created on the server first, so its id is one the payment and status
        // endpoints know and markPaid can later flip.
        String orderId = new JSONObject(TestHost.post("/passport/api/pay/order", "app_order_id=" + appOrder
                + "&subject=coins&notify_url=http%3A%2F%2F127.0.0.1%2Fn&amount=1999&sign=s"))
                .getJSONObject("data").getString("order_id");
        TvPayCenterActivity a = open(orderId);
        assertEquals("订单号：" + orderId, text(R.id.tv_order_id));
        assertEquals("商品：金币", text(R.id.tv_order_name));
        assertEquals("19.99", text(R.id.tv_money));

        a.findViewById(R.id.iv_weixin).performClick();
        payQrShown("微信支付", 16, orderId);
        assertEquals("请用微信扫码支付", text(R.id.tv_code_tip));
        // Back on the QR screen returns to the order screen instead of closing.
        TestHost.pressKey(a, KeyEvent.KEYCODE_BACK);
        assertTrue(shown() instanceof OrderInfoFragment);
        a.findViewById(R.id.iv_alipay).performClick();
        payQrShown("支付宝支付", 17, orderId);
        assertEquals("请用支付宝扫码支付", text(R.id.tv_code_tip));

        String status = "GET /passport/api/pay/order/" + orderId + "/status";
        // Each pass advances the clock 1.5 s so a poll can fire; two or more unpaid status
        // requests show that polling repeats while the QR stays shown.
        TestHost.waitFor("unpaid polls", () -> {
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            return TestHost.SERVER.requests().stream().filter(status::equals).count() >= 2;
        });
        assertTrue(shown() instanceof PayQrFragment);
        TestHost.SERVER.markPaid(appOrder);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        TestHost.waitFor("result page", () -> shown() instanceof PayResultFragment);
        assertEquals("支付成功", text(R.id.tv_title));
        // The button starts at 5 s; four one-second steps bring it to 1 s, and the fifth step
        // finishes the activity.
        assertEquals("确定（5秒）", text(R.id.btn_confirm));
        for (int second = 0; second < 4; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals("确定（1秒）", text(R.id.btn_confirm));
        assertFalse(a.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        // By the time the activity is destroyed, the callback's onQueryPayStatus has been
        // recorded.
        assertTrue(calls.containsKey("onQueryPayStatus"));
    }

    @Test
    public void closesWithoutAHandedInCallback() {
        TvPayCenterActivity.networkCallback = null;
        open("no-callback");
        // Passes if the lifecycle runs to destroy without throwing when no callback was handed in.
        c.pause().stop().destroy();
    }

    @Test
    public void failedPayQrReturnsToTheOrder() {
        // The server knows no such order, so the Alipay request fails; the wait passes once that
        // request was sent and the order screen is shown again.
        TvPayCenterActivity a = open("no-such-order");
        a.findViewById(R.id.iv_alipay).performClick();
        TestHost.waitFor("back to order", () -> shown() instanceof OrderInfoFragment
                && TestHost.SERVER.requests().contains("GET /passport/api/pay/order/no-such-order/payment/17"));
    }
}
