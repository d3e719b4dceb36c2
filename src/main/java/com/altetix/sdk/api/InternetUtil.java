/*
 * Reports whether the device has a connected active network and logs the outcome under the
 * InternetUtil tag.
 */
package com.altetix.sdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.altetix.sdk.util.TagLogger;

public class InternetUtil {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result, meaning no active network, counts as disconnected, as does a network that
        // exists but is not yet connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            TagLogger.logDebug("InternetUtil", "The net was connected");
            return true;
        }
        TagLogger.logError("InternetUtil", "The net was bad!");
        return false;
    }
}
