package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Plain stand-in for the QQ open SDK's entry point (a sign-in and share service that no registry
 * serves). QQ is not installed here, and every share answers so through the listener's onError.
 */
public class Tencent {
	/** The error code the stand-in answers with: QQ is not installed. */
	public static final int ERROR_QQ_NOT_INSTALLED = -6;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public String getAppId() {
		return appId;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	private void notInstalled(IUiListener listener) {
		listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
	}
}
