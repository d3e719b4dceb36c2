/*
 * Callback told of the login result after switching accounts.
 */
package com.altetix.sdk.inter;

import com.altetix.sdk.bean.LoginResult;

public interface IOnSwitchAccountListener {

	/**
	 * 切换账号回调
	 * 
	 * @param loginResult
	 */
	public void onSwitchAccount(LoginResult loginResult);
}
