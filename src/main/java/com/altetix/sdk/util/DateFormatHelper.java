/*
 * Formats second-based timestamps in the default locale and time zone.
 */
package com.altetix.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatHelper
{
    /**
     * 格式化日期，timeSecond 为秒级时间戳
     */
    public static String formatDate(String format, long timeSecond)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        // Date takes milliseconds, so seconds are scaled; 60 becomes 60000 ms.
        return formatter.format(new Date(timeSecond * 1000));
    }

    public static String formatMinuteDate(long timeSecond)
    {
        return formatDate("yyyy-MM-dd HH:mm", timeSecond);
    }
}
