/*
 * Reads the default display's size in pixels for an activity, and reads Android system properties
 * through reflection.
 */
package com.altetix.sdk.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Surface;

import java.lang.reflect.Method;

public class DisplayHelper
{
    /**
     * One shared array is returned to every caller, so each call overwrites values earlier callers
     * still hold.
     */
    private static int[] screenSize = {0,0};
    public static int[] getScreenSize(Activity activity) {

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int screenHeight = 0;
        int screenWidth = 0;

        // In rotation 0 the array is {height, width}, otherwise {width, height}; metrics of 1920
        // wide by 1080 high in rotation 0 give {1080, 1920}.
        if (activity.getWindowManager().getDefaultDisplay().getOrientation() == Surface.ROTATION_0) {
            // Natural orientation
            screenHeight = mDisplayMetrics.heightPixels;
            screenWidth = mDisplayMetrics.widthPixels;

            screenSize[1] = screenWidth;
            screenSize[0] = screenHeight;

        } else {
            // Rotated
            screenHeight = mDisplayMetrics.heightPixels;
            screenWidth = mDisplayMetrics.widthPixels;
            screenSize[0] = screenWidth;
            screenSize[1] = screenHeight;
        }

        return screenSize;
    }


    /**
     * Calls the hidden SystemProperties.get by reflection; any failure leaves the result as "".
     */
    public static String getSystemProperty(String key) {
        String value = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            value = (String) get.invoke(null, key);
        } catch (Exception e) {

        }
        return value;
    }

}
