package com.altetix.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.altetix.sdk.api.ApiCalls;
import com.altetix.sdk.bean.OrderInfo;
import com.altetix.sdk.inter.NetworkCallback;
import com.altetix.sdk.util.JsonHelper;
import com.altetix.sdk.util.LogHelper;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.PrefsHelper;
import com.altetix.sdk.util.ResourceHelper;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		String url = getIntent().getExtras().getString("pay_url", "");// h5页面跳转逻辑的url
		appOrderId = getIntent().getExtras().getString("app_order_id");
		if (TextUtils.isEmpty(appOrderId)) {
			this.finish();
		}

		// The handler is created before the URL check because onPause and onDestroy call it
		// without a null check, even on the warning-dialog path.
		handler = new PayResultHandler(this);
		if (TextUtils.isEmpty(url)) {
			new AlertDialog.Builder(this).setTitle("警告").setMessage("必须配置需要打开的url 站点，请在PayDemoActivity类的h5Pay中配置")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PayActivity.this.finish();
						}
					}).show();
			return;
		}

		// The token is added as a query parameter, so a URL ending in /pay becomes
		// /pay?access_token= followed by the stored token.
		String host = url + "?access_token=" + PrefsHelper.getString(this, "access_token");

		LinearLayout container = new LinearLayout(getApplicationContext());
		LayoutParams lps = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		container.setOrientation(LinearLayout.VERTICAL);
		this.setContentView(container, lps);

		webView = new WebView(getApplicationContext());
		// Weight 1 lets the WebView take all the vertical space in the container.
		lps.weight = 1;
		webView.setVisibility(View.VISIBLE);
		container.addView(webView, lps);

		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setNeedInitialFocus(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSavePassword(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setMinimumFontSize(webSettings.getMinimumFontSize() + 8);
		webSettings.setAllowFileAccess(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webView.setVerticalScrollbarOverlay(true);

		webView.setWebViewClient(new PayWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(host);

	}

	@Override
	protected void onPause() {
		// Removing every posted callback stops polling while the activity is in the background;
		// onResume posts it again.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// without a pay page (no url) there is no payment to poll
		if (webView != null) {
			// pollThread is only posted to the handler as a Runnable and is never started, so each
			// query runs on the main thread, with the first one 1.5 s after resume.
			handler.postDelayed(pollThread, 1500);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
		// This runs on every destroy, whether the page closed on a final status or was left by the
		// user. The callback is only told to query the status; it is not given a result.
		if (payCallback != null) {
			payCallback.onQueryPayStatus();
		}
	}

	private WebView webView;
	private static String lastLoadedUrl;
	/**
	 * Static, so a caller sets it before starting this activity, and it stays set across instances
	 * until it is reassigned.
	 */
	public static NetworkCallback payCallback;
	private Handler handler;
	// 每 1.5 秒查询一次支付结果
	private Thread pollThread = new Thread() {
		public void run() {
			queryPayResult();
			handler.postDelayed(this, 1500);
		};
	};
	private String appOrderId;
	/**
	 * Holds the last payment link that was handed off. A repeat of the same link is ignored until
	 * PayRunnable clears the field, and it is volatile because PayRunnable writes it from a
	 * background thread.
	 */
	private volatile String pendingPayUrl = "";

	private class PayResultHandler extends Handler {
		WeakReference<PayActivity> activityRef;

		public PayResultHandler(PayActivity payActivity) {
			this.activityRef = new WeakReference<PayActivity>(payActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			PayActivity payActivity = this.activityRef.get();
			if (payActivity != null) {
				handleResult(msg, payActivity);
			}
		}

		private void handleResult(Message msg, PayActivity payActivity) {
			// Only a successful reply (arg1 0) whose data status is STATUS_SUCCESS or STATUS_FAIL
			// closes the page; any other status lets polling continue.
			if (msg.what == MessageWhat.PAY_RESULT && msg.arg1 == 0) {
				JSONObject jsonObject = JsonHelper.parseJson(msg.obj);
				JSONObject dataObject = JsonHelper.getJsonObject(jsonObject, "data");
				if (null != dataObject) {
					String payStatus = dataObject.optString("status", "");
					if (payStatus.equals("STATUS_SUCCESS") || payStatus.equals("STATUS_FAIL")) {
						payActivity.finish();
					}
				}
			}

		}

	}

	private class PayWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean switchUrl = true;
			LogHelper.logInfo("pay_url  " + url);

			// A URL containing alipay is non-empty, so startPayUrl returns true and this branch is
			// skipped. switchUrl stays true, which keeps the WebView from loading it.
			if (url == null || !url.contains("alipay") || !startPayUrl(url)) {
				if (url != null && (url.startsWith("weixin://wap/pay?") || url.startsWith("mqqwpa:"))) {
					// The same link reported by both this method and onPageStarted opens the
					// external app only once.
					if (!pendingPayUrl.equals(url)) {
						pendingPayUrl = url;
						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							startActivity(intent);
							lastLoadedUrl = url;
						} catch (Exception e) {
							if (e instanceof ActivityNotFoundException) {
								Toast.makeText(
										PayActivity.this,
										getString(ResourceHelper.getStringId(PayActivity.this, "pay_not_found_weixin")),
										Toast.LENGTH_SHORT).show();
							}

							// Returning false hands the URL back to the WebView when the app could
							// not be launched.
							switchUrl = false;
						}
					}
				} else {
					lastLoadedUrl = url;
					switchUrl = super.shouldOverrideUrlLoading(view, url);
				}
			}

			return switchUrl;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogHelper.logInfo("pay_url  " + url);

			// Repeats the routing in shouldOverrideUrlLoading for loads that start without passing
			// through it. The shared pendingPayUrl check keeps the two paths from launching the
			// same link twice.
			if (url == null || !url.contains("alipay") || !startPayUrl(url)) {
				if (url != null && (url.startsWith("weixin://wap/pay?") || url.startsWith("mqqwpa:"))) {
					if (!pendingPayUrl.equals(url)) {
						pendingPayUrl = url;
						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							startActivity(intent);
							lastLoadedUrl = url;
						} catch (Exception e) {
							if (e instanceof ActivityNotFoundException) {
								Toast.makeText(
										PayActivity.this,
										getString(ResourceHelper.getStringId(PayActivity.this, "pay_not_found_weixin")),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				} else {
					lastLoadedUrl = url;
					super.onPageStarted(view, url, favicon);
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		}
	}

	private class PayRunnable implements Runnable {
		private String url;

		public PayRunnable(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			PayTask alipay = new PayTask(PayActivity.this);
			// These Alipay SDK calls run on the thread started by startPayUrl, which keeps them
			// off the main thread.
			String orderinfo = alipay.fetchOrderInfoFromH5PayUrl(url);
			alipay.pay(orderinfo, true);
			// Clearing the field after pay returns lets the same alipay link start a new attempt.
			pendingPayUrl = "";
		}
	}

	/**
	 * Returns true when the URL is already pending (no new thread is started) or when a new thread
	 * was started; only an empty URL returns false.
	 */
	private boolean startPayUrl(String url) {
		boolean startSuccess = true;

		if (!pendingPayUrl.equals(url)) {
			pendingPayUrl = url;
			if (!TextUtils.isEmpty(url)) {
				new Thread(new PayRunnable(url)).start();
			} else
				startSuccess = false;
		}

		return startSuccess;
	}

	/**
	 * The sign is computed over app_id and app_order_id alone, before sign_type and the
	 * URL-encoded sign are added. The reply goes to handler, where PayResultHandler reads the
	 * status.
	 */
	public void queryPayResult() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", PrefsHelper.getString(this, "client_id"));
		params.put("app_order_id", appOrderId);
		String sign = OrderInfo.generateQueryPayResultSign(this, params);

		String encodedSign;
		try {
			encodedSign = URLEncoder.encode(sign, "UTF-8");
			params.put("sign_type", "md5");
			params.put("sign", encodedSign);
			ApiCalls.queryPayResult(params, this.handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
