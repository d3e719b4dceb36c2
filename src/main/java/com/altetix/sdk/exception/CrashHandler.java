/*
 * Installs itself as the process-wide default uncaught-exception handler when first built, keeping
 * the previous default. Each uncaught throwable is logged, then, because shouldIgnore accepts
 * none, passed to that previous handler if one existed, after which a short toast is shown on the
 * stored activity and the thread sleeps three seconds.
 */
package com.altetix.sdk.exception;

import android.app.Activity;
import android.widget.Toast;

import com.altetix.sdk.util.LogHelper;

/**
 * @description 处理异常
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Activity activity;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler(Activity context) {
		this.activity = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Lazy and unsynchronized: only the first call builds and installs the handler, and later
	 * calls ignore their activity argument.
	 */
	public static CrashHandler getInstance(Activity context) {
		if (instance == null) {
			instance = new CrashHandler(context);
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogHelper.logError("CrashHandler", ex.getMessage(), ex);
		if (!shouldIgnore(ex)) {
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
				Toast.makeText(activity, "程序异常，即将自动关闭", Toast.LENGTH_SHORT)
						.show();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 暂时不处理任何异常
	 * 
	 * @param ex
	 * @return
	 */
	private boolean shouldIgnore(Throwable ex) {
		return false;
	}
}
