/*
 * Public singleton facade over the SDK: each SdkPlatform call is forwarded unchanged to the
 * DefaultPlatform singleton, which holds the listeners and order state. init must run before the
 * other calls, because the platform's activity and handler are set only there, and two extra
 * methods fix the pay type for QR code display.
 */
package com.altetix.sdk.manager;

import android.content.Context;
import android.widget.ImageView;

import com.altetix.sdk.bean.OrderInfo;
import com.altetix.sdk.inter.ICallBackListener;
import com.altetix.sdk.inter.IOnQueryOrderStatusListener;
import com.altetix.sdk.inter.IOnRechargeListener;
import com.altetix.sdk.inter.IOnShowPayQRCodeListener;
import com.altetix.sdk.inter.IOnSubmitOrderListener;
import com.altetix.sdk.inter.InitTokenListener;
import com.altetix.sdk.inter.SdkPlatform;

public class SDKManager implements SdkPlatform {

	private static final String TAG = "SDKManager";
	private static SDKManager instance;
	/**
	 * Filled by getInstance and again by init, so it is set before any call forwarded through an
	 * instance.
	 */
	private static SdkPlatform platform;
	/* 成功 */
	public static final int SUCEESS = 1;
	/* 失败 */
	public static final int FAILED = 2;

	/** 微信支付 */
	public static final int PAY_TYPE_WEIXIN = 0x10;
	/** 支付宝支付 */
	public static final int PAY_TYPE_ALIPAY = 0x11;

	private SDKManager() {
	}

	/**
	 * Lazy and unsynchronized; the first call also binds platform.
	 */
	public static SDKManager getInstance() {
		if (instance == null) {
			instance = new SDKManager();
			platform = DefaultPlatform.getInstance();
		}
		return instance;
	}

	@Override
	public void init(Context context, boolean debug,
			ICallBackListener listener) {
		platform = DefaultPlatform.getInstance();
		platform.init(context, debug, listener);
	}

	@Override
	public void recharge(Context context, OrderInfo orderInfo,
			IOnRechargeListener rechargeListener) {
		platform.recharge(context, orderInfo, rechargeListener);
	}

	@Override
	public void initTokenById(String userId, InitTokenListener listener) {
		platform.initTokenById(userId, listener);
	}

	@Override
	public void initTokenById(long clientUserId, InitTokenListener listener) {
		platform.initTokenById(clientUserId, listener);
	}

	/**
	 * 提交订单 在回调中获取订单号信息
	 * 
	 * @param orderInfo
	 * @param listener
	 */
	@Override
	public void sumbitOrder(OrderInfo orderInfo,
			IOnSubmitOrderListener listener) {
		// The order reply reaches the listener, and the server order id it carries is stored for
		// later QR code and status calls.
		platform.sumbitOrder(orderInfo, listener);
	}

	/**
	 * 显示支付二维码
	 * 
	 * @param qrCodeView
	 * @param payType
	 * @param listener
	 */
	@Override
	public void showPayQRCode(ImageView qrCodeView, int payType,
			IOnShowPayQRCodeListener listener) {
		platform.showPayQRCode(qrCodeView, payType, listener);
	}

	/**
	 * 得到二维码支付结果
	 * 
	 * @param listener
	 */
	@Override
	public void queryOrderStatus(IOnQueryOrderStatusListener listener) {
		platform.queryOrderStatus(listener);
	}

	/**
	 * 清除token
	 */
	@Override
	public void cleanToken() {
		platform.cleanToken();
	}

	/**
	 * 显示微信支付二维码
	 */
	public void showWeixinPayQRCode(ImageView qrCodeView,
			IOnShowPayQRCodeListener listener) {
		// Passes PAY_TYPE_WEIXIN (0x10) as payType, while showAliPayQRCode passes PAY_TYPE_ALIPAY
		// (0x11); otherwise the two calls are the same.
		platform.showPayQRCode(qrCodeView, PAY_TYPE_WEIXIN, listener);
	}

	/**
	 * 显示支付宝支付二维码
	 */
	public void showAliPayQRCode(ImageView qrCodeView,
			IOnShowPayQRCodeListener listener) {
		platform.showPayQRCode(qrCodeView, PAY_TYPE_ALIPAY, listener);
	}
}
