package com.altetix.sdk.inter;

import android.content.Context;
import android.widget.ImageView;

import com.altetix.sdk.bean.OrderInfo;

public interface SdkPlatform {

	public void init(Context context, boolean debug, ICallBackListener listener);

	/**
	 * 充值
	 * 
	 * @param context
	 * @param orderInfo
	 * @param rechargeListener
	 */
	public void recharge(Context context, OrderInfo orderInfo,
			IOnRechargeListener rechargeListener);

	/**
	 * 用于获取token
	 *
	 * @param userId
	 * @param listener
	 */
	public void initTokenById(String userId, InitTokenListener listener);

	/**
	 * 用于获取token
	 *
	 * @param clientUserId
	 * @param listener
	 */
	public void initTokenById(long clientUserId, InitTokenListener listener);

	/**
	 *  提交订单 在回调中获取订单号信息
	 *
	 * @param orderInfo
	 * @param listener
	 */
	public void sumbitOrder(OrderInfo orderInfo,
			IOnSubmitOrderListener listener);

	/**
	 * 显示支付二维码
	 *
	 * @param qrCodeView
	 * @param payType
	 * @param listener
	 */
	public void showPayQRCode(ImageView qrCodeView, int payType,
			IOnShowPayQRCodeListener listener);

	/**
	 *  得到二维码支付结果
	 *
	 * @param listener
	 */
	public void queryOrderStatus(
			IOnQueryOrderStatusListener listener);

	/**
	 *  清除token
	 */
	public void cleanToken();
}
