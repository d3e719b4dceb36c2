/*
 * Shows a payment page full-screen in a translucent activity and reports the outcome to
 * AppActivity as message 20000. onCreate reads the URL from the intent extra "url", registers a
 * new root FrameLayout with WebViewHelper and asks it to show the page with zero margins and the
 * PAY_FOR_CMCC type. closeActivity closes the web view, finishes, restores back navigation and
 * sends 1 if paySuccess is set or 2 otherwise, while success sends 1 at once without closing. The
 * static instance lets these static methods reach the live activity and limits closeActivity to
 * one run per creation.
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

public class PayForCMCCActivity extends Activity{

	public static String payUrl = "";
	public static PayForCMCCActivity instance = null;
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
		
		JSONObject json = new JSONObject();
		// getStringExtra gives null when the extra is missing, and JSONObject.put with a null
		// value leaves the url key out.
		payUrl = getIntent().getStringExtra("url");
		try {
			json.put("left", 0);
			json.put("right", 0);
			json.put("top", 0);
			json.put("bottom", 0);
			json.put("url", payUrl);
			json.put("type", Config.WebViewType.PAY_FOR_CMCC.ordinal());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebViewHelper.showWebView(json.toString());
	}
	
	// 关闭
	public static void closeActivity() {
		if (instance != null ) {
			WebViewHelper.closeWebView(payUrl);
			instance.finish();
			// Reset so the next pay page starts with back navigation inside the web view allowed.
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
		// Leaves paySuccess unchanged; the 1 here equals SDKConfig.PayReturnType_OK.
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
	
	public static PayForCMCCActivity getInstance() {
		return instance;
	}
	
	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean r = false;

		if( KeyEvent.KEYCODE_BACK == keyCode )
		{
			for(WebView webView : WebViewHelper.webViewList){
				// With canTouchBack false, back always closes even if the page has history; the
				// break limits the check to the first web view, and an empty list consumes the key
				// without closing.
				if (webView.canGoBack() && canTouchBack) {
					WebViewHelper.goBackWebView((String)webView.getTag());
				}else{
					closeActivity();
				}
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
