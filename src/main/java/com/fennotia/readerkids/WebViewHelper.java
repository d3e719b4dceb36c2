/*
 * Manages in-app WebViews laid over the activity's root layout and reports their events to
 * AppActivity as numbered notifications. showWebView parses a JSON request, reuses or builds a
 * WebView inside one shared RelativeLayout, tags it with its URL string and installs file-chooser,
 * navigation and payment-page handlers. Most other methods look a view up by that tag to show,
 * hide, go back, reload or close it. All state is static and shared: setActivity must run first,
 * the latest request's type switches the answer and tribe modes, and one LinearLayout overlay
 * serves as the error page. View changes are posted to the main looper.
 */
package com.fennotia.readerkids;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fennotia.sdk.PayForCMCCActivity;
import com.fennotia.sdk.PayForCTActivity;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.renrilia.gl.tv.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewHelper {
	public static final int WEBVIEW_ID = 175;
	public static final int WebView_BG_ID = 176;
    /**
     * Request code shared by every file-chooser launch; onActivityResult handles no other code.
     */
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1001;
    /**
     * Set by createCameraIntent to the MediaStore row the camera writes into, so onActivityResult
     * can hand it back when the camera result carries no data Uri.
     */
    private static Uri mCameraFilePath = null;//拍照输出图片的Uri
    
    /**
     * Ordinal of Config.WebViewType read from the request's "type" key, default 0. Only one value
     * exists for all WebViews, so the most recent showWebView call decides the mode for back,
     * close and visibility handling.
     */
    private static int webViewType = 0;
    
    public static Activity _activity = null;
    public static ViewGroup _rootLayout = null;
    public static RelativeLayout webLayout;
    
    public static LinearLayout linear;
    public static ImageView imgReload;
    
    /**
     * Each WebView's tag is the url string from its request, and every lookup by tag matches on
     * that string. The list is null until the first showWebView and becomes null again after an
     * answer-mode reset or a close-all.
     */
    public static ArrayList<WebView> webViewList;
    
    /**
     * Keys are stringToInt of a page URL written as a decimal string. The value is true once that
     * page may load http content freely: set at creation for http pages and by
     * parentsControlListener after approval.
     */
    public static JSONObject jsonWebViewContrl = null;
    /**
     * needContrl stores the held-back WebView and URL here, and parentsControlListener reads them
     * back.
     */
    public static WebView contrlWebView = null;
    public static String contrlUrl = "";
    /**
     * Scroll offset that onPageFinished restores. reloadWebView saves the current offset before
     * reloading, and every intercepted navigation resets it to 0.
     */
    public static int webViewScrollY = 0;
    
    /**
     * Last JSON passed to showWebView, replayed by the error page's reload button when there was
     * no WebView to restore.
     */
    private static String webViewData = "";
    /**
     * True between onPageStarted and onPageFinished; the delayed finish notification is sent only
     * if no new page has started in the meantime.
     */
    private static boolean isPageStart = false;
    
	/**
	 * Must be called before any other method here, since nearly all of them use _activity or
	 * _rootLayout without a null check.
	 */
	public static void setActivity(Activity activity,ViewGroup layout){
		_activity = activity;
		_rootLayout = layout;
	}
	
	/**
	 * Completes a pending file-chooser request. A cancelled result passes null to mUploadMsg so
	 * the page is not left waiting. A chosen file's data Uri is preferred, then the camera output
	 * Uri, otherwise null. Results for other request codes are ignored.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		if (resultCode != Activity.RESULT_OK){
			if(mUploadMsg != null){
				mUploadMsg.onReceiveValue(null); 
				mUploadMsg = null;
			}
			return;
		}
		Uri result;
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_CAPTURE:
                if(mUploadMsg != null){
                	  result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                      if(result != null){
                    	   mUploadMsg.onReceiveValue(result);
                       	   mUploadMsg = null;
                      }else{
                         // A camera capture usually returns no data Uri, so the Uri reserved in
                         // createCameraIntent is delivered instead.
                         if(mCameraFilePath != null){
                        	mUploadMsg.onReceiveValue(mCameraFilePath);
                        	mCameraFilePath = null;
                        	mUploadMsg = null;
                         }else{
                        	mCameraFilePath = null;
                        	mUploadMsg.onReceiveValue(null);
                        	mUploadMsg = null;
                        }        	
                   }	
                }
            break;
            default:
                return;
        }
		
	}
	
	/**
	 * Returns true once a visible WebView is found. For a non-answer page that can go back, that
	 * page goes back. Otherwise notification 10017 is sent. Each hidden WebView passed over before
	 * the visible one also sends 10017. The result is false when the list is null or nothing is
	 * visible.
	 */
	public static boolean onKeyDown(){
		boolean consumed = false;
		if(webViewList != null){
			for(WebView m_webView:webViewList){
				if(m_webView.getVisibility() == WebView.VISIBLE){
					if(webViewType != Config.WebViewType.ANSWER.ordinal()){
						if(m_webView.canGoBack()){
							goBackWebView((String)m_webView.getTag());
						}else{				
							AppActivity.nativeUtilsNotifyMessage(10017, 0, 0, null, true);
						}
					}else{				
						AppActivity.nativeUtilsNotifyMessage(10017, 0, 0, null, true);
					}
					consumed = true;
					break;		
				}else{
					AppActivity.nativeUtilsNotifyMessage(10017, 0, 0, null, true);
				}
			}
		}
	
		return consumed;
	}
	
	/**
	 * Opens the URL in an external app through ACTION_VIEW, or shows a toast when hasBrowser finds
	 * no handler.
	 */
	public static void jumpUrl(String url)
	{
		if(!hasBrowser())
		{
			Toast.makeText(_activity, "未安装浏览器", Toast.LENGTH_LONG).show();
		}else
		{	
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			_activity.startActivity(it);
		}	
	}
	
	public static boolean hasBrowser()
    {
		PackageManager pm = _activity.getPackageManager();  
		Intent intent = new Intent("android.intent.action.VIEW");  
		intent.addCategory("android.intent.category.BROWSABLE");  
		intent.setData(Uri.parse("http://"));  
		@SuppressWarnings("deprecation")
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);  
		if (list == null)  
			return false;
		int count = list.size();  
		if (count > 0) // 有浏览器  
			return true;
		else  
			return false;  
    }
	
	/**
	 * urlTag must be non-null because equals is called on it. The first WebView whose tag matches
	 * is returned, or null when none matches or the list does not exist.
	 */
	public static WebView getWebViewByUrlTag(String urlTag){
		if(webViewList != null){
			for(WebView m_webView:webViewList){
				if(urlTag.equals(m_webView.getTag())){
					return m_webView;
				}
			}
		}
		return null;
	}
	
	/**
	 * func goes straight to loadUrl, so the caller must pass a "javascript:" URL to run script. An
	 * unknown tag does nothing.
	 */
	public static void callWebViewJsFunc(String func,String urlTag){
		WebView webview = getWebViewByUrlTag(urlTag);		
		if(webview != null){
			webview.loadUrl(func);	
		}
	}
	
	public static int getIntElementByUrlTag(String urlTag,String elementId){
		WebView webview = getWebViewByUrlTag(urlTag);
		return 0;
	}
	
	/**
	 * Runs the onclick handler of the element with the given id by loading a javascript: URL into
	 * the tagged page; an unknown tag does nothing.
	 */
	public static void callWebViewClickEventByUrlTag(String urlTag,String elementId){
		WebView webview = getWebViewByUrlTag(urlTag);
		if(webview != null){
			String jsString = "javascript:document.getElementById(\"" + elementId + "\").onclick();";
			webview.loadUrl(jsString);
		}
	}
	
	public static void loadWebViewByUrlTag(String urlTag,String url){
		WebView webview = getWebViewByUrlTag(urlTag);
		if(webview != null){
			webview.loadUrl(url);
		}
	}
	
	/**
	 * Any thread may call this; all view work is posted to the main looper. A non-answer request
	 * whose url matches an existing tag only makes that view visible again. An answer request
	 * first destroys every open WebView. Otherwise a new view is laid out, configured and loaded.
	 */
	public static void showWebView(final String jsonData){	
		webViewData = jsonData;
		QbSdk.reset(_activity);
		webViewScrollY = 0;
		if(jsonWebViewContrl == null){
			jsonWebViewContrl = new JSONObject();
		}
		Handler handler = new Handler(_activity.getMainLooper());
		handler.post(new Runnable(){
			public void run() {
				String url = "",jump = "";
				WebView webView = null;
				int left = 0,right = 0,top = 0,bottom = 0,width = 0,height = 0;
				Map<String,String> headerMap = null;
				DisplayMetrics displaysMetrics = new DisplayMetrics();
				_activity.getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
				int pixWidth = displaysMetrics.widthPixels;
				int pixHeight = displaysMetrics.heightPixels;
				// Scale factors against a 1024x768 reference, swapped in portrait; here they are
				// only logged. For example, a 1920x1080 screen gives 1.875 and 1.40625.
				final float scaleX,scaleY;
				if(pixWidth > pixHeight){
					scaleX = pixWidth / 1024f;
					scaleY = pixHeight / 768f;
				}else{
					scaleX = pixWidth / 768f;
					scaleY = pixHeight / 1024f;
				}
				
				try{
					JSONObject json = new JSONObject(jsonData);
					url = json.getString("url");
					// A missing key or malformed JSON throws into the empty catch. Values read
					// before the failure are kept and the rest stay at "", 0 or null, so for
					// example a missing "left" still builds a view at zero margins.
					webViewType = json.isNull("type") ? 0:json.getInt("type");
					
					if(webViewList != null){
						if(webViewType != Config.WebViewType.ANSWER.ordinal()){
							for(WebView m_webView:webViewList){
								if(url.equals(m_webView.getTag())){
									webView = m_webView;
									webView.setVisibility(WebView.VISIBLE);
									// Leaves run() entirely, so the reused view keeps its layout,
									// settings and handlers and is not added to the list again.
									return;
								}	
							}
						}else{
							// the answer page replaces every open page, so they leave the layout too
							for(WebView m_webView:webViewList){
								if(webLayout != null) webLayout.removeView(m_webView);
								m_webView.destroy();
							}
							webViewList.clear();
							webViewList = null;
						}
					}
					left = json.getInt("left");
					right = json.getInt("right");
					top = json.getInt("top");
					bottom = json.getInt("bottom");
					width = json.isNull("width") ? 0:json.getInt("width");
					height = json.isNull("height") ? 0:json.getInt("height");
					// A jumpUrl containing "readWeb" adds extra request headers and is then
					// reduced to the marker "readWeb", which shouldOverrideUrlLoading checks.
					// substring(8) keeps the text from index 8 on, e.g. "readWeb:abc" gives "abc"
					// for the headurl header.
					jump = json.isNull("jumpUrl") ? null:json.getString("jumpUrl");			
					if (jump != null){
						if(jump.contains("readWeb")){
							headerMap = new HashMap<String, String>();
							String jumpType = jump.substring(8);
							headerMap.put("headurl", jumpType);
							headerMap.put("platform", "android");
							headerMap.put("version", "kids_"+AppActivity.getVersionName()+"."+AppActivity.getPublishTime()+"_android");
							jump = "readWeb";
						}
					}
				}catch(Exception exi){
					
				}
				
				// The list and the shared layout are created lazily here and torn down by
				// closeWebView, so each close-all is followed by a fresh container.
				if(webViewList == null){
					webViewList = new ArrayList<WebView>();
				}
				RelativeLayout.LayoutParams build_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				if(webLayout == null){
					webLayout = new RelativeLayout(_activity);
                	_rootLayout.addView(webLayout,build_params);
				}
				
				Log.i("AppActivity","width = " + pixWidth + ";height = " + pixHeight);
				Log.i("APPActivity","scaleX = "+scaleX +"scaleY = "+scaleY);
				
				// Starts from full-screen size, then applies the request's margins and an explicit
				// width or height.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pixWidth,pixHeight);
				Log.i("AppActivity","storageRootPath = " + AppActivity.storageRootPath);
				lp.leftMargin = left;
                // An explicit width replaces the right margin only in landscape; in portrait, or
                // when width is 0, the right margin is used. For example, on a 1920x1080 screen
                // with width 800 the view is 800 pixels wide starting at leftMargin.
                if(width == 0 || pixWidth < pixHeight){
                	lp.rightMargin = right;
                }else{
                	lp.width = width;
                }
                lp.topMargin = top;
                lp.bottomMargin = bottom;
                // In the same way, an explicit height applies only in portrait. The bottom margin
                // is always set.
                if(height == 0 || pixWidth > pixHeight){
                	lp.topMargin = top;
                }else{
                	lp.height = height;
                }
                // An http request while getCurrentNetworkType reports -1 shows the error page
                // instead of creating a WebView. With a null view, its reload button replays
                // webViewData.
                if (url.trim().startsWith("http") && AppActivity.getCurrentNetworkType() == -1){
					showErrorPage(null,lp);
				} else {
					// Tribe mode takes TribeActivity's own WebView and does not add it to
					// webLayout; every other type gets a new WebView placed in webLayout.
					if(webViewType != Config.WebViewType.TRIBE.ordinal()){
						if (null == webView) {
							webView = new WebView(_activity);
							// Pages that carry the readWeb headers load without cache over a
							// transparent background.
							if (null != jump && jump.contains("readWeb")) {
								webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
								webView.setBackgroundColor(_activity.getResources().getColor(android.R.color.transparent));
							}
						}	
						webView.setLayoutParams(lp);
						webLayout.addView(webView);
					}else{
						webView = TribeActivity.getWebView();
					}
					
					// The tag is taken before the escape and trim below, so later lookups by tag
					// must use the url exactly as it came in the request.
					webView.setTag(new String(url));
					try{
						// The regex matches a backslash followed by a slash and the replacement is
						// a plain slash, so "a\/b" becomes "a/b".
						url = url.replaceAll("\\\\/", "\\/");
						// http pages are marked as already allowed. Any other page gets false, so
						// needContrl will hold back its later http navigations.
						int num = stringToInt(url);
						if (url.trim().startsWith("http")) {
							jsonWebViewContrl.put(num+"", true);
						}else{
							jsonWebViewContrl.put(num+"", false);
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
					url = url.trim();
					webViewList.add(webView);
					webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
					webView.setVerticalScrollBarEnabled(true);
					webView.setHorizontalScrollBarEnabled(false);
				    webView.setFocusableInTouchMode(true);
				    webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
					webView.requestFocusFromTouch();
					webView.requestFocus();
                    WebSettings webSetting = webView.getSettings();  
                    webSetting.setAllowFileAccess(true);  
                    webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  
                    webSetting.setBuiltInZoomControls(false);  
                    webSetting.setUseWideViewPort(true);  
                    webSetting.setSupportMultipleWindows(false);
                    webSetting.setLoadWithOverviewMode(true);
                    webSetting.setAppCacheEnabled(true);  
                    webSetting.setDatabaseEnabled(true);
                    webSetting.setDomStorageEnabled(true); 
    				webSetting.setJavaScriptEnabled(true);
    				webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
    				webSetting.setGeolocationEnabled(true);
    			    webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
    			    webSetting.setAppCachePath(_activity.getDir("appcache", Context.MODE_PRIVATE).getPath());
    			    webSetting.setDatabasePath(_activity.getDir("databases", Context.MODE_PRIVATE).getPath());
    			    webSetting.setGeolocationDatabasePath(_activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
                    webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
                   
                    webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
                    // The cookie manager is created and synced before the first load so the page
                    // starts with the stored cookies.
                    CookieSyncManager.createInstance(_activity);
                    CookieSyncManager.getInstance().sync();
                    if (url.startsWith("http")){
                    	if(headerMap != null){
                       		webView.loadUrl(url,headerMap);
                    	}else{
                    		webView.loadUrl(url);
                    	}
                    }else{
    					File file = new File(AppActivity.storageRootPath + url);
    					if(!file.exists()){
    						url = "file:///android_asset/" + url;
    						webView.loadUrl(url);
    					}else{
    						url = "file:///" + AppActivity.storageRootPath + url;
    						webView.loadUrl(url);
    					}
				    }
					// Final copy so the WebViewClient below can read the jump marker.
					final String jumpUrl = jump;
					// Every WebView built here gets the same id.
					webView.setId(WEBVIEW_ID);
					
					// Payment-type views expose a bridge object. The script that onPageFinished
					// injects calls its success or cancel methods, and both close the matching
					// payment activity.
					if(webViewType == Config.WebViewType.PAY_FOR_CMCC.ordinal()){
						webView.addJavascriptInterface(new Object(){
					    	@JavascriptInterface
					    	public void success(){
					    		PayForCMCCActivity.closeActivity();
					    		Log.i("JavascriptInterface","success");
					    	}
					    	
					    	@JavascriptInterface
					    	public void cancel(){
					    		PayForCMCCActivity.closeActivity();
					    		Log.i("JavascriptInterface","cancel");
					    	}
					    },"payForCMCC");
						
					}else if(webViewType == Config.WebViewType.PAY_FOR_CT.ordinal()){
						webView.addJavascriptInterface(new Object(){
					    	@JavascriptInterface
					    	public void success(){
					    		PayForCTActivity.closeActivity();
					    		Log.i("JavascriptInterface","success");
					    	}
					    	
					    	@JavascriptInterface
					    	public void cancel(){
					    		PayForCTActivity.closeActivity();
					    		Log.i("JavascriptInterface","cancel");
					    	}
					    },"payForCT");
					}
					
					// Downloads are not handled in-app; each download URL is handed to an external
					// ACTION_VIEW handler.
					try{
						webView.setDownloadListener(new DownloadListener()
						{
							@Override
							public void onDownloadStart(String url,String userAgent,String contentDisposition,String mimetype,long contentLength){
								Uri uri = Uri.parse(url);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								_activity.startActivity(it);
							}
						});
						
						webView.setWebChromeClient(new WebChromeClient(){
							@Override
							public boolean onJsAlert(WebView view, String url,String message, JsResult result){
								return super.onJsAlert(view, url, message, result);
							}
							
							@Override
							public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
							}
							
							@Override
							public void onHideCustomView() {
							}
							
							// All three openFileChooser variants store the callback in mUploadMsg
							// and open the same image-or-camera chooser under
							// REQUEST_CODE_IMAGE_CAPTURE; onActivityResult later answers it.
							public void openFileChooser(ValueCallback<Uri> uploadMsg){
								mUploadMsg = uploadMsg;
								_activity.startActivityForResult(Intent.createChooser(createDefaultOpenableIntent(), "File Chooser"),REQUEST_CODE_IMAGE_CAPTURE);
							}
							
						    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType){
						    	mUploadMsg = uploadMsg;  
					            Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
					            i.addCategory(Intent.CATEGORY_OPENABLE);  
					            i.setType("*/*");  
					            _activity.startActivityForResult(Intent.createChooser(createDefaultOpenableIntent(), "File Browser"),REQUEST_CODE_IMAGE_CAPTURE);
						    }

							@Override
							public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
								mUploadMsg = uploadMsg;  
					            _activity.startActivityForResult(Intent.createChooser(createDefaultOpenableIntent(), "File Chooser"),REQUEST_CODE_IMAGE_CAPTURE);  
						    }
							
							// Builds a chooser whose main choice is an image picker (EXTRA_INTENT)
							// with the camera capture offered as an extra initial option.
							private Intent createDefaultOpenableIntent(){
								Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
						        i.addCategory(Intent.CATEGORY_OPENABLE);  
						        i.setType("image/*");  
						        Intent chooser = createChooserIntent(createCameraIntent());  
						        chooser.putExtra(Intent.EXTRA_INTENT, i);  
						        return chooser;  
							}
							
							private Intent createChooserIntent(Intent... intents) {    
								Intent chooser = new Intent(Intent.ACTION_CHOOSER);  
		                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);  
		                        chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");  
		                        return chooser;  
		                    } 
							
							// Inserts an empty MediaStore image row titled with the current time
							// in yyyy_MM_dd_HH_mm_ss form and asks the camera to write into it.
							// Each call replaces mCameraFilePath.
							private Intent createCameraIntent() {  
		                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		                        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");  
		                        String filename = timeStampFormat.format(new Date());  
		                        ContentValues values = new ContentValues();  
		                        values.put(MediaStore.Images.Media.TITLE, filename);  
		                        mCameraFilePath = _activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
		                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraFilePath);  
		                        return intent;
		                    }
							
							@Override
							public void onProgressChanged(WebView view, int newProgress){
								super.onProgressChanged(view, newProgress);
							}
						});
						
						webView.setWebViewClient(new WebViewClient(){
							@Override
							public void onPageStarted(WebView view, final String url, Bitmap favicon) {
								super.onPageStarted(view, url, favicon);
								Log.i("dev_test start",url);
								AppActivity.nativeUtilsNotifyMessage(10013, 0, 0, url, true);		
								// Marks a load in progress so a pending finish notification from
								// the previous page is suppressed.
								isPageStart = true;
								canGoBack(view);
							}
							
							@Override  
							public void onPageFinished(WebView view, final String url){
								super.onPageFinished(view, url);
								Log.i("dev_test finish",url);
								isPageStart = false;
								// On the known operator payment pages, injected script rebinds
								// link or button clicks to the payForCMCC or payForCT bridge. On
								// the success pages, back navigation in the payment activity is
								// also disabled and paySuccess is set before the handler is
								// attached.
								if(url.contains("10086.cn")){
									if(url.contains("monthlyOrderHandle.jsp")){
										view.loadUrl("javascript:document.getElementsByTagName(\"a\")[1].onclick=function(){window.payForCMCC.cancel();}");
									}else if(url.contains("orderSuccess.jsp")){
										PayForCMCCActivity.setCanTouchBack(false);
										view.loadUrl("javascript:document.getElementsByTagName(\"a\")[0].onclick=function(){window.payForCMCC.success();}");
										PayForCMCCActivity.paySuccess = true;
									}
								}else if(url.contains("http://203.0.113.10:13888/LoveCartoon_ZC/H5Pay?")){
									view.loadUrl("javascript:document.getElementsByTagName(\"button\")[2].onclick=function(){window.payForCT.cancel();}");
								}else if(url.contains("189.cn")){
									if(url.contains("res_code=0")){
										PayForCTActivity.setCanTouchBack(false);
										view.loadUrl("javascript:document.getElementsByTagName(\"button\")[0].onclick=function(){window.payForCT.success();}");
										PayForCTActivity.paySuccess = true;
									}else{
										view.loadUrl("javascript:document.getElementsByTagName(\"button\")[0].onclick=function(){window.payForCT.cancel();}");
									}
								}
								
								// Waits 500 ms and sends 10012 only if no new page started
								// meanwhile, so a redirect chain reports finishing once, after its
								// last page.
								new Handler().postDelayed(new Runnable(){
									public void run() {	
										if(!isPageStart){
											AppActivity.nativeUtilsNotifyMessage(10012, 0, 0, url, true);
											Log.i("AppActivity","##################FInished");
										}
									}
								},500);
								
								canGoBack(view);
								// Restores the offset saved by reloadWebView, or scrolls to the
								// top after a navigation reset it to 0.
								view.scrollTo(0, webViewScrollY);
							}

							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								// Every navigation is handled here and the method always returns
								// true, so pages load only through the explicit loadUrl calls
								// below.
								webViewScrollY = 0;
								// These custom schemes report answer-page events as 10055, with
								// the third argument 0 to 7 telling them apart, and nothing is
								// loaded.
								if(url.startsWith("answermoduleurl:")){
									AppActivity.nativeUtilsNotifyMessage(10055, 0, 0, url, true);
								}else if(url.startsWith("cancelanswerurl:")){
									AppActivity.nativeUtilsNotifyMessage(10055, 0, 1, url, true);
								}else if(url.startsWith("stoptimeurl:")){
									AppActivity.nativeUtilsNotifyMessage(10055, 0, 2, url, true);
								}else if(url.startsWith("aginanswersheeturl:")){
									AppActivity.nativeUtilsNotifyMessage(10055, 0, 3, url, true);
								}else if(url.startsWith("answershareurl:")){
									AppActivity.nativeUtilsNotifyMessage(10055, 0, 4, url, true);
								}else if(url.startsWith("checkanwererror:")){
									AppActivity.nativeUtilsNotifyMessage(10055, 0, 5, url, true);
								}else if(url.startsWith("stopanwererror:")){
									AppActivity.nativeUtilsNotifyMessage(10055, 0, 6, url, true);
								}else if(url.startsWith("answersheetstart:")){
									AppActivity.nativeUtilsNotifyMessage(10055, 0, 7, url, true);
								}else{
									
									// A request that set jumpUrl follows the first rule set, and a
									// request without one follows the second. Links matching no
									// rule fall through to load in the same view.
									if ((null != jumpUrl) && !jumpUrl.equals("")){
										Log.i("AppActivity","jumpUrl = " + jumpUrl);
										Log.i("dev_test", "url = "+ url);
										if (url.contains("innerurl")) {
											String innerString = "";
											int arg1=0;
											// With the readWeb marker, "innerurl:5&bid=42" yields
											// "5" from index 9 and the integer 42 from index 15
											// on. Without "&bid", "innerurl:12" yields the two
											// characters "12". Other markers take the text after
											// the last colon. Text after "&bid=" must parse as an
											// integer, or parseInt throws.
											if("readWeb".equals(jumpUrl)){
												if (url.contains("&bid")){
													innerString = url.substring(9, 10);
													arg1 = Integer.parseInt(url.substring(15));
												}else{
													innerString = url.substring(9, 11);
												}
												
											}else {
												innerString = url.substring(url.lastIndexOf(":")+1);
											}
		
											AppActivity.nativeUtilsNotifyMessage(10011, arg1, 0, innerString, true);
											hideWebView((String)view.getTag());
											return true;
										}else if(url.contains("refresh")){
											hideWebView((String)view.getTag());
									    	String readRecordUrl = (String)view.getTag();
											view.loadUrl(readRecordUrl);
											return true;
										}else if (url.contains("share") || url.contains("bookurl") || url.contains("seriesurl")) {		
											AppActivity.nativeUtilsNotifyMessage(10011, 0, 0, url, true);
											hideWebView((String)view.getTag());		
											return true;
										}else if(url.contains("suburl")){
											AppActivity.nativeUtilsNotifyMessage(10011, 0, 0, url, true);	
											hideWebView((String)view.getTag());	
											return true;
										}else if (url.contains("file")) {
											if (!isFileScheme(url) || isFileScheme(view.getUrl())) {
												view.loadUrl(url);
											}
											return true;
										}else if(url.equals(jumpUrl)){
											AppActivity.nativeUtilsNotifyMessage(10024, 0, 0, jumpUrl, true);
											view.loadUrl(jumpUrl);
										}else if ((!url.startsWith("http") && !url.startsWith("https")) || url.endsWith(".apk")) {
											if(Utils.smartisanVersionGreater2_6()){
												if(webViewType != Config.WebViewType.TRIBE.ordinal() || !url.endsWith(".apk")){
													try {
														Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
														in.addCategory(Intent.CATEGORY_BROWSABLE);
														in.setComponent(null);
														_activity.startActivity(in);
													} catch (Exception e) {
														return true;
													}	
												}
											}
											return true;
										}
									}else{
										// Links with this fixed http prefix are dropped without
										// loading.
										if (url.startsWith("http://c.gdt.qq.com/")) {
											return true;
										}else if(url.contains("suburl")){
											AppActivity.nativeUtilsNotifyMessage(10011, 0, 0, url, true);
											hideWebView((String)view.getTag());
											return true;
										}else if(url.contains("share") || url.contains("bookurl") || url.contains("seriesurl")){
											AppActivity.nativeUtilsNotifyMessage(10011, 0, 0, url, true);
											hideWebView((String)view.getTag());
											return true;		
										}else if (url.contains("file")) {
											if (!isFileScheme(url) || isFileScheme(view.getUrl())) {
												view.loadUrl(url);
											}
											return true;
										}else if ((!url.startsWith("http") && !url.startsWith("https")) || url.endsWith(".apk")) {
											// External apps are started only while no view with id
											// btn_close exists in webLayout; otherwise the link is
											// dropped.
											View v = webLayout.findViewById(R.id.btn_close);
											if(null == v){
												try {
													Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
													in.addCategory(Intent.CATEGORY_BROWSABLE);
													in.setComponent(null);
													_activity.startActivity(in);
												} catch (Exception e) {
													e.printStackTrace();
												}	
											}
											return true;
										}
									}
									// 其余链接在当前WebView中打开
									view.loadUrl(url);
								}
								return true;
							}
							
							
							@Override
							public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
								super.onReceivedError(view, errorCode, description,failingUrl);
								Log.i("dev_test error",failingUrl);
								AppActivity.nativeUtilsNotifyMessage(10023, 0, 0, failingUrl, true);
								// Blanks the failed page before covering it with the error
								// overlay.
								view.loadUrl("javascript:document.body.innerHTML=\"\"");
								showErrorPage(view);
							}
						});
					}catch(Exception e){
					    e.printStackTrace();
					    Log.i("WebViewHelper", "setWebChromeClient Exception");
					}
				}
			
			}
		});
	}
	
	/**
	 * The page's own key is taken from its tag; a key that is missing throws JSONException, is
	 * logged and counts as not allowed. For a page not yet allowed, an http URL that contains
	 * neither excluded host is stored for approval, 10025 is sent and the view is hidden until
	 * parentsControlListener runs. The return value is true only in that case.
	 */
	public static boolean needContrl(WebView webView,String url){
		boolean need = false;
		try {
			String webUrl = (String)webView.getTag();
			int num = stringToInt(webUrl);
			if(jsonWebViewContrl.getBoolean(num + "")){
				return need;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (url.startsWith("http") && !url.contains("exampleco") && !url.contains("10.206.8.100")){
			need = true;
			contrlWebView = webView;
			contrlUrl = url;
			AppActivity.nativeUtilsNotifyMessage(10025, 0, 0, "", true);
			_activity.runOnUiThread(new Runnable() {
				public void run() {
					webView.setVisibility(WebView.GONE);
				}
			});
		}
		return need;
	}
	
	/**
	 * True for a non-null URL that begins with "file:" in any letter case once trimmed.
	 */
	private static boolean isFileScheme(String url){
		return url != null && url.trim().regionMatches(true, 0, "file:", 0, 5);
	}
	
	/**
	 * Sum of the UTF-16 char values, used as the jsonWebViewContrl key. For example, "ab" gives 97
	 * + 98 = 195; strings made of the same characters, such as "ba", give the same key.
	 */
	private static int stringToInt(String str){
		char chars[] = str.toCharArray();
		int num = 0;
		for(int i=0;i < chars.length;i++){
			num += chars[i];
		}
		return num;
	}
	
	/**
	 * Runs after a needContrl hold. The held view is shown again in every case. Any value other
	 * than "0" also marks its page as allowed and loads the held URL.
	 */
	public static void parentsControlListener(final String isSuccess){
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				contrlWebView.setVisibility(WebView.VISIBLE);
				if(!isSuccess.equals("0")){
					try {
						int num = stringToInt((String)contrlWebView.getTag());
						jsonWebViewContrl.put(num + "",true);
						contrlWebView.loadUrl(contrlUrl);
						contrlUrl = null;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public static void showErrorPageByUrlTag(String urlTag){
		WebView webview = getWebViewByUrlTag(urlTag);
		if(webview != null){
			showErrorPage(webview);
		}
	}
	
	/**
	 * The view's layout params must be RelativeLayout params, as for views placed in webLayout, or
	 * the cast fails.
	 */
	public static void showErrorPage(final View view){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
		showErrorPage(view,lp);
	}
	
	/**
	 * Each call builds a new overlay and stores it in the shared linear field, so closeErrorPage
	 * removes only the most recent one. lp positions the overlay where the WebView was.
	 */
	public static void showErrorPage(final View view,RelativeLayout.LayoutParams lp){
		Log.i("showErrorPage","showErrorPage");
		Handler handler = new Handler(_activity.getMainLooper());
		handler.post(new Runnable(){
			public void run() {
				linear = new LinearLayout(_activity);
				linear.setBackgroundResource(R.drawable.shape_webview);
				// The overlay takes the hidden WebView's current visibility, so an error on a page
				// that is already hidden stays hidden.
				if(null != view){
					linear.setVisibility(view.getVisibility());
					view.setVisibility(WebView.GONE);
				}
				webLayout.addView(linear, lp);
				
				LinearLayout.LayoutParams imgR = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				imgR.gravity = Gravity.CENTER;
				
				imgReload = new ImageView(_activity);
				imgReload.setAdjustViewBounds(true);
				imgReload.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imgReload.setPadding(30, 0, 50, 0);
				imgReload.setImageBitmap(Utils.getImageFromAssetsFile(_activity,"res/html/failure.png"));
				
				imgReload.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Clicks do nothing while getCurrentNetworkType returns -1. With a view,
						// the visible pages are reloaded; without one, the whole request is
						// replayed. The overlay is then removed.
						if(AppActivity.getCurrentNetworkType() != -1){
							if(null != view){
								view.setVisibility(WebView.VISIBLE);
								reloadWebView();
							}else{
								showWebView(webViewData);
							}
							closeErrorPage();
						}
					}
				});
				linear.addView(imgReload,imgR);
			}
		});
	}
	
	/**
	 * Posted to the main looper, so it runs after any showErrorPage post already queued; it clears
	 * linear so isErrorPageVisible turns false.
	 */
	public static void closeErrorPage(){
		Handler handler = new Handler(_activity.getMainLooper());
		handler.post(new Runnable(){
			public void run() {
				if (webLayout != null && linear != null) {
					linear.removeAllViews();
					webLayout.removeView(linear);
					linear.invalidate();
					linear = null;
				}	
			}
		});
	}
	
	/**
	 * Uses the same tag match as getWebViewByUrlTag; url must be non-null.
	 */
	public static boolean isWebViewExist(String url){
		if(webViewList != null){
			for(WebView m_webView:webViewList){
				if(url.equals(m_webView.getTag())){
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean isErrorPageVisible(){
		if(linear != null){
			return linear.getVisibility() == WebView.VISIBLE;
		}else{
			return false;
		}
	}
	
	/**
	 * Does nothing when no overlay or container exists.
	 */
	public static void setErrorPageVisible(final boolean visible){
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				if(webLayout != null && linear != null){
					if(visible){
						linear.setVisibility(WebView.VISIBLE);
					}else{
						linear.setVisibility(WebView.GONE);
					}
				}	
			}
		});
	}
	/**
	 * The error page goes first. In non-answer mode only the WebView whose tag matches is removed.
	 * A tribe view is reset and detached with the whole container but not destroyed, because
	 * TribeActivity supplies it. Other views are destroyed, and the container is detached when the
	 * last one goes. In answer mode, or when no tag matches, every WebView is destroyed and the
	 * type resets to 0.
	 */
	public static void closeWebView(final String url){
		closeErrorPage();
		Handler handler = new Handler(_activity.getMainLooper());
        handler.post(new Runnable()  
        {  
            public void run()  
            {  
        		if (webLayout != null && webViewList != null) {
					if(webViewType != Config.WebViewType.ANSWER.ordinal()){
						for(WebView m_webView:webViewList){
							if(url.equals(m_webView.getTag())){
								AppActivity.closeSoft();
								if(webViewType == Config.WebViewType.TRIBE.ordinal()){
									m_webView.reload();   
			                        m_webView.stopLoading();
			                        
			                        webLayout.removeAllViews();
			                        webViewList.remove(m_webView);
			                        _rootLayout.removeView(webLayout);
									webLayout = null;
								}else{
									webLayout.removeView(m_webView);
									webLayout.removeViewInLayout(m_webView);
									webLayout.invalidate();
									webViewList.remove(m_webView);
									m_webView.destroy();
									if(webViewList.size() == 0){
										_rootLayout.removeView(webLayout);
									    webLayout = null;
									}
								}
								return;
							}
						}
					}
					// 答题模式或未找到对应页面时，关闭全部WebView
					Log.i("WebViewHelper","closeWebView1");
					AppActivity.closeSoft();
					for(WebView m_webView:webViewList){
						Log.i("WebViewHelper","closeWebView2");
						webLayout.removeView(m_webView);
						webLayout.removeViewInLayout(m_webView);
						webLayout.invalidate();
						m_webView.destroy();
					}
					Log.i("WebViewHelper","closeWebView3");
					_rootLayout.removeView(webLayout);
					// Resetting the type lets the next request start outside answer mode.
					webViewType = 0;
					webViewList.clear();
					webViewList = null;
					webLayout = null;
				} 	
            }
        }
        );
	}
	
	/**
	 * In answer mode the url is ignored and every WebView is switched. Otherwise only the tagged
	 * view changes, while the error overlay follows the requested visibility whether or not a tag
	 * matched.
	 */
	public static void setWebViewVisible(final String url,final boolean visible){
		if(webViewType == Config.WebViewType.ANSWER.ordinal()){
			setAllWebViewVisible(visible);
		}else{		
			Handler handler = new Handler(_activity.getMainLooper());
	        handler.post(new Runnable(){
	            public void run(){  
	            	Log.i("++++++++++++++url",url);
	        		if (webLayout != null && webViewList != null) {
	        			for(WebView m_webView:webViewList){
	        				if(url.equals(m_webView.getTag())){
	        					if(visible){
	        						m_webView.setVisibility(WebView.VISIBLE);
	        					}else{
	        						m_webView.setVisibility(WebView.GONE);
	        					}
	        					setErrorPageVisible(visible);
	        				    break;
	        				}
	        			}
	        			setErrorPageVisible(visible);
	        		}
	            }
	        }
	        );
		}
	}
	
	/**
	 * Switches every WebView and the error overlay together; does nothing before the container
	 * exists.
	 */
	public static void setAllWebViewVisible(final boolean visible){
		Handler handler = new Handler(_activity.getMainLooper());
        handler.post(new Runnable(){  
            public void run(){  
        		if (webLayout != null && webViewList != null) {
        			for(WebView wb:webViewList){
        				if(visible){
        					wb.setVisibility(WebView.VISIBLE);
        				}else{
        					wb.setVisibility(WebView.GONE);
        				}
        			}	
        			setErrorPageVisible(visible);
        		}
            }
        }
        );
	}
	
	public static void hideWebView(String url){
		setWebViewVisible(url, false);
	}
	
	/**
	 * Pending file-chooser callback; it is cleared after each answer so a callback is never
	 * answered twice.
	 */
	public static ValueCallback<Uri> mUploadMsg;
	/**
	 * Goes back one step in every view tagged with url that has history, making it visible first,
	 * then removes the error overlay even if nothing went back.
	 */
	public static void goBackWebView(final String url){
		Handler handler = new Handler(_activity.getMainLooper());
        handler.post(new Runnable(){  
            public void run()  
            {  
        		if (webLayout != null) {
					for(WebView webView:webViewList){
						if(url.equals(webView.getTag())){
							if(webView.canGoBack()){
								webView.setVisibility(WebView.VISIBLE);
								webView.goBack();
							}
						}		
					}
        		}
        		closeErrorPage();
            }
        }
        );
	}
	
	/**
	 * True only for a tagged view that is visible and has history; false whenever the container
	 * does not exist.
	 */
	public static boolean canGoBack(String url){
		if(webLayout != null){
			for(WebView webView:webViewList){
				if(url.equals(webView.getTag()) && 
						webView.getVisibility() == WebView.VISIBLE && 
						webView.canGoBack()){
					return true;
				}		
			}
		}
		return false;
	}
	
	/**
	 * Reports whether the view can go back as 10014 with the second argument 1 or 0, and in tribe
	 * mode also toggles TribeActivity's back button. It runs on the UI thread and is skipped once
	 * the container is gone.
	 */
	public static void canGoBack(final WebView view){
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				if(webLayout != null){
					if(view.canGoBack()){
						if(webViewType == Config.WebViewType.TRIBE.ordinal()){
							TribeActivity.setBackVisible(true);
						}
						AppActivity.nativeUtilsNotifyMessage(10014, 1, 0, (String)view.getTag(), true);
					}else{
						if(webViewType == Config.WebViewType.TRIBE.ordinal()){
							TribeActivity.setBackVisible(false);
						}
						AppActivity.nativeUtilsNotifyMessage(10014, 0, 0, (String)view.getTag(), true);
					}
				}
			}
		});
	}
	
	/**
	 * Only visible views reload. Each saves its scroll offset first, so onPageFinished scrolls
	 * back to it; with several visible views, the last one's offset wins.
	 */
	public static void reloadWebView(){
		if(webViewList != null && webViewList.size() != 0){
			for(WebView webView:webViewList){
				if(webView.getVisibility() == WebView.VISIBLE){
					webViewScrollY = webView.getScrollY();
					webView.reload();
				}
			}
		}
	}
	
	/**
	 * True if any WebView is visible; if none is, the answer falls back to the error overlay's
	 * visibility. An empty or missing list returns false without checking the overlay.
	 */
	public static boolean isShowWebView(){
		if(webViewList != null && webViewList.size() != 0){
			for(WebView webView:webViewList){
				if(webView.getVisibility() == WebView.VISIBLE){
					return true;
				}
			}
		}else{
			return false;
		}
		return (isErrorPageVisible() ? true:false);
	}
	
	/**
	 * Starts TribeActivity from the UI thread, whatever thread calls this.
	 */
	public static void showTribe(){
		_activity.runOnUiThread(new Runnable() {
			public void run() {	
				Intent intent = new Intent(_activity,TribeActivity.class);
				_activity.startActivity(intent);
			}
		});	
	}
}
