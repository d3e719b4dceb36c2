package com.tencent.connect.share;

/** Plain stand-in for the QQ open SDK's share keys (see com.tencent.tauth.Tencent). */
public class QQShare {
	public static final String SHARE_TO_QQ_KEY_TYPE = "qq.type";
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
	public static final String SHARE_TO_QQ_TITLE = "qq.title";
	public static final String SHARE_TO_QQ_SUMMARY = "qq.summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "qq.url";
	public static final String SHARE_TO_QQ_IMAGE_URL = "qq.image";
}
