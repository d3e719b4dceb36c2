/*
 * Callback that receives the result of a token request.
 */
package com.altetix.sdk.inter;

import com.altetix.sdk.bean.CallBackResult;

public interface InitTokenListener {
	/**
	 * 请求结果回调
	 * 
	 * @param result
	 */
	public void onBack(CallBackResult result);
}
