/*
 * Implements the SdkPlatform operations against the server: calls store their listener in a field,
 * start a request through ApiCalls with the shared handler, and MessageHandler later routes each
 * reply by message code to the matching listener. Preferences carry state between calls: access
 * tokens and open_id from token replies, and the server order_id from an order reply, which QR
 * code display and status queries then read. init must run first because it sets activity and
 * handler, and a recharge differs from sumbitOrder mainly in clearing submitListener so the order
 * reply opens the pay screen instead.
 */
package com.altetix.sdk.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.zgj.multiChannelPackageTool.MCPTool;
import com.altetix.sdk.activity.PayActivity;
import com.altetix.sdk.api.ApiCalls;
import com.altetix.sdk.api.InternetUtil;
import com.altetix.sdk.bean.ApkInfo;
import com.altetix.sdk.bean.CallBackResult;
import com.altetix.sdk.bean.LoginResult;
import com.altetix.sdk.bean.OrderInfo;
import com.altetix.sdk.bean.RechargeResult;
import com.altetix.sdk.exception.CrashHandler;
import com.altetix.sdk.inter.ICallBackListener;
import com.altetix.sdk.inter.IOnQueryOrderStatusListener;
import com.altetix.sdk.inter.IOnRechargeListener;
import com.altetix.sdk.inter.IOnShowPayQRCodeListener;
import com.altetix.sdk.inter.IOnSubmitOrderListener;
import com.altetix.sdk.inter.InitTokenListener;
import com.altetix.sdk.inter.NetworkCallback;
import com.altetix.sdk.inter.SdkPlatform;
import com.altetix.sdk.tv.TvPadPromptActivity;
import com.altetix.sdk.tv.pay.TvPayCenterActivity;
import com.altetix.sdk.util.JsonHelper;
import com.altetix.sdk.util.LogHelper;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.OverlayPermissionHelper;
import com.altetix.sdk.util.PrefsHelper;
import com.altetix.sdk.util.QrCodeHelper;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

class DefaultPlatform implements SdkPlatform, NetworkCallback {

	private static DefaultPlatform instance;
	private Activity activity;
	private ICallBackListener initListener;
	private InitTokenListener tokenListener;
	/**
	 * Doubles as a routing switch: when non-null the order reply goes to this listener, when null
	 * it goes to openPayScreen for a recharge.
	 */
	private IOnSubmitOrderListener submitListener;
	private IOnShowPayQRCodeListener qrCodeListener;
	private IOnQueryOrderStatusListener queryListener;
	private IOnRechargeListener rechargeListener;
	private ImageView qrCodeView;
	/**
	 * Created in init and passed with each request started here, so replies come back through
	 * MessageHandler.
	 */
	private Handler handler;
	/**
	 * The app's own order id from the last recharge or sumbitOrder; queryPayStatus sends it as
	 * app_order_id.
	 */
	private String orderId;

	private DefaultPlatform() {
	}

	static DefaultPlatform getInstance() {
		if (instance == null) {
			instance = new DefaultPlatform();
		}
		return instance;
	}

	@Override
	public void init(Context context, boolean debug,
			ICallBackListener listener) {
		// Set first so logging during the rest of init follows the debug flag.
		LogHelper.enabled = debug;
		adjustForTablet(context);
		ApiCalls.resetPassportUrl(true);
		PrefsHelper.loadAppInfo(context);
		initListener = listener;
		handler = new MessageHandler(this);
		// The context must be an Activity; the cast throws otherwise.
		activity = (Activity) context;
		CrashHandler.getInstance(activity);
		initSdkHelper();
		initChannel(context);
		// The ticket reply drives the rest of init: it either requests a token or reports success
		// to initListener.
		ApiCalls.getTicket(handler, context);
		// is_first_run defaults to true and stays true until a successful code 25 message writes
		// false, so the run report is sent on each launch until one succeeds.
		if (PrefsHelper.getBoolean(context, "is_first_run", true))
			ApiCalls.reportGameRun(context, handler);
	}

	@Override
	public void recharge(Context context, OrderInfo orderInfo,
			IOnRechargeListener rechargeListener) {

		// Without READ_PHONE_STATE the permission is requested and nothing else happens; the
		// caller has to call recharge again once it is granted.
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			List<String> permissions = new ArrayList<>();

			permissions.add(Manifest.permission.READ_PHONE_STATE);
			String[] array = permissions.toArray(new String[permissions.size()]);
			ActivityCompat.requestPermissions((Activity) context, array, 124);
			return;
		}
		if (!InternetUtil.isNetworkConnected(activity)) {
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
			LogHelper.logInfo("checkNetWorkStatus  error");
			return;
		}
		// open_id comes from the last stored token reply, so a token should have been obtained
		// before paying.
		orderInfo.setApp_user_id(PrefsHelper.getString(activity,
				"open_id"));
		try {
			orderId = orderInfo.getApp_order_id();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.rechargeListener = rechargeListener;
		// Cleared so the order reply is routed to openPayScreen rather than to a listener left
		// from an earlier sumbitOrder.
		submitListener = null;
		ApiCalls.submitOrderInfo(orderInfo, buildOrderSignParams(orderInfo),
				handler);
	}

	/**
	 * Puts sign_type md5 into the map before computing the signature, so generatePaySign sees it,
	 * then adds the sign itself; a null order yields null.
	 */
	private HashMap<String, String> buildOrderSignParams(OrderInfo orderInfo) {
		if (orderInfo == null)
			return null;
		HashMap<String, String> orderParams = new HashMap<>();
		orderParams.put("sign_type", "md5");
		String sign = OrderInfo.generatePaySign(orderInfo,
				activity, orderParams);
		orderParams.put("sign", sign);
		return orderParams;
	}

	// A recharge's accepted order opens the pay screen (phone or TV); its close queries the result
	private void openPayScreen(CallBackResult result, Bundle data) {
		// A failed submit reaches the recharge listener with the reply object, or the error text,
		// as its message.
		if (!result.isSuccess()) {
			RechargeResult rs = new RechargeResult();
			rs.setSuccess(false);
			rs.setMsg(String.valueOf(result.getObject()));
			rechargeListener.onRecharge(rs);
			return;
		}
		// A successful result always carries the parsed JSON with a data object, since the
		// SUBMIT_ORDER branch marks success only then.
		JSONObject order = ((JSONObject) result.getObject()).optJSONObject("data");
		Intent intent;
		// is_mobile defaults to true; adjustForTablet writes false on wide screens, which selects
		// the TV pay center here.
		if (PrefsHelper.getBoolean(activity, "is_mobile", true)) {
			// Static fields hand this platform to the pay screens, since an Intent cannot carry
			// it.
			PayActivity.payCallback = this;
			intent = new Intent(activity, PayActivity.class);
			intent.putExtra("pay_url", order.optString(OrderInfo.PAY_URL));
			intent.putExtra("app_order_id", orderId);
		} else {
			TvPayCenterActivity.networkCallback = this;
			intent = new Intent(activity, TvPayCenterActivity.class);
			// The TV screen takes the serializable order from the reply message's bundle, plus the
			// server order_id rather than the app's own id.
			intent.putExtra("order", data.getSerializable("order"));
			intent.putExtra("order_result", order.optString("order_id"));
		}
		activity.startActivity(intent);
	}

	/**
	 * Holds the platform weakly so a pending message does not keep it alive; a message arriving
	 * after it is collected is dropped.
	 */
	private static class MessageHandler extends Handler {
		private WeakReference<DefaultPlatform> platformRef;

		public MessageHandler(DefaultPlatform platform) {
			platformRef = new WeakReference<>(platform);
		}

		@Override
		public void handleMessage(Message msg) {
			DefaultPlatform platform = platformRef.get();
			if (platform != null)
				dispatchMessage(platform, msg);
		}

		private void dispatchMessage(DefaultPlatform platform, Message msg) {
			// Each branch takes arg1 0 as a received reply and any other value as a failure,
			// passing obj on as the error text where it reports one.
			if (msg.what == MessageWhat.SUBMIT_ORDER) {
				CallBackResult result = new CallBackResult();
				if (msg.arg1 == 0) {
					LogHelper.logInfo("onResponse " + msg.obj);
					JSONObject json = JsonHelper.parseJson(msg.obj);
					result.setObject(json);
					// Success needs a data object; its order_id is then stored for showPayQRCode
					// and queryOrderStatus, while a reply without data keeps the JSON as object
					// but is not marked successful.
					if (json != null && json.optJSONObject("data") != null) {
						JSONObject subData = json.optJSONObject("data");
						PrefsHelper.putString(platform.activity,
								"order_id",
								subData.optString("order_id"));
						result.setSuccess(true);
					}
				} else {
					result.setSuccess(false);
					result.setObject(msg.obj);
				}
				if (platform.submitListener != null)
					platform.submitListener.onBack(result);
				else
					platform.openPayScreen(result, msg.getData());
			} else if (msg.what == MessageWhat.PAY_RESULT) {
				if (msg.arg1 == 0) {
					JSONObject json = JsonHelper.getJsonObject(
							JsonHelper.parseJson(msg.obj), "data");
					if (json != null) {

						// Missing fields fall back to an empty status, an empty order id and an
						// amount of 0.
						String result = json.optString("status", "");
						String orderId = json.optString("order_id", "");
						int amount = json.optInt("amount", 0);

						RechargeResult rs = new RechargeResult();
						rs.setAmount(amount + "");
						rs.setOrder_number(orderId);

						// Only STATUS_SUCCESS counts as paid, and any other or missing status is
						// reported as failure; the amount is passed as text, so 600 becomes "600".
						if (result.equals("STATUS_SUCCESS")) {
							rs.setSuccess(true);
						} else {
							rs.setSuccess(false);
						}
						platform.rechargeListener.onRecharge(rs);
					}
				} else {
					RechargeResult result = new RechargeResult();
					result.setSuccess(false);
					result.setMsg(msg.obj.toString());
					platform.rechargeListener.onRecharge(result);
				}
			} else if (msg.what == MessageWhat.GET_TICKET) {
				if (msg.arg1 == 0) {
					String userId = PrefsHelper.getString(platform.activity,
							"client_user_id");
					LogHelper.logInfo("get TICKET success user id:" + userId);
					// With a stored client_user_id, init goes on to request a token and
					// initListener is not answered in this branch; without one, init succeeds at
					// once.
					if (!TextUtils.isEmpty(userId)) {
						platform.requestToken(userId, true);
					} else {
						CallBackResult result = new CallBackResult(true, "初始化成功");
						platform.initListener.onBack(result);
					}
				} else {
					CallBackResult result = new CallBackResult(false, "初始化失败"
							+ msg.obj);
					platform.initListener.onBack(result);
				}
			} else if (msg.what == 40) {
				// Stores access_token, refresh_token and open_id from data, then answers
				// initListener rather than tokenListener.
				if (msg.arg1 == 0) {
					LogHelper.logInfo("init token success");
					JSONObject data = JsonHelper.getJsonObject(
							JsonHelper.parseJson(msg.obj), "data");
					PrefsHelper.putString(platform.activity,
							"access_token",
							JsonHelper.getJsonString(data, "access_token"));
					PrefsHelper.putString(platform.activity,
							"refresh_token",
							JsonHelper.getJsonString(data, "refresh_token"));
					PrefsHelper.putString(platform.activity,
							"open_id",
							JsonHelper.getJsonString(data, "open_id"));
					CallBackResult result = new CallBackResult(true, "初始化成功");
					platform.initListener.onBack(result);
				} else {
					CallBackResult result = new CallBackResult(false, "初始化失败"
							+ msg.obj);
					platform.initListener.onBack(result);
				}
			} else if (msg.what == 23) {
				// When data is present, opens the pad prompt screen with its gamepad and control
				// image URLs; failures are ignored.
				if (msg.arg1 == 0) {
					JSONObject data = JsonHelper.getJsonObject(
							JsonHelper.parseJson(msg.obj), "data");
					if (data != null) {
						String gamePadImgUrl = data
								.optString("gamepad_img_src");
						String controlImgUrl = data
								.optString("control_img_src");
						platform.activity
								.startActivity(TvPadPromptActivity.newIntent(
										platform.activity, gamePadImgUrl,
										controlImgUrl));
					}
				}
			} else if (msg.what == 25) {
				if (msg.arg1 == 0) {
					PrefsHelper.putBoolean(platform.activity,
							"is_first_run", false);
				}
			} else if (msg.what == 39) {
				// Same token storage as the branch above, but it reports to tokenListener and
				// passes the raw reply as the result's object.
				if (msg.arg1 == 0) {
					LogHelper.logInfo("get token success");
					JSONObject data = JsonHelper.getJsonObject(
							JsonHelper.parseJson(msg.obj), "data");
					PrefsHelper.putString(platform.activity,
							"access_token",
							JsonHelper.getJsonString(data, "access_token"));
					PrefsHelper.putString(platform.activity,
							"refresh_token",
							JsonHelper.getJsonString(data, "refresh_token"));
					PrefsHelper.putString(platform.activity,
							"open_id",
							JsonHelper.getJsonString(data, "open_id"));
					CallBackResult result = new CallBackResult(true, "初始化token成功");
					result.setObject(msg.obj);
					platform.tokenListener.onBack(result);
				} else {
					CallBackResult result = new CallBackResult(false, "初始化token失败"
							+ msg.obj);
					platform.tokenListener.onBack(result);
				}
			} else if (msg.what == MessageWhat.PAYMENT_QR_CODE) {
				CallBackResult result = new CallBackResult();
				if (msg.arg1 == 0) {
					JSONObject json = JsonHelper.getJsonObject(
							JsonHelper.parseJson(msg.obj), "data");
					String qrCodeUrl = JsonHelper.getJsonString(json, "qrcode");
					// The view gets a QR code only for a non-empty qrcode value; the listener is
					// called either way and marked successful only in that case.
					if (!TextUtils.isEmpty(qrCodeUrl)) {
						result.setSuccess(true);
						QrCodeHelper.createQRCode(platform.activity,
								platform.qrCodeView, qrCodeUrl);
					}
				}
				platform.qrCodeListener.onBack(result);
			} else if (msg.what == MessageWhat.PAY_QR_CODE_STATUS) {
				CallBackResult result = new CallBackResult();
				if (msg.arg1 == 0) {
					JSONObject json = JsonHelper.parseJson(msg.obj);
					String data = JsonHelper.getJsonString(json, "data");
					// Only a data value parsing to 1 counts as paid; null, empty or the text null
					// skip parsing and leave the result unsuccessful.
					if (data != null && !"".equals(data) && !"null".equals(data)
							&& Integer.parseInt(data) == 1) {
						result.setSuccess(true);
					}
				}
				platform.queryListener.onBack(result);
			}
		}
	}

	@Override
	public void onCallBack(CallBackResult result) {
	}

	@Override
	public void onQueryPayStatus() {
		queryPayStatus();
	}

	/**
	 * Signs while the map holds only app_id and app_order_id, then adds sign_type and the
	 * URL-encoded sign before sending; it uses orderId, so a recharge or sumbitOrder must have run
	 * first.
	 */
	public void queryPayStatus() {
		HashMap<String, String> queryParams = new HashMap<>();
		queryParams.put("app_id",
				PrefsHelper.getString(activity, "client_id"));
		queryParams.put("app_order_id", orderId);
		String sign = OrderInfo.generateQueryPayResultSign(activity,
				queryParams);
		try {
			String urlEncodesign = URLEncoder.encode(sign, "UTF-8");
			queryParams.put("sign_type", "md5");
			queryParams.put("sign", urlEncodesign);
			ApiCalls.queryPayResult(queryParams, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError() {
	}

	@Override
	public void onLogin(LoginResult result) {
	}

	@Override
	public void onLoginError(LoginResult result) {

	}

	@Override
	public void initTokenById(String userId, InitTokenListener listener) {
		// The id is stored so that a later init can request a token for it from the ticket reply.
		tokenListener = listener;
		PrefsHelper.putString(activity, "client_user_id",
				userId);
		requestToken(userId, false);
	}

	private void requestToken(String userId, boolean isInit) {
		HashMap<String, String> tokenParams = new HashMap<>();
		tokenParams.put("client_id",
				PrefsHelper.getString(activity, "client_id"));
		tokenParams.put("client_secret",
				PrefsHelper.getString(activity, "client_secret"));
		tokenParams.put("grant_type", "client_user");
		tokenParams.put("channel_id",
				PrefsHelper.getString(activity, "channel_id"));
		tokenParams.put("client_user_id", userId);
		// isInit is true only when called from the ticket reply during init, and false when called
		// from initTokenById.
		if (isInit)
			ApiCalls.initTokenById(tokenParams, handler);
		else
			ApiCalls.getTokenById(tokenParams, handler);
	}

	@Override
	public void initTokenById(long clientUserId, InitTokenListener listener) {
		initTokenById(clientUserId + "", listener);
	}

	/**
	 * 提交订单 在回调中获取订单号信息
	 * 
	 * @param orderInfo
	 * @param listener
	 */
	@Override
	public void sumbitOrder(OrderInfo orderInfo,
			IOnSubmitOrderListener listener) {
		// Same order preparation as recharge, but the listener is kept so the reply goes to it
		// instead of the pay screen.
		orderInfo.setApp_user_id(PrefsHelper.getString(activity,
				"open_id"));
		try {
			orderId = orderInfo.getApp_order_id();
		} catch (Exception e) {
			e.printStackTrace();
		}
		submitListener = listener;
		ApiCalls.submitOrderInfo(orderInfo, buildOrderSignParams(orderInfo),
				handler);
	}

	/**
	 * 显示支付二维码
	 * 
	 * @param qrCodeView
	 * @param payType
	 * @param listener
	 */
	@Override
	public void showPayQRCode(ImageView qrCodeView, int payType,
			IOnShowPayQRCodeListener listener) {
		qrCodeListener = listener;
		this.qrCodeView = qrCodeView;
		// Sends the order_id saved from the last successful order reply, so an order must have
		// been submitted first; payType is passed through unchanged.
		ApiCalls.getPaymentQrCode(activity,
				PrefsHelper.getString(activity, "order_id"),
				payType, handler);
	}

	/**
	 * 得到二维码支付结果
	 * 
	 * @param listener
	 */
	@Override
	public void queryOrderStatus(
			IOnQueryOrderStatusListener listener) {
		queryListener = listener;
		// Also keyed by the saved order_id, so it reports on the most recently submitted order.
		ApiCalls.getPayQrCodeStatus(PrefsHelper.getString(activity,
				"order_id"), handler);
	}

	/**
	 * 清除token
	 */
	@Override
	public void cleanToken() {
		// Removing client_user_id as well means the next init reports success without requesting a
		// token.
		PrefsHelper.remove(activity, "client_user_id");
		PrefsHelper.remove(activity, "access_token");
		PrefsHelper.remove(activity, "refresh_token");
		PrefsHelper.remove(activity, "open_id");
	}

	public void initSdkHelper() {
		OverlayPermissionHelper.requestOverlayPermission(activity);
	}

	private void initChannel(Context context) {
		// A non-numeric channel id leaves channelId at 0 in ApkInfo, while the raw string is still
		// saved as channel_id and sent along for the download URL.
		String cid = MCPTool.getChannelId(context,
				"YOUR_MCPTOOL_PASSWORD", "0");
		int channelId = 0;
		try {
			channelId = Integer.parseInt(cid);
		} catch (Exception e) {
		}
		ApkInfo.getInstance().setChannelId(channelId);
		PrefsHelper.putString(context, "channel_id",
				cid);
		ApiCalls.saveDownloadUrl(context,
				PrefsHelper.getString(context, "client_id"), cid);
	}

	// Wide screens (960dp and up) are not treated as mobile
	private void adjustForTablet(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width in dp is pixels over density, so 1920 px at density 1.5 gives 1280 dp; only false
		// is ever written, so a narrower screen leaves any stored value unchanged.
		float width = metrics.widthPixels / metrics.density;
		if (width >= 960)
			PrefsHelper.putBoolean(context, "is_mobile", false);
	}
}
