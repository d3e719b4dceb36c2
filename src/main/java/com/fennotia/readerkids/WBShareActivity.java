/*
 * Holds share content in static fields and a static bitmap, with an activity whose only active
 * behaviour is on results: a cancelled result clears the bitmap and finishes, and other result
 * codes are ignored. sendMessage starts a new thread whose run body is empty, and the two send
 * helpers do nothing.
 */
package com.fennotia.readerkids;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

public class WBShareActivity extends Activity {
	private static final String TAG = "WBShareActivity";
	public static final String KEY_SHARE_TYPE = "key_share_type";
	public static final int SHARE_CLIENT = 1;
	public static final int SHARE_ALL_IN_ONE = 2;

	public static String AppKey		= "";
	public static String REDIRECT_URL = "";
	/**
	 * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数。
	 * 
	 * 目前 Scope 支持传入多个 Scope 权限，用逗号分隔。
	 */
	public static String SCOPE = "email,direct_messages_read,direct_messages_write,"
					   + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					   + "follow_app_official_microblog," + "invitation_write";

	public static String url = null;
	public static String title = null;
	public static String message = null;
	public static String imageUrl = null;
	

	protected static final int MAX_SIZE = 30720;
	protected static final int THUMB_SIZE_WIDTH = 138;
	protected static final int THUMB_SIZE_HEIGHT = 138;

	static Bitmap bmp = null;
	/**
	 * Defaults to SHARE_CLIENT (1); SHARE_ALL_IN_ONE is 2.
	 */
	private int mShareType = SHARE_CLIENT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_CANCELED is acted on, and bmp is cleared before finish so the next share
		// starts with no bitmap.
		if (resultCode == RESULT_CANCELED) {
			//在这里处理分享取消
			bmp = null;
			finish();
		}
	}

	public void sendMessage() {
		new Thread() {
			@Override
			public void run() {
			}
		}.start();
	}

	private void sendMultiMessage(Bitmap bitmap) {

	}

	private void sendSingleMessage(Bitmap bitmap) {
	}


}
