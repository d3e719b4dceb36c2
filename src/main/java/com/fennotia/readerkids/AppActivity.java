package com.fennotia.readerkids;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fennotia.sdk.WXLogin;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;

/**
 * The app's main window, where the Cocos2d-x game runs. The game calls the Java statics through
 * JNI; what the Java side has to tell the game goes back through nativeUtilsNotifyMessage.
 */
public class AppActivity extends Cocos2dxActivity {
	/** Folder for temporary files, under storageRootPath. */
	public static final String TMPPATH = "tmp" + File.separator;

	public static AppActivity instance = null;
	/** The last intent that brought the app forward (a YouXueTong broadcast). */
	public static Intent m_intent = null;
	public static boolean isBackground = false;
	public static boolean isInShareMode = false;
	/** Whether the game's audio was paused by an audio focus loss. */
	public static boolean isPause = false;
	/** Seconds shown on the blue-pin screen. */
	public static int bluePinDuratio = 0;
	/** Root of the app's files, ending with a separator. */
	public static String storageRootPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		m_intent = getIntent();

		Config.initPath(this);
		storageRootPath = Config.ROOT_PATH[Config.MAIN_INDEX] + File.separator;
		new File(storageRootPath + TMPPATH).mkdirs();

		WebViewHelper.setActivity(this, mFrameLayout);
		WXLogin.initWXLogin(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isBackground = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isBackground = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		WebViewHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hands a message to the game: on the game's (GL) thread when onGlThread is set and the window
	 * exists, else at once.
	 */
	public static void nativeUtilsNotifyMessage(final int what, final int arg1, final int arg2,
			final String text, boolean onGlThread) {
		if (onGlThread && instance != null) {
			instance.runOnGLThread(new Runnable() {
				public void run() {
					onGameMessage(what, arg1, arg2, text);
				}
			});
		} else {
			onGameMessage(what, arg1, arg2, text);
		}
	}

	public void onNotifyMessage(int what, int arg1, int arg2, String text) {
		nativeUtilsNotifyMessage(what, arg1, arg2, text, true);
	}

	/** Gives WebViewHelper back this window and its layout, after another screen borrowed it. */
	public static void setWebViewContent() {
		if (instance != null) {
			WebViewHelper.setActivity(instance, instance.mFrameLayout);
		}
	}

	public static String getVersionName() {
		try {
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** The PUBLISH_TIME meta-data of the manifest. */
	public static String getPublishTime() {
		try {
			ApplicationInfo info = instance.getPackageManager().getApplicationInfo(
					instance.getPackageName(), PackageManager.GET_META_DATA);
			return String.valueOf(info.metaData.get("PUBLISH_TIME"));
		} catch (Exception e) {
			return "";
		}
	}

	/** -1 when offline, else the type of the connected network (ConnectivityManager.TYPE_...). */
	public static int getCurrentNetworkType() {
		ConnectivityManager manager = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/** Hides the soft keyboard. */
	public static void closeSoft() {
		if (instance == null) {
			return;
		}
		View view = instance.getCurrentFocus();
		if (view == null) {
			view = instance.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
