/*
 * Masks a phone number by keeping its first three characters and everything from the eighth on,
 * with four stars between; 12345678901 becomes 123****8901.
 */
package com.altetix.sdk.util;

import android.text.TextUtils;

public class PhoneMasker {

    public static String maskPhone(String phoneNumber) {
        // Null, empty and inputs of eight or fewer characters are returned unchanged.
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() <= 8) {
            return phoneNumber;
        }

        // 获取前三位
        String prefix = phoneNumber.substring(0, 3);
        // 获取第八位起的部分
        String suffix = phoneNumber.substring(7);
        // 组合脱敏后的手机号
        return prefix + "****" + suffix;
    }

}
