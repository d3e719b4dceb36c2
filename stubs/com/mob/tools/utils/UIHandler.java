package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Small replacement for Mob's UI handler (not served by any registry): runs a Handler.Callback
 * with a message of the given code on the main looper.
 */
public class UIHandler {
	public static boolean sendEmptyMessage(int what, final Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(what);
	}
}
