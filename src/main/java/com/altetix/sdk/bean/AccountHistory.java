/*
 * Stored login record holding an account, its token and whether a mobile number is bound. Records
 * convert to and from JSON one at a time, or as a whole JSON array string.
 */
package com.altetix.sdk.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountHistory {
    public String account;
    public String token;
    public boolean isBindMobile;

    public static JSONObject toJsonObject(AccountHistory accountHistory) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", accountHistory.account);
            jsonObject.put("token", accountHistory.token);
            jsonObject.put("is_bind_mobile", accountHistory.isBindMobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Missing keys give an empty string or false. A null account or token is dropped by
     * JSONObject.put in toJsonObject and therefore comes back here as an empty string.
     */
    public static AccountHistory toObject(JSONObject jsonObject) {
        AccountHistory accountHistory = new AccountHistory();
        accountHistory.account = jsonObject.optString("account");
        accountHistory.token = jsonObject.optString("token");
        accountHistory.isBindMobile = jsonObject.optBoolean("is_bind_mobile");
        return accountHistory;
    }

    public static String toJsonListString(List<AccountHistory> histories) {
        JSONArray jsonArray = new JSONArray();
        for (AccountHistory t:histories
             ) {
            jsonArray.put(AccountHistory.toJsonObject(t));
        }
        return jsonArray.toString();
    }

    /**
     * A string that does not parse yields an empty list after the exception is printed. Every
     * element must be a JSON object for the cast to succeed.
     */
    public static List<AccountHistory> toList(String jsonArrayStr) {
        List<AccountHistory> histories = new ArrayList<>();
        JSONArray array = null;
        try {
            array = new JSONArray(jsonArrayStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                histories.add(AccountHistory.toObject((JSONObject) array.opt(i)));
            }
        }
        return histories;
    }
}
