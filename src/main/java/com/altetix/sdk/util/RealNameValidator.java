/*
 * Checks real-name input: each method returns normally when valid and otherwise throws an
 * Exception whose message is meant for the user.
 */
package com.altetix.sdk.util;

import android.text.TextUtils;

public class RealNameValidator
{
    public static void verifyIdCard(String idCard) throws Exception
    {
        // Any error code other than VALID becomes the exception's message.
        IdCardValidator idCardValidator = new IdCardValidator(idCard);
        if (idCardValidator.getErrorCode() != IdCardValidator.VALID)
        {
            throw new Exception(idCardValidator.getErrorMessage());
        }
    }

    public static void validateChineseName(String name) throws Exception
    {
        if (TextUtils.isEmpty(name))
        {
            throw new Exception("请输入姓名");
        }
        String regex;
        // With a middle dot, exactly one dot between two runs of CJK ideographs U+4E00 to U+9FA5
        // passes, so names with two dots fail.
        if (name.contains("·") || name.contains("•"))
        {
            regex = "^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$";
        }
        else
        {
            regex = "^[\\u4e00-\\u9fa5]+$";
        }
        if (!name.matches(regex))
        {
            throw new Exception("请输入真实的中文姓名");
        }
    }
}
