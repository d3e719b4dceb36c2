package com.altetix.sdk.util;

/**
 * Message codes that ApiCalls sends to the handlers, one per request, and the countdown tick.
 * They are distinct, and apart from the literal codes 23, 24, 25, 33, 39 and 40 that the same
 * handlers receive.
 */
public class MessageWhat {
    public static final int GET_TICKET = 1;
    public static final int SMS_CODE = 2;
    public static final int BIND_PHONE = 3;
    public static final int USER_INFO = 4;
    public static final int MODIFY_PASSWORD = 5;
    public static final int OLD_PHONE_CODE = 6;
    public static final int SUBMIT_OLD_PHONE_CODE = 7;
    public static final int CHARGE_HISTORY = 8;
    public static final int QUICK_LOGIN_TOKEN = 9;
    public static final int SUBMIT_ORDER = 10;
    public static final int PAY_RESULT = 11;
    public static final int PAYMENT_QR_CODE = 12;
    public static final int LOGIN_QR_CODE = 13;
    public static final int QR_CODE_LOGIN_STATUS = 14;
    public static final int PAY_QR_CODE_STATUS = 15;
    public static final int COUNTDOWN = 16;
}
