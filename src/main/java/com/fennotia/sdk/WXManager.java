/*
 * Static helpers around the WeChat open SDK for sharing a web page to a chat or to the timeline.
 * initWXManager must run first: it stores the context and creates and registers the IWXAPI using
 * the "AppId" parameter. shareContent builds the webpage message, downloads an optional thumbnail
 * on a background thread, then on the main looper scales and encodes it and sends the request.
 * onResp turns the SDK's share result into an onNotifyMessage call with code 10005 and a localized
 * text.
 */
package com.fennotia.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.fennotia.readerkids.AppActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renrilia.gl.tv.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class WXManager {
	protected static final int THUMB_SIZE_WIDTH = 138;
	protected static final int THUMB_SIZE_HEIGHT = 138;
	/**
	 * The thumbnail byte limit: 30 * 1024 = 30720 bytes.
	 */
	protected static final int MAX_SIZE = 30 * 1024;

	private static IWXAPI wxApi;
	private static Context _context;

	/**
	 * @brief 初始化微信分享管理器
	 * @param context  上下文
	 * @param params   参数
	 * @return 无
	 */
	public static void initWXManager(Context context, HashMap<String, Object> params) {

		_context = context;
		// String.valueOf turns a missing "AppId" into the text "null" instead of throwing.
		String wxAppID = String.valueOf(params.get("AppId"));
		wxApi = WXAPIFactory.createWXAPI(context, wxAppID);
		wxApi.registerApp(wxAppID);

	}

	protected static String buildTransaction(final String type) {
		// For "webpage" this gives "webpage" followed by the current millisecond count; a null
		// type gives just the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Cleared when a share response arrives. Each share downloads its image into a variable of its
	 * own, so two shares at once do not swap thumbnails.
	 */
	static Bitmap bmp = null;

	/**
	 * Encodes the bitmap as JPEG, starting at quality 100. Each loop pass re-encodes at the
	 * current quality and then lowers it by 10: 100, 90, ... 0. The loop stops once the data is at
	 * most 30720 bytes or after the quality-0 pass, so the result can still be larger than
	 * MAX_SIZE.
	 */
	private static byte[] compressImage(final Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);

		while ((baos.toByteArray().length > MAX_SIZE) && (options >= 0)) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}

		return baos.toByteArray();
	}

	/**
	 * @brief 请求分享至微信
	 */
	public static void shareContent(final String web, final String text, final String content, final String img,
			final String type, final boolean transtoFriendCircle) {

		// startsWith("http") also accepts https; a bad URL throws here before any thread is
		// started.
		if ((web == null) || web.equals("") || !web.startsWith("http")) {
			throw new IllegalArgumentException();
		}

		final WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = web;

		final WXMediaMessage msg = new WXMediaMessage(webpage);
		// For the timeline, content becomes the title and no description is set; for a chat, text
		// is the title and content is the description.
		if (transtoFriendCircle == true) {
			if (content != null) {
				msg.title = content;
			}

		} else {
			if (text != null) {
				msg.title = text;
			}
			if (content != null) {
				msg.description = content;
			}
		}

		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// Without an image, or when its download or decode fails, the page goes without a
		// thumbnail.
		Thread thread = new Thread() {
			public void run() {
				Bitmap downloaded = null;
				if (img != null) {
					// try-with-resources closes the stream; decodeStream returns null for data it
					// cannot decode, which leaves the share without a thumbnail.
					try (InputStream in = new URL(img).openStream()) {
						downloaded = BitmapFactory.decodeStream(in);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				final Bitmap image = downloaded;

				// The request is built and sent on the main looper, which needs _context from
				// initWXManager.
				new Handler(_context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {

						if (image != null) {
							// The image is stretched to 138x138 whatever its aspect ratio.
							Bitmap thumbBmp = Bitmap.createScaledBitmap(image, THUMB_SIZE_WIDTH, THUMB_SIZE_HEIGHT, true);

							if ((thumbBmp != null) && !thumbBmp.isRecycled()) {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// PNG at full quality is tried first; only data over 30720 bytes
								// is replaced by the JPEG loop in compressImage.
								thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
								msg.thumbData = baos.toByteArray();

								if (baos != null) {
									try {
										baos.close();
									} catch (IOException e) {
									}
								}

								if ((msg.thumbData != null) && (msg.thumbData.length > MAX_SIZE)) {
									msg.thumbData = compressImage(thumbBmp);
								}

								if ((thumbBmp != null) && !thumbBmp.isRecycled()) {
									thumbBmp.recycle();
								}
							}
						}

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						// false sends to a chat session, true to the timeline.
						req.scene = transtoFriendCircle == false ? SendMessageToWX.Req.WXSceneSession
								: SendMessageToWX.Req.WXSceneTimeline;
						// su only tells whether the SDK accepted the request; the share result
						// arrives later through onResp.
						boolean su = wxApi.sendReq(req);
						Log.d("sendReq", "su" + su);
					}
				});
			}
		};

		// 网络请求不能在主线程中执行
		thread.start();

	}

	/**
	 * @brief 微信分享相应
	 */
	public static void onResp(BaseResp resp) {
		// Only send-message responses are handled; any other response type is ignored.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			switch (resp.errCode) {
			// All three branches use 10005 and 1; the third argument is 1 for success, 3 for
			// cancel and 2 for any other error code.
			case BaseResp.ErrCode.ERR_OK:
				AppActivity.instance.onNotifyMessage(10005, 1, 1,
						_context.getString(R.string.sharecode_success));
				bmp = null;
				break;

			case BaseResp.ErrCode.ERR_USER_CANCEL:
				AppActivity.instance.onNotifyMessage(10005, 1, 3,
						_context.getString(R.string.sharecode_cancel));
				bmp = null;
				break;

			default:
				AppActivity.instance.onNotifyMessage(10005, 1, 2,
						_context.getString(R.string.sharecode_fail));
				bmp = null;
				break;
			}
		}
	}
}
