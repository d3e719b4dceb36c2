/*
 * Collects fixed IDs and keys for the payment, login and share SDKs, plus the integer result codes
 * used when reporting payments.
 */
package com.fennotia.sdk;

public class SDKConfig {
	public static final String ALIPAY_SELLER = "payments@shop.example";
	
	
	public static final String MI_REDIRECT_URL = "http://redirect.example";
	public static final long MI_APP_ID = 0L;
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	
	public static final String TENCENT_OFFERID = "YOUR_TENCENT_OFFER_ID";

	/**
	 * Codes run from 0 to 3 and from 11 to 13; the pay activities in this package send 1 and 2
	 * with message 20000.
	 */
	public static final int PayReturnType_Error = 0;			//支付错误
    public static final int PayReturnType_OK = 1;				//支付成功
    public static final int PayReturnType_cancle = 2;			//取消支付
    public static final int PayReturnType_last = 3;
    public static final int PayReturnType_querySucceed = 11;	//查询支付结果成功
    public static final int PayReturnType_fetchQRCodeEnd = 12;	//二维码生成
    public static final int PayReturnType_submitQROrder = 13;	//提交订单成功
}
