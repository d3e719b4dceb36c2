/*
 * Runs login in two ways: loginWXFetchCode starts a diff-device authorization through
 * IDiffDevOAuth, and login sends an in-app SendAuth request through the IWXAPI built in
 * initWXLogin, which must run first. login stores a random state, and onResp checks it on a
 * successful reply before passing the authorization code to AppActivity as message 10037. The
 * result codes are 0 with the code, -5 for a user cancel and -1 for any other failure, each sent
 * with 12 as the third argument.
 */
package com.fennotia.sdk;

import android.content.Context;
import android.util.Log;

import com.fennotia.readerkids.AppActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigInteger;
import java.security.SecureRandom;

public class WXLogin {

    private static final String TAG = "WXLogin";
    private static final String LOGIN_WX_FETCH_SCOPE = "snsapi_userinfo";

    private static Context _context;
    private static IWXAPI api;
    private static IDiffDevOAuth oauth;
    private static PayReq req;
    private static final SecureRandom random = new SecureRandom();
    private static String loginState;

    public static void loginWXFetchCode(String appId, String timeStamp, String noncestr, String signature) {
        if (oauth == null) {
            oauth = DiffDevOAuthFactory.getDiffDevOAuth();
        }
        // Stops any earlier session first, so only one authorization runs at a time.
        oauth.stopAuth();
        boolean authRet = oauth.auth(appId, LOGIN_WX_FETCH_SCOPE, noncestr, timeStamp, signature,
                                     WXLoginOAuthListener.getInstance());
        Log.d(TAG, "wx fetch authRet = " + authRet);
    }

    public static void wxStopAuth() {
        if (oauth != null)
            oauth.stopAuth();
    }
    
    public static void initWXLogin(Context context){
    	_context = context;
    	req		= new PayReq();
    	api		= WXAPIFactory.createWXAPI(context, SDKConfig.WX_APP_ID);
    	api.registerApp(SDKConfig.WX_APP_ID);
    }
    
    //发起登陆
    public static void login(){
    	SendAuth.Req req = new SendAuth.Req();
    	req.scope = "snsapi_userinfo";
    	// 130 random bits written in base 32 give at most 26 characters.
    	loginState = new BigInteger(130, random).toString(32);
    	req.state = loginState;
        api.sendReq(req);
    }
    
    public static void onResp(BaseResp resp){
		Log.i(TAG, "resp = "+ String.valueOf(resp.errCode));
		
		// Responses of other types are only logged.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			SendAuth.Resp rsp = (SendAuth.Resp) resp;
			Log.i(TAG, "openId = " + rsp.openId);
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK: {
				String expectedState = loginState;
				// Cleared before the comparison so each state matches at most one reply; a reply
				// that arrives with no pending login fails.
				loginState = null;
				if (expectedState == null || !expectedState.equals(rsp.state)) {
					AppActivity.instance.onNotifyMessage(10037, -1, 12, "登录失败");
					break;
				}
				AppActivity.instance.onNotifyMessage(10037, 0, 12, rsp.code);
				break;
			}
			case BaseResp.ErrCode.ERR_USER_CANCEL: {
				AppActivity.instance.onNotifyMessage(10037, -5, 12, "用户取消登录");
				break;
			}
			// Auth denied and any unlisted error code share the same failure message.
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			default: {
				AppActivity.instance.onNotifyMessage(10037, -1, 12, "登录失败");
				break;
			}
			}
		}
	}
}
