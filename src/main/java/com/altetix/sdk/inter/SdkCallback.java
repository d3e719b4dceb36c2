package com.altetix.sdk.inter;

import com.altetix.sdk.bean.CallBackResult;
import com.altetix.sdk.bean.LoginResult;

/**
 * The game's callback for the user center: login and logout results. It is also the network
 * callback that the user center hands on to its scan-login dialog.
 */
public interface SdkCallback extends NetworkCallback {
	public void onLoginResult(LoginResult result);

	public void onLogout();

	public void onLogoutResult(CallBackResult result);
}
