/*
 * Shows the payment QR code for one order and waits for payment. initViews reads the payment type
 * and order from the arguments, fills the text views, and asks the server for a QR code. When a
 * non-empty qrcode comes back it is drawn, and a Runnable on the fragment's handler polls the pay
 * status every 1.5 s. The first reply with status 1 replaces this page with PayResultFragment, and
 * a failed or empty QR reply pops the back stack instead. onDestroy clears all pending handler
 * work.
 */
package com.altetix.sdk.tv.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.sdk.api.ApiCalls;
import com.altetix.sdk.bean.OrderInfo;
import com.altetix.sdk.fragment.BaseFragment;
import com.altetix.sdk.util.JsonHelper;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.QrCodeHelper;
import com.altetix.sdk.util.ResourceHelper;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PayQrFragment extends BaseFragment {

    private Handler handler;
    private ImageView qrImage;
    private TextView payTypeText;
    private TextView orderIdText;
    private TextView nameText;
    private TextView moneyText;
    private TextView tipText;
    private OrderInfo orderInfo;
    // 16 is WeChat pay, 17 is Alipay
    private int paymentType = 16;

    /**
     * Packs the payment type and the order into the bundle that initViews reads back under the
     * same keys.
     */
    public static PayQrFragment newInstance(int payment, OrderInfo orderInfo) {
        PayQrFragment fragment = new PayQrFragment();
        Bundle args = new Bundle();
        args.putInt("payment", payment);
        args.putSerializable("order", orderInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        // Created first because startPayment, called at the end of initViews, hands it to ApiCalls
        // for the reply.
        handler = new PayQrHandler(this);
        setAdjustLayout(false);

        // getArguments is read without a null check, so the fragment must be built through
        // newInstance.
        paymentType = getArguments().getInt("payment");
        orderInfo = (OrderInfo) getArguments().getSerializable("order");
        qrImage = view.findViewById(ResourceHelper.getViewId(getContext(), "iv_qr_code"));

        payTypeText = view.findViewById(
            ResourceHelper.getViewId(getContext(), "tv_pay_type"));
        orderIdText = view.findViewById(
            ResourceHelper.getViewId(getContext(), "tv_order_id"));
        nameText = view.findViewById(
            ResourceHelper.getViewId(getContext(), "tv_name"));
        moneyText = view.findViewById(
            ResourceHelper.getViewId(getContext(), "tv_money"));
        tipText = view.findViewById(ResourceHelper.getViewId(getContext(), "tv_code_tip"));

        showOrderInfo();
        // startPayment reads the order id, so it needs a non-null orderInfo.
        startPayment();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showOrderInfo() {
        // Any payment type other than 16 gets the Alipay texts.
        tipText.setText(isWeixin()?
            ResourceHelper.getStringId(getContext(), "ngds_tv_pay_weixin") :
            ResourceHelper.getStringId(getContext(), "ngds_tv_pay_alipay"));


        payTypeText.setText(isWeixin()?
            ResourceHelper.getStringId(getContext(), "ngds_tv_pay_type_weixin") :
            ResourceHelper.getStringId(getContext(), "ngds_tv_pay_type_alipay"));
        // Without an order, the three order fields keep whatever text the layout gives them.
        if (orderInfo != null) {
            orderIdText.setText(getString(ResourceHelper
                    .getStringId(activity, "ngds_tv_order_num"), orderInfo.getOrderId()));
            try {
                nameText.setText(getString(ResourceHelper
                    .getStringId(activity, "ngds_tv_product_name"), orderInfo.getSubject()));
            } catch (Exception e) {
                nameText.setText(getString(ResourceHelper
                    .getStringId(activity, "ngds_tv_product_name"), e.getMessage()));
            }
            int price = 0;
            try {
                price = orderInfo.getAmount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The amount is in hundredths, so 500 shows as 5.0.
            moneyText.setText("" + (price / 100f));
        }
    }

    private boolean isWeixin() {
        return paymentType == 16;
    }

    @Override
    protected String getLayoutName() {
        return "ngds_tv_fragment_pay";
    }

    /**
     * Read by the polling Runnable to stop reposting and by the handler to ignore later paid
     * replies; it is never reset.
     */
    private boolean paid = false;
    // Queries the payment status every 1.5 seconds until paid
    private Thread pollThread = new Thread() {
        @Override
        public void run() {
            pollPayStatus();
            // Once paid is set no repost happens, but a run already queued still makes one more
            // status request, whose paid answer the handler then ignores.
            if (!paid)
            handler.postDelayed(this, 1500);
        }
    };

    private void startPayment() {
        // The reply arrives on the handler as PAYMENT_QR_CODE.
        ApiCalls.getPaymentQrCode(getActivity(), orderInfo.getOrderId(),
            paymentType, handler);
    }

    private void pollPayStatus() {

        // Asks for this order's status; the reply arrives as PAY_QR_CODE_STATUS.
        ApiCalls.getPayQrCodeStatus(orderInfo.getOrderId(), handler);
    }

    /**
     * Checks only that the fragment is still referenced; the calls onDestroy makes remove any
     * messages still queued.
     */
    private class PayQrHandler extends Handler {
        WeakReference<PayQrFragment> fragmentRef;

        public PayQrHandler(PayQrFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PayQrFragment fragment = fragmentRef.get();
            if (null != fragment) {
                handleResult(msg, fragment);
            }
        }

        private void handleResult(Message msg, PayQrFragment fragment) {
            if (msg.what ==  MessageWhat.PAYMENT_QR_CODE) {
                if (msg.arg1 == 0) {
                    JSONObject jsonObject = JsonHelper.parseJson(msg.obj);
                    JSONObject dataObject = JsonHelper.getJsonObject(jsonObject, "data");

                    // optString gives an empty string for a missing key, so a reply without qrcode
                    // takes the pop-back branch.
                    String url = dataObject.optString("qrcode");
                    if (!TextUtils.isEmpty(url)) {
                        QrCodeHelper.createQRCode(getActivity(), qrImage, url);
                        handler.postDelayed(pollThread, 1500);
                    } else {
                        // With no code to show, the page leaves by popping the back stack, the
                        // same as on a failed reply.
                        getFragmentManager().popBackStack();
                    }
                } else {
                    getFragmentManager().popBackStack();
                }

            } else if (msg.what == MessageWhat.PAY_QR_CODE_STATUS) {
                if (msg.arg1 == 0) {
                    JSONObject jsonObject = JsonHelper.parseJson(msg.obj);
                    String status = JsonHelper.getJsonString(jsonObject, "data");
                    // Empty, missing or literal null statuses are skipped, and the loop keeps
                    // polling.
                    if (status != null && !"".equals(status) && !"null".equals(status)) {
                        int statusInt = Integer.parseInt(status);
                        // Only 1 counts as paid; any other number keeps polling. The result page
                        // opens once, on the first paid answer.
                        if (statusInt == 1 && !paid) {
                            paid = true;
                            // statusInt is 1 here, so this path always opens PayResultFragment in
                            // its success state.
                            replaceFragment(PayResultFragment.newInstance(statusInt));
                        }
                    }
                }
            }

        }
    }
}
