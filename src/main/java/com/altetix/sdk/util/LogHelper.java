/*
 * Gates logging on the static enabled flag; info always uses the "sdk_service" tag, errors use the
 * caller's tag and throwable.
 */
package com.altetix.sdk.util;

import android.util.Log;

public class LogHelper
{
    public static boolean enabled = true;

    public static void logInfo(String message)
    {
        if (enabled)
        {
            Log.i("sdk_service", message);
        }
    }

    public static void logError(String tag, String message, Throwable throwable)
    {
        if (enabled)
        {
            Log.e(tag, message, throwable);
        }
    }

}
