/*
 * Callbacks for network results and errors, login outcomes and a request to query the pay status.
 */
package com.altetix.sdk.inter;

import com.altetix.sdk.bean.CallBackResult;
import com.altetix.sdk.bean.LoginResult;

public interface NetworkCallback {
	public void onCallBack(CallBackResult result);

	public void onError();

	public void onLogin(LoginResult result);

	public void onLoginError(LoginResult result);

	public void onQueryPayStatus();
}
