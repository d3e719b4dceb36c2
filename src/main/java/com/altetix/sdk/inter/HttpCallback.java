package com.altetix.sdk.inter;

import com.altetix.sdk.bean.CallBackResult;

public interface HttpCallback {
	/**
	 * 请求结果回调
	 * 
	 * @param flag 0 成功, 其他失败
	 * @param result
	 */
	public void onResult(int flag, CallBackResult result);
}
