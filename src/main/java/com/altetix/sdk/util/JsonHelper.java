/*
 * Wraps org.json parsing and field lookups so that a JSONException prints a stack trace and yields
 * null instead of reaching the caller.
 */
package com.altetix.sdk.util;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper
{
    /**
     * 解析json字符串为Json对象
     */
    public static JSONObject parseJson(Object obj)
    {
        // String.valueOf turns null into the text "null", which does not parse as an object, so
        // the result is null.
        String jsonStr = String.valueOf(obj);
        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject(jsonStr);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * 获取json 值
     */
    public static JSONObject getJsonObject(JSONObject json, String field)
    {
        JSONObject jo = null;
        if (json != null)
        {
            try
            {
                // A missing field, or one that is not an object, gives null.
                jo = json.getJSONObject(field);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return jo;
    }

    public static String getJsonString(JSONObject json, String field)
    {
        String val = null;
        if (json != null)
        {
            try
            {
                // getString turns non-string values into text, so a number 5 becomes "5"; a
                // missing field gives null.
                val = json.getString(field);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return val;
    }

    /**
     * 转Json的时候，amount 以整数写入，避免写成带双引号的字符串
     */
    public static JSONObject toJsonWithAmount(HashMap<String, String> map)
    {
        // The caller's map loses its "amount" key; "600" is written back as the number 600. An
        // amount that is not an integer, such as "6.5", throws NumberFormatException, which is not
        // caught here.
        String amount = map.get("amount");
        JSONObject jsonObject = null;
        if (TextUtils.isEmpty(amount))
        {
            jsonObject = new JSONObject(map);
        }
        else
        {
            map.remove("amount");
            jsonObject = new JSONObject(map);
            try
            {
                jsonObject.put("amount", Integer.parseInt(amount));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

}
