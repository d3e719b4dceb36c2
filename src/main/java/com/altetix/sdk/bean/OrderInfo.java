/*
 * Holds the fields of one payment order and turns them into request parameters. The getters for
 * subject, amount, notify URL and app order id throw when the value is missing, so those four act
 * as required fields. generatePaySign and generateSignedOrderParams combine the order with the
 * stored client_id, the device IMEI and the Wi-Fi MAC address. The first builds a signed query
 * string and fills the caller's map as it goes. The second returns a new map whose sign is derived
 * from the client secret. generateQueryPayResultSign signs app_id and app_order_id taken from such
 * a map.
 */
package com.altetix.sdk.bean;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.altetix.sdk.util.sign.SignatureHelper;
import com.altetix.sdk.util.LogHelper;
import com.altetix.sdk.util.PrefsHelper;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Serializable; every instance field is a String or an int, so the whole order serializes with it.
 */
public class OrderInfo implements Serializable {
    public final static String PRODUCT_NAME = "product_name";
    public final static String AMOUNT = "amount";
    public final static String ORDER_ID = "order_id";

    public final static String PAY_URL = "pay_url";
    /*
     * 创建者姓名
     */
    private String user_name;
    /*
     * 创建者id
     */
    private String user_id;
    /*
     * 游戏号
     */
    private String app_id;
    /*
     * 商品名称
     */
    private String subject;
    /*
     * 商品描述
     */
    private String body;
    /*
     * 支付金额
     */
    private int amount;
    /*
     * 服务器回调地址
     */
    private String notify_url;
    /*
     * 游戏内部创建者名称
     */
    private String app_user_name;
    /*
     * 游戏内部创建者id
     */
    private String app_user_id;
    /*
     * 支付订单号
     */
    private String app_order_id;
    /*
     * 附加参数
     */
    private String ext;
    /*
     * 返回的订单编号
     */
    private String orderId;

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id() {
        return user_id;
    }


    public String getApp_user_id() {
        return app_user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setApp_id(String App_id) {
        this.app_id = App_id;
    }

    public String getApp_id() {
        return app_id;
    }

    /**
     * Only null is rejected, so an empty subject passes. Inside the generate methods the throw
     * ends the build and makes them return null.
     */
    public String getSubject() throws Exception {
        if (subject == null)
            throw new Exception("缺少商品名");
        return subject;
    }

    public String getBody() {
        return body;
    }

    /**
     * Amount must be positive. A value of 0, which is the default when setAmount is never called,
     * throws, and so does a negative value.
     */
    public int getAmount() throws Exception {
        if (amount <= 0)
            throw new Exception("缺少支付金额");
        return amount;
    }

    public String getNotify_url() throws Exception {
        if (notify_url == null)
            throw new Exception("缺少支付回调地址");
        return notify_url;
    }

    public String getApp_user_name() {
        return app_user_name;
    }

    /**
     * Like getNotify_url, this rejects only null. Through generatePaySign, a null value means the
     * caller gets null back.
     */
    public String getApp_order_id() throws Exception {
        if (app_order_id == null)
            throw new Exception("缺少支付订单号");
        return app_order_id;
    }

    public String getExt() {
        return ext;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setApp_user_name(String app_user_name) {
        this.app_user_name = app_user_name;
    }

    public void setApp_user_id(String app_user_id) {
        this.app_user_id = app_user_id;
    }

    public void setApp_order_id(String app_order_id) {
        this.app_order_id = app_order_id;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    // Builds the signed payment parameter string and fills params_map with the same values
    public static String generatePaySign(OrderInfo order, Context context, HashMap<String, String> params_map) {
        // A null order returns null before params_map is touched. A null params_map fails at the
        // first put, is caught below, and also yields null.
        if (order == null)
            return null;
        try {
            // Keys are appended in ascending alphabetical order, from amount through subject, so a
            // new key must go in its place or the signed text changes. Each key also goes into
            // params_map as it is appended, so a later exception leaves the entries already put in
            // the map.
            String sign_pay_paramtes = "amount=" + order.getAmount();
            params_map.put("amount", order.getAmount() + "");
            // app_id comes from the client_id preference, not from the order's own app_id field.
            sign_pay_paramtes += "&app_id=" + PrefsHelper.getString(context, "client_id");
            params_map.put("app_id", PrefsHelper.getString(context, "client_id"));
            sign_pay_paramtes += "&app_order_id=" + order.getApp_order_id();
            params_map.put("app_order_id", order.getApp_order_id());
            // app_user_id is not checked, so a null value is concatenated as the text null.
            sign_pay_paramtes += "&app_user_id=" + order.getApp_user_id();
            params_map.put("app_user_id", order.getApp_user_id());
            String name = order.getApp_user_name();
            // Optional keys: a null or empty value is left out of both the string and the map. For
            // example, with no body the text goes straight from app_user_name to &ext or &imei.
            if (!TextUtils.isEmpty(name)) {
                sign_pay_paramtes += "&app_user_name=" + name;
                params_map.put("app_user_name", name);
            }
            String body = order.getBody();
            if (!TextUtils.isEmpty(body)) {
                sign_pay_paramtes += "&body=" + body;
                params_map.put("body", body);
            }
            String ext = order.getExt();
            if (!TextUtils.isEmpty(ext)) {
                sign_pay_paramtes += "&ext=" + ext;
                params_map.put("ext", ext);
            }
            TelephonyManager phoneMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String IMEI = phoneMgr.getDeviceId();
            if (!TextUtils.isEmpty(IMEI)) {
                sign_pay_paramtes += "&imei=" + IMEI;
                params_map.put("imei", IMEI);
            }

            WifiManager wifiMgr = (WifiManager) (context
                    .getSystemService(context.WIFI_SERVICE));
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            String mac_address = wifiInfo.getMacAddress();
            if (!TextUtils.isEmpty(mac_address)) {
                params_map.put("mac_address", mac_address);
                sign_pay_paramtes += "&mac_address=" + mac_address;
            }
            // The required notify_url and subject come last, so their getters can throw after
            // earlier keys are already in params_map.
            sign_pay_paramtes += "&notify_url=" + order.getNotify_url();
            params_map.put("notify_url", order.getNotify_url());
            sign_pay_paramtes += "&subject=" + order.getSubject();
            params_map.put("subject", order.getSubject());
            LogHelper.logInfo("before sign " + sign_pay_paramtes);
            // The unsigned string is logged, then replaced by whatever signWithClientSecret
            // returns, and that result is logged and returned.
            sign_pay_paramtes = SignatureHelper.signWithClientSecret(context,
                    sign_pay_paramtes);
            LogHelper.logInfo("after sign " + sign_pay_paramtes);
            return sign_pay_paramtes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads app_id and app_order_id from a map such as the one generatePaySign fills. A missing
     * key is concatenated as null, giving app_id=null&app_order_id=123.
     */
    public static String generateQueryPayResultSign(Context context, HashMap<String, String> params_map) {
        String sign_query_paramtes = "app_id=" + params_map.get("app_id");
        sign_query_paramtes += "&app_order_id=" + params_map.get("app_order_id");
        return SignatureHelper.signWithClientSecret(context, sign_query_paramtes);
    }

    //生成sign签名
    public static HashMap<String, String> generateSignedOrderParams(OrderInfo order, Context context) {
        if (order == null)
            return null;
        // Puts the same keys as generatePaySign into a fresh map but builds no query string. On
        // any exception the partly filled map is dropped and null is returned.
        HashMap<String, String> signMap = new HashMap<>();
        try {
            signMap.put("amount", order.getAmount() + "");
            signMap.put("app_id", PrefsHelper.getString(context, "client_id"));
            signMap.put("app_order_id", order.getApp_order_id());
            // Here app_user_id is taken from the order's user_id, whereas generatePaySign reads
            // app_user_id.
            signMap.put("app_user_id", order.getUser_id());
            String name = order.getApp_user_name();
            if (!TextUtils.isEmpty(name))
                signMap.put("app_user_name", name);
            String body = order.getBody();
            if (!TextUtils.isEmpty(body)) {
                signMap.put("body", body);
            }
            String ext = order.getExt();
            if (!TextUtils.isEmpty(ext)) {
                signMap.put("ext", ext);
            }
            TelephonyManager phoneMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String IMEI = phoneMgr.getDeviceId();
            // imei and mac_address are put even when null or empty, unlike in generatePaySign;
            // HashMap accepts null values.
            signMap.put("imei", IMEI);
            WifiManager wifiMgr = (WifiManager) (context
                    .getSystemService(context.WIFI_SERVICE));
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            String mac_address = wifiInfo.getMacAddress();
            signMap.put("mac_address", mac_address);
            signMap.put("notify_url", order.getNotify_url());
            signMap.put("subject", order.getSubject());
            // sign_type is fixed to md5, and sign depends only on the context, not on any of the
            // entries put above.
            signMap.put("sign_type", "md5");
            signMap.put("sign", SignatureHelper.clientSecretMd5(context));
            return signMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
