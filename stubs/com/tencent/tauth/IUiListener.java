package com.tencent.tauth;

/** Plain stand-in for the QQ open SDK's answer listener (see Tencent). */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
