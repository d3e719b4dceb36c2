/*
 * Turns one charge record from JSON into display strings for order id, amount, time and payment
 * method. It also keeps static paging values shared by every caller.
 */
package com.altetix.sdk.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class QueryChargeBean {
    private String order_id;
    private String charge_time;
    private String charge_money;
    private String charge_method;

    public String getOrder_id() {
        return order_id;
    }

    public String getCharge_time() {
        return charge_time;
    }

    public String getCharge_money() {
        return charge_money;
    }

    public String getCharge_method() {
        return charge_method;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setCharge_time(String charge_time) {
        this.charge_time = charge_time;
    }

    public void setCharge_money(String charge_money) {
        this.charge_money = charge_money;
    }

    public void setCharge_method(String charge_method) {
        this.charge_method = charge_method;
    }

    public static QueryChargeBean toBean(JSONObject jsonObject) {
        QueryChargeBean queryChargeBean = new QueryChargeBean();
        // A null object gives null. Missing keys fall back to 0 or empty, so the amount reads 0.0元
        // and the time shows the epoch.
        if (jsonObject == null)
            return null;
        queryChargeBean.setOrder_id("订单号：" + jsonObject.optString("order_id"));
        // amount is in cents: 1999 becomes 19.99元, and 600 becomes 6.0元 because the double prints
        // its fraction.
        double money = jsonObject.optInt("amount") / 100.0;
        queryChargeBean.setCharge_money(money + "元");
        // payment_time is in seconds and is scaled to milliseconds, then formatted in the device's
        // default time zone.
        Date date = new Date(jsonObject.optLong("payment_time") * 1000);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        queryChargeBean.setCharge_time(format.format(date));
        JSONObject payment = jsonObject.optJSONObject("payment");
        queryChargeBean.setCharge_method(payment == null ? "" : payment.optString("name"));
        return queryChargeBean;
    }

    public final static int i_limit = 10;
    public final static String s_limit = "limit";
    public final static String s_offset = "offset";
    /**
     * Mutable statics, so every caller shares the same total and offset.
     */
    public static int total_bean = 0;
    public static int i_offset = 0;
}
