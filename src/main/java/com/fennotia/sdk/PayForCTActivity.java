/*
 * Shows a payment page full-screen in a translucent activity and reports the result to AppActivity
 * as message 20000. onCreate reads the URL from the intent extra "payUrl", gives WebViewHelper a
 * new root FrameLayout, then sends a JSON request with zero margins and the PAY_FOR_CT type.
 * success reports 1 at once, while closeActivity tears down the page and reports from paySuccess.
 * Releasing the back key goes back in the web view only when the page has history and canTouchBack
 * is true.
 */
package com.fennotia.sdk;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.fennotia.readerkids.AppActivity;
import com.fennotia.readerkids.Config;
import com.fennotia.readerkids.WebViewHelper;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class PayForCTActivity extends Activity{

	/**
	 * Private and without a getter, so only this class reads the live instance.
	 */
	private static PayForCTActivity instance = null;
	private static String payUrl = null;
	private static boolean canTouchBack = true;
	public static boolean paySuccess = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		// Each pay page starts unpaid, so a cancel after an earlier success reports 2.
		paySuccess = false;
		
		FrameLayout rootLayout = new FrameLayout(this);
		setContentView(rootLayout);
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		rootLayout.setLayoutParams(rootParams);
		WebViewHelper.setActivity(this,rootLayout);
		
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		// A missing extra yields null, and putting null drops the url key from the request.
		payUrl = getIntent().getStringExtra("payUrl");
		
		JSONObject json = new JSONObject();
		try {
			json.put("left", 0);
			json.put("right", 0);
			json.put("top", 0);
			json.put("bottom", 0);
			json.put("url", payUrl);
			json.put("type", Config.WebViewType.PAY_FOR_CT.ordinal());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebViewHelper.showWebView(json.toString());
	}
	
	
	// 关闭
	public static void closeActivity() {
		// Does nothing once instance is cleared. Reports 1 for success and 2 otherwise.
		if (instance != null ) {
			WebViewHelper.closeWebView(payUrl);
			instance.finish();
			// Lets the next pay page go back inside its web view again.
			setCanTouchBack(true);
			AppActivity.setWebViewContent();
			if(paySuccess){
				AppActivity.instance.onNotifyMessage(20000, 1, -1, "");
			}else{
				AppActivity.instance.onNotifyMessage(20000, 2, -1, "");
			}
			instance = null;
		}
	}

	public static void success(){
		// Does not set paySuccess, so a later close still reports from that flag; the values 1 and
		// 2 equal SDKConfig.PayReturnType_OK and PayReturnType_cancle.
		if(instance != null){
			AppActivity.instance.onNotifyMessage(20000, 1, -1, "");
		}
	}
	
	public static boolean isCanTouchBack() {
		return canTouchBack;
	}

	public static void setCanTouchBack(boolean canTouchBackGo) {
		canTouchBack = canTouchBackGo;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean r = false;

		if( KeyEvent.KEYCODE_BACK == keyCode )
		{
			for(WebView webView : WebViewHelper.webViewList){
				if (webView.canGoBack() && canTouchBack) {
					WebViewHelper.goBackWebView((String)webView.getTag());
				}else{
					closeActivity();
				}
				// Only the first listed web view is checked; with no web views the back key is
				// consumed and nothing closes.
				break;
			}
			r = true;
		}
		else
		{
			r = super.onKeyUp(keyCode, event);
		}

		return r;
	}

}
