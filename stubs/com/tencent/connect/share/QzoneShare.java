package com.tencent.connect.share;

/** Plain stand-in for the QQ open SDK's Qzone share keys (see com.tencent.tauth.Tencent). */
public class QzoneShare {
	public static final String SHARE_TO_QZONE_KEY_TYPE = "qzone.type";
	public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
	public static final String SHARE_TO_QZONE_TITLE = "qzone.title";
	public static final String SHARE_TO_QZONE_SUMMARY = "qzone.summary";
	public static final String SHARE_TO_QZONE_TARGET_URL = "qzone.url";
	public static final String SHARE_TO_QZONE_IMAGE_URL = "qzone.image";
}
