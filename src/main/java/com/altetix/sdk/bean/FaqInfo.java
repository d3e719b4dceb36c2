/*
 * FAQ entry built from a server JSON object, with a helper that maps a JSON array to a list of
 * entries in array order.
 */
package com.altetix.sdk.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqInfo {
    public int id;
    public String title;
    public String content;
    public String createdAt;
    public String updatedAt;
    public int ord;

    public FaqInfo() {
    }

    /**
     * Absent keys become 0 for numbers and an empty string for text, since the opt getters supply
     * those defaults.
     */
    public static FaqInfo toBean(JSONObject jsonObject) {
        FaqInfo faqInfo = new FaqInfo();
        faqInfo.id = jsonObject.optInt("id");
        faqInfo.title = jsonObject.optString("title");
        faqInfo.content = jsonObject.optString("content");
        faqInfo.createdAt = jsonObject.optString("created_at");
        faqInfo.updatedAt = jsonObject.optString("updated_at");
        faqInfo.ord = jsonObject.optInt("ord");
        return faqInfo;
    }

    public static List<FaqInfo> toList(JSONArray array) {
        List<FaqInfo> infoList = new ArrayList<>();
        int size = array.length();
        for (int i = 0; i < size; i++) {
            // Each element must be a JSON object; optJSONObject gives null otherwise, and toBean
            // then cannot read it.
            infoList.add(toBean(array.optJSONObject(i)));
        }
        return infoList;
    }
}
