/*
 * All sharing happens in onCreate from TSManager's fields, which the caller fills before starting
 * this screen; the Tencent SDK answers through listener, and that answer is reported to the game
 * and finishes the screen.
 */
package com.fennotia.readerkids;

import android.app.Activity;
import android.os.Bundle;

import com.fennotia.sdk.TSManager;
import com.renrilia.gl.tv.R;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Shares TSManager's page (url, title, message, image) to QQ, or to Qzone when QQZone is set,
 * through TSManager's Tencent instance, and reports the answer to the game as the WeChat share
 * does (10005 with 1 success, 3 cancelled, 2 failed). ActSplashScreen finishes it through the
 * static instance.
 */
public class TSActivity extends Activity {
	public static TSActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Set while the share is open and cleared again in report.
		AppActivity.isInShareMode = true;
		TSManager manager = TSManager.getInstance();
		Bundle params = new Bundle();
		if (manager.QQZone) {
			ArrayList<String> images = new ArrayList<String>();
			images.add(manager.imageUrl);
			// The Qzone path takes the image as a list, built above from the single imageUrl.
			params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
			params.putString(QzoneShare.SHARE_TO_QZONE_TITLE, manager.title);
			params.putString(QzoneShare.SHARE_TO_QZONE_SUMMARY, manager.message);
			params.putString(QzoneShare.SHARE_TO_QZONE_TARGET_URL, manager.url);
			params.putStringArrayList(QzoneShare.SHARE_TO_QZONE_IMAGE_URL, images);
			manager.mTencent.shareToQzone(this, params, listener);
		} else {
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			params.putString(QQShare.SHARE_TO_QQ_TITLE, manager.title);
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, manager.message);
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, manager.url);
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, manager.imageUrl);
			manager.mTencent.shareToQQ(this, params, listener);
		}
	}

	/**
	 * Each answer maps to the status code sent as arg2 and a string resource sent as the text.
	 */
	private final IUiListener listener = new IUiListener() {
		public void onComplete(Object response) {
			report(1, R.string.sharecode_success);
		}

		public void onError(UiError error) {
			report(2, R.string.sharecode_fail);
		}

		public void onCancel() {
			report(3, R.string.sharecode_cancel);
		}
	};

	private void report(int status, int textId) {
		AppActivity.isInShareMode = false;
		// onNotifyMessage passes true for the GL thread, so the game handles the message there
		// rather than on this thread.
		AppActivity.instance.onNotifyMessage(10005, 1, status, getString(textId));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points here, so a newer TSActivity that already replaced
		// instance is kept.
		if (instance == this) {
			instance = null;
		}
	}
}
