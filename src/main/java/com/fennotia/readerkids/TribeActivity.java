/*
 * Hosts a web page in a translucent activity with a back and a close button, all sized from the
 * screen resolution. onCreate registers the activity and its layout with WebViewHelper, lays out
 * the buttons, a frame image and the web view, then passes WebViewHelper.showWebView a JSON string
 * holding the web view margins, TRIBE_URL and the TRIBE type ordinal. The instance and views sit
 * in static fields, so other code can toggle the back button or close the page through static
 * methods. closeActivity clears the instance, so further calls do nothing until the activity is
 * created again.
 */
package com.fennotia.readerkids;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebView;
import com.renrilia.gl.tv.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeActivity extends Activity{
	/**
	 * Used both as the page to load and as the key passed to WebViewHelper.goBackWebView and
	 * closeWebView.
	 */
	private static final String TRIBE_URL = "http://buluo.qq.com/mobile/barindex.html?_wv=1027&_bid=128&from=pc&bid=12431";
	/**
	 * Set in onCreate and cleared by closeActivity, which acts only while it is non-null.
	 */
	private static TribeActivity instance = null;
	private static ImageButton btnBack = null;
	private static ImageButton btnClose = null;
	private static RelativeLayout.LayoutParams closeRL = null;
	private static WebView mWebView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		setContentView(R.layout.tribe);
		// 窗口使用半透明格式
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		RelativeLayout layout = findViewById(R.id.tribe_layout);
		// Registers this activity and its root layout with the helper before the JSON request at
		// the end of onCreate is sent.
		WebViewHelper.setActivity(this,layout);
		
		// 获取分辨率
		DisplayMetrics displaysMetrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		final int pixWidth = displaysMetrics.widthPixels;
		final int pixHeight = displaysMetrics.heightPixels;
		// Scale factors against a 768 by 1024 reference screen; a 1536 by 2048 display gives 2.0
		// for both.
		final float itemWidth = pixWidth / 768f;
		final float itemHeight = pixHeight / 1024f;
		
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
		
		//初始化btnBack
		btnBack = findViewById(R.id.btn_back);
		// Both sides use the width factor while the margins use the height factor, so at factors
		// of 2.0 the button is 120 px square with 20 px margins.
		RelativeLayout.LayoutParams backRL = new RelativeLayout.LayoutParams( (int)(60* itemWidth) , (int)(60 * itemWidth)); 
		backRL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backRL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backRL.leftMargin = (int)(10f * itemHeight);
		backRL.topMargin = (int)(10f * itemHeight);
		btnBack.setLayoutParams(backRL);
		btnBack.setVisibility(View.GONE);
		
		//初始化btnClose
		btnClose = findViewById(R.id.btn_close);
		closeRL = new RelativeLayout.LayoutParams((int)(60* itemWidth), (int)(60* itemWidth));
		closeRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeRL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeRL.rightMargin = (int)(10f * itemHeight);
		closeRL.topMargin = (int)(10f * itemHeight);
		btnClose.setLayoutParams(closeRL);
		
		//初始化trbeFrame
		ImageView trbeFrame = findViewById(R.id.tribe_frame);
		RelativeLayout.LayoutParams frameL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		frameL.leftMargin=0;
		frameL.rightMargin=0;
		// Places the frame 5 px below the close button's bottom edge, for example 20 + 5 + 120 =
		// 145 with the sizes above.
		frameL.topMargin = closeRL.topMargin + 5 + closeRL.height;
		frameL.bottomMargin = 0;
		trbeFrame.setLayoutParams(frameL);
		
		//初始化webView
		mWebView = findViewById(R.id.tribe_web);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams webViewL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webViewL.leftMargin = 20;
		webViewL.rightMargin = 20;
		// Side and bottom margins are fixed pixels; the top sits 35 px below the close button, 30
		// px below the frame's top, for example 175.
		webViewL.topMargin =closeRL.topMargin + 35 + closeRL.height;
		webViewL.bottomMargin = 30;
		mWebView.setLayoutParams(webViewL);
		
		//Button 按下动画
		ScaleAnimation animation= new ScaleAnimation(1, 1.2f, 1, 1.2f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		//设置动画时间 
		animation.setDuration(100);
	    // Both buttons share this one set, so each press plays the same 100 ms scale up to 1.2
	    // about the button's centre.
	    final AnimationSet aniSet = new AnimationSet(true);
	    aniSet.addAnimation(animation);
	    
	    
	    btnBack.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnBack.startAnimation(aniSet);
					break;
				case MotionEvent.ACTION_UP:
					WebViewHelper.goBackWebView(TRIBE_URL);
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs; the up action fires wherever the finger is lifted.
				return false;
			}
		});
	    btnClose.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnClose.startAnimation(aniSet);
					break;
				case MotionEvent.ACTION_UP:
					closeActivity();
					break;
				default:
					break;
				}
				return false;
			}
		});
	    
		// A JSONException only prints a trace, and showWebView is still called with whatever keys
		// were added.
		JSONObject json = new JSONObject();
		try {
			json.put("left", webViewL.leftMargin);
			json.put("right", webViewL.rightMargin);
			json.put("top", webViewL.topMargin);
			json.put("bottom", webViewL.bottomMargin);
			json.put("url", TRIBE_URL);
			json.put("type", Config.WebViewType.TRIBE.ordinal());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebViewHelper.showWebView(json.toString());
    }
	
	
	
	/**
	 * 设置返回按钮可见
	 * @param isVisible
	 */
    public static void setBackVisible(boolean isVisible){
    	// Relies on onCreate having assigned btnBack.
    	if(isVisible){
			btnBack.setVisibility(View.VISIBLE);
		}else{
			btnBack.setVisibility(View.GONE);
		}
	}
    
    
    // 关闭
 	public static void closeActivity() {
 		// Closes the web view before finishing, then notifies AppActivity with 10035 and refreshes
 		// its web view content; clearing instance last turns repeated calls into no-ops.
 		if (instance != null ) {
 			WebViewHelper.closeWebView(TRIBE_URL);
 			instance.finish();
 			AppActivity.nativeUtilsNotifyMessage(10035, 0, 0, "", true);
 			AppActivity.setWebViewContent();
 			instance = null;
 		}
 	}
 	
 	public static WebView getWebView() {
 		return mWebView;
 	}

 	public static TribeActivity getInstance() {
 		return instance;
 	}
 
 	@Override
	protected void onStart() {
		super.onStart();
	}
	  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		WebViewHelper.onActivityResult(requestCode, resultCode, data);
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( KeyEvent.KEYCODE_BACK == keyCode ) {
			// Only the first web view in the list is checked because the loop returns on its first
			// pass; with an empty list the key falls through to the default handling.
			for(WebView webView : WebViewHelper.webViewList){
				if(webView.canGoBack()){
					WebViewHelper.goBackWebView((String)webView.getTag());
				}else{
					closeActivity();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}


}
