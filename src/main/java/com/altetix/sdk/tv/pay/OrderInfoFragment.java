/*
 * Shows an order before payment. The order and its id come in through the argument bundle, and the
 * id is copied into the order. The page prints the order id, product name and price. Choosing one
 * of the two payment images replaces this page with a PayQrFragment for type 16 or 17, carrying
 * the same order.
 */
package com.altetix.sdk.tv.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altetix.sdk.bean.OrderInfo;
import com.altetix.sdk.fragment.BaseFragment;
import com.altetix.sdk.util.ResourceHelper;

public class OrderInfoFragment extends BaseFragment implements View.OnClickListener {

    public static OrderInfoFragment newInstance(Bundle args) {
        OrderInfoFragment fragment = new OrderInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        setAdjustLayout(false);

        view.findViewById(
            ResourceHelper.getViewId(getContext(), "iv_weixin")).setOnClickListener(this);
        view.findViewById(
            ResourceHelper.getViewId(getContext(), "iv_alipay")).setOnClickListener(this);

        Bundle arguments = getArguments();
        // With no arguments, orderInfo and orderId stay null; the subject and amount reads below
        // then fall into their catch blocks.
        if (arguments != null) {
            orderInfo = (OrderInfo) arguments.getSerializable("order");
            orderId = arguments.getString("order_result");
            orderInfo.setOrderId(orderId);
        }

        orderIdText = view.findViewById(ResourceHelper.getViewId(activity, "tv_order_id"));
        orderNameText = view.findViewById(ResourceHelper.getViewId(activity, "tv_order_name"));
        moneyText = view.findViewById(ResourceHelper.getViewId(activity, "tv_money"));

        orderIdText.setText(getString(
            ResourceHelper.getStringId(activity,"ngds_tv_order_num"), orderId));
        try {
            orderNameText.setText(getString(
                ResourceHelper.getStringId(activity, "ngds_tv_product_name"),
                orderInfo.getSubject()));
        } catch(Exception e) {
            // If reading the subject fails, the exception message fills the product name slot
            // instead.
            orderNameText.setText(getString(
                ResourceHelper.getStringId(activity, "ngds_tv_product_name"), e.getMessage()));
        }

        int price = 0;
        try {
            price = orderInfo.getAmount();
        }catch (Exception e) {
            e.printStackTrace();
        }
        // The amount is an integer in hundredths: 1999 shows as 19.99, and a failed read leaves 0,
        // shown as 0.0.
        moneyText.setText(""+(price/100f));
    }

    private TextView moneyText;
    private TextView orderIdText;
    private TextView orderNameText;
    private OrderInfo orderInfo;
    private String orderId;

    @Override
    protected String getLayoutName() {
        return "ngds_tv_fragment_order_info";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getViewId(getContext(), "iv_weixin")) {
            // The codes 16 and 17 are passed on to PayQrFragment, which shows the WeChat texts
            // only for 16.
            replaceFragment(PayQrFragment.newInstance(16, orderInfo));
        } else if (id == ResourceHelper.getViewId(getContext(), "iv_alipay")) {
            replaceFragment(PayQrFragment.newInstance(17, orderInfo));
        }

    }
}
