/*
 * Validation runs once in the constructor and only its code is stored, so getErrorCode and
 * getErrorMessage read it without checking again.
 */
package com.altetix.sdk.util;

import java.util.Calendar;

/**
 * Checks a mainland resident ID number (18 characters): 17 digits and a check digit (0-9 or X),
 * a real birth date in characters 7 to 14 that is not in the future, and the ISO 7064 MOD 11-2
 * check digit. getErrorCode() is 0 when the number is valid.
 */
public class IdCardValidator
{
    public static final int VALID = 0;
    public static final int ERROR_FORMAT = 1;
    public static final int ERROR_BIRTH_DATE = 2;
    public static final int ERROR_CHECK_DIGIT = 3;

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_DIGITS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private final int errorCode;

    public IdCardValidator(String idCard)
    {
        // Null becomes the empty string, which fails the format check; trimming and upper-casing
        // let a lower-case x and surrounding spaces through.
        errorCode = validate(idCard == null ? "" : idCard.trim().toUpperCase());
    }

    private static int validate(String id)
    {
        if (!id.matches("^\\d{17}[\\dX]$"))
        {
            return ERROR_FORMAT;
        }
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        Calendar birth = Calendar.getInstance();
        // Non-lenient, so an impossible date such as month 13, month 00 or February 30 makes
        // getTimeInMillis throw instead of rolling over.
        birth.setLenient(false);
        birth.clear();
        birth.set(year, month - 1, day);
        try
        {
            birth.getTimeInMillis();
        }
        catch (IllegalArgumentException e)
        {
            return ERROR_BIRTH_DATE;
        }
        // A birth date equal to today is midnight, not after now, so it passes.
        if (year < 1900 || birth.after(Calendar.getInstance()))
        {
            return ERROR_BIRTH_DATE;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++)
        {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: 11010519491231002X weighs to 167, 167 % 11 = 2 and CHECK_DIGITS[2] is X, so it
        // is VALID; the same number ending in 1 gives ERROR_CHECK_DIGIT.
        return CHECK_DIGITS[sum % 11] == id.charAt(17) ? VALID : ERROR_CHECK_DIGIT;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMessage()
    {
        switch (errorCode)
        {
            case ERROR_FORMAT:
                return "身份证号码应为18位数字，最后一位可为X";
            case ERROR_BIRTH_DATE:
                return "身份证号码中的出生日期无效";
            case ERROR_CHECK_DIGIT:
                return "身份证号码校验位错误";
            default:
                // VALID has no message.
                return "";
        }
    }
}
