/*
 * Computes lowercase hexadecimal MD5 digests of UTF-8 text, either of a given string or of the
 * "client_secret" value read through PrefsHelper, and returns null when any exception is thrown
 * while hashing.
 */
package com.altetix.sdk.util.sign;

import android.content.Context;

import com.altetix.sdk.util.PrefsHelper;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Md5  签名工具类
 *
 */
class Md5Util {


    /**
     * 对传入的字符串进行签名并返回签名值（32位字符串）
     *
     * @param plainStr 原始字符串
     * @return 字符长度为32位的签名值
     */
    public static String md5Hex(String plainStr) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(plainStr.getBytes("UTF-8"));
            // Signum 1 makes the digest read as a positive number, so no minus sign appears, but
            // toString(16) drops leading zeros.
            String result = new BigInteger(1, md5.digest()).toString(16);
            //BigInteger会把0省略掉，需补全至32位
            result = (String.format("%32s", result)).replace(' ', '0');
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 对clientSecret进行签名并返回签名值（32位字符串）
     *
     * @param context 上下文
     * @return 对clientSecret签名
     */
    public static String md5OfClientSecret(Context context) {
        String clientSecret = PrefsHelper.getString(context, "client_secret");
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(clientSecret.getBytes("UTF-8"));
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // The 0xFF mask turns a negative byte such as -1 into "ff" rather than the
                // sign-extended "ffffffff".
                String hex = Integer.toHexString(0xFF & bytes[i]);
                // Pads single digits, so 0x05 becomes "05" and 16 bytes always give 32 characters.
                if (hex.length() == 1) {
                    buf.append("0");
                }
                buf.append(hex);
            }
            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
