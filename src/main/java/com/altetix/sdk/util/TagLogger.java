/*
 * Logs at debug or error level when the global flags allow it, and with the tag filter on, only
 * for tags whose stored threshold is low enough.
 */
package com.altetix.sdk.util;

import android.util.Log;

import java.util.Hashtable;

public class TagLogger
{
    private static Hashtable<String, Integer> tagLevels = new Hashtable<String, Integer>();
    public static int level = 0;

    /**
     * These flags are computed once at class load from level 0, so changing level later does not
     * change them; with 0 all four are true.
     */
    public static boolean errorEnabled = level <= 4;
    public static boolean infoEnabled = level <= 3;
    public static boolean debugEnabled = level <= 2;
    public static boolean verboseEnabled = level <= 1;

    /**
     * Tags are matched in lower case; a null, empty or unknown tag is not loggable. A threshold of
     * 3 passes errors (base 4) but not debug (base 2).
     */
    private static boolean isTagLoggable(String tag, int baseThresholdLevel)
    {
        boolean ret = false;
        if (tag != null && tag.length() != 0)
        {
            Integer threshold = tagLevels.get(tag.toLowerCase());
            if (threshold != null)
            {
                ret = threshold.intValue() <= baseThresholdLevel;
            }
        }
        return ret;
    }

    public static void logDebug(String tag, String message)
    {
        if (debugEnabled)
        {
            if (tagFilterEnabled)
            {
                if (isTagLoggable(tag, 2))
                {
                    // Debug messages are written at info priority.
                    Log.i(tag, message);
                }
            }
            else
            {
                Log.i(tag, message);
            }
        }
    }

    public static void logError(String tag, String message)
    {
        if (errorEnabled)
        {
            if (tagFilterEnabled)
            {
                if (isTagLoggable(tag, 4))
                {
                    Log.e(tag, message);
                }
            }
            else
            {
                Log.e(tag, message);
            }
        }
    }

    /**
     * The filter is on from the start, so only tags that have a threshold in tagLevels are logged.
     */
    private static boolean tagFilterEnabled = true;
}
