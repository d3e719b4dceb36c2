/*
 * User feedback ticket, read from server JSON for listing and written as JSON request bodies for
 * creating a ticket or replying to one. status drives both isReply and the label from getStatus: 1
 * means replied, and any other value means not replied.
 */
package com.altetix.sdk.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feedback {
    public int id;
    public int appId;
    public int userId;
    public int lastServerId;
    public int status;
    public String updatedAt;
    public String content;
    public String phone;
    public List<String> imgs;
    public List<String> imgSrcs;

    public boolean isReply() {
        return status == 1;
    }

    public String getStatus() {
        return status == 1 ? "已回复" : "未回复";
    }

    /**
     * Fills only the fields read below; appId, phone and the image lists keep their Java defaults.
     */
    public static Feedback toBean(JSONObject jsonObject) {
        Feedback feedback = new Feedback();
        feedback.id = jsonObject.optInt("id");
        feedback.userId = jsonObject.optInt("user_id");
        feedback.lastServerId = jsonObject.optInt("last_server_id");
        feedback.updatedAt = jsonObject.optString("updated_at");
        feedback.status = jsonObject.optInt("status");
        feedback.content = jsonObject.optString("content");
        return feedback;
    }

    public static List<Feedback> toList(JSONArray jsonArray) {
        List<Feedback> feedbackList = new ArrayList<>();
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            feedbackList.add(toBean(jsonArray.optJSONObject(i)));
        }
        return feedbackList;
    }

    /**
     * Body for a new ticket with the keys cellphone, content, app_id and imgs. A null phone or
     * content is dropped by JSONObject.put. A null imgs list becomes an empty array, so imgs is
     * always present.
     */
    public static String toParamsJson(Feedback feedback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cellphone", feedback.phone);
            jsonObject.put("content", feedback.content);
            jsonObject.put("app_id", feedback.appId);
            JSONArray jsonArray = new JSONArray();
            if (feedback.imgs != null) {
                for (String img : feedback.imgs
                        ) {
                    jsonArray.put(img);
                }
            }
            jsonObject.put("imgs", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The reply body carries only content and imgs, and imgs is built the same way as in
     * toParamsJson.
     */
    public static String toReplyParamsJson(Feedback feedback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", feedback.content);
            JSONArray jsonArray = new JSONArray();
            if (feedback.imgs != null) {
                for (String img : feedback.imgs
                        ) {
                    jsonArray.put(img);
                }
            }
            jsonObject.put("imgs", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
