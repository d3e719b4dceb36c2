/*
 * One-method callback that hands the game each recharge's RechargeResult.
 */
package com.altetix.sdk.inter;

import com.altetix.sdk.bean.RechargeResult;

public interface IOnRechargeListener {
	/**
	 * 充值结果回调
	 * 
	 * @param result
	 */
	public void onRecharge(RechargeResult result);
}
