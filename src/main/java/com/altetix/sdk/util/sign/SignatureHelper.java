package com.altetix.sdk.util.sign;

import android.content.Context;

import com.altetix.sdk.util.PrefsHelper;

/**
 * 签名帮助类
 *
 */
public class SignatureHelper {

    /**
     * 对数据进行客户端签名
     *
     * @param context    上下文
     * @param dataString 需要签名的数据
     * @return 签名的字符串
     */
    public static String signWithClientSecret(Context context, String dataString) {
        String clientSecret = PrefsHelper.getString(context, "client_secret");
        return Md5Util.md5Hex(dataString + clientSecret);
    }


    /**
     * 对clientSecret进行签名
     *
     * @param context 上下文
     * @return clientSecret的MD5值
     */
    public static String clientSecretMd5(Context context) {
        return Md5Util.md5OfClientSecret(context);
    }


}
