package com.android.zgj.multiChannelPackageTool;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Small replacement for the multi-channel packaging tool (not served by any registry): the
 * channel is the comment of the installed APK's zip file, and defValue when there is none. The
 * password of the original tool is not used: the comment is read as plain text.
 */
public class MCPTool {
	public static String getChannelId(Context context, String password, String defValue) {
		ZipFile apk = null;
		try {
			apk = new ZipFile(context.getPackageCodePath());
			String comment = apk.getComment();
			return TextUtils.isEmpty(comment) ? defValue : comment.trim();
		} catch (IOException | RuntimeException e) {
			return defValue;
		} finally {
			if (apk != null) {
				try {
					apk.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
