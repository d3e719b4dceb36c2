/*
 * One-method callback; SDKManager.init answers the game through onBack.
 */
package com.altetix.sdk.inter;

import com.altetix.sdk.bean.CallBackResult;

public interface ICallBackListener {
	/**
	 * 初始化结果回调
	 * 
	 * @param result
	 */
	public void onBack(CallBackResult result);
}
