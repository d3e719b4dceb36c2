/*
 * Each intent WeChat delivers, at creation or later, is passed to the WeChat API, which calls
 * onResp with the answer; the screen finishes right after, so it never stays on top.
 */
package com.renrilia.gl.tv.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennotia.sdk.SDKConfig;
import com.fennotia.sdk.WXLogin;
import com.fennotia.sdk.WXManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands its answers to this activity: login answers go to WXLogin, share answers to
 * WXManager.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, SDKConfig.WX_APP_ID);
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the latest answer.
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only login and share answers are routed; any other type is dropped, as are requests in
		// onReq.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			WXLogin.onResp(resp);
		} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			WXManager.onResp(resp);
		}
	}
}
