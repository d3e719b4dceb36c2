package com.fennotia.readerkids;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.altetix.sdk.util.DisplayHelper;

import java.io.IOException;
import java.io.InputStream;

public class Utils {
	/**
	 * Whether the Smartisan OS version (system property ro.smartisan.version, such as "2.6.1")
	 * is above 2.6. False on other systems, where the property is empty.
	 */
	public static boolean smartisanVersionGreater2_6() {
		String version = DisplayHelper.getSystemProperty("ro.smartisan.version");
		String[] parts = version.split("[^0-9]+");
		int[] wanted = {2, 6};
		for (int i = 0; i < parts.length && !parts[i].isEmpty(); i++) {
			int part = Integer.parseInt(parts[i]);
			int limit = i < wanted.length ? wanted[i] : 0;
			if (part != limit) {
				return part > limit;
			}
		}
		return false;
	}

	/** Decodes an image from the assets; null when it is missing or not an image. */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		InputStream is = null;
		try {
			is = context.getAssets().open(fileName);
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
