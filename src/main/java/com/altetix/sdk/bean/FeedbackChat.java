/*
 * One message in a feedback conversation, parsed from JSON together with its attached images into
 * nested ImgsBean records.
 */
package com.altetix.sdk.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackChat {
    public int id;
    public int feedbackId;
    public String content;
    public int userId;
    public int serverId;
    public String updatedAt;
    public List<ImgsBean> imgs;

    /**
     * A message counts as the user's when server_id is 0. This includes payloads where the key is
     * absent, since optInt then returns 0.
     */
    public boolean isUserChat() {
        return serverId == 0;
    }

    public static FeedbackChat toBean(JSONObject jsonObject) {
        FeedbackChat chat = new FeedbackChat();
        chat.id = jsonObject.optInt("id");
        chat.feedbackId = jsonObject.optInt("feedback_id");
        chat.content = jsonObject.optString("content");
        chat.userId = jsonObject.optInt("user_id");
        chat.serverId = jsonObject.optInt("server_id");
        chat.updatedAt = jsonObject.optString("updated_at");
        // imgs stays null when the payload has no imgs array, and is an empty list when the array
        // is empty. Each element must be a JSON object for the cast.
        JSONArray array = jsonObject.optJSONArray("imgs");
        if (array != null) {
            chat.imgs = new ArrayList<>();
            int size = array.length();
            for (int i = 0; i < size; i++) {
                ImgsBean bean = new ImgsBean();
                JSONObject object = (JSONObject) array.opt(i);
                bean.id = object.optInt("id");
                bean.feedbackRepliesId = object.optInt("feedback_replies_id");
                bean.src = object.optString("src");
                chat.imgs.add(bean);
            }
        }
        return chat;
    }

    public static List<FeedbackChat> toList(JSONArray array) {
        List<FeedbackChat> feedbackChats = new ArrayList<>();
        int size = array.length();
        for (int i = 0; i < size; i++) {
            feedbackChats.add(toBean(array.optJSONObject(i)));
        }
        return feedbackChats;
    }

    public static class ImgsBean {
        public int id;
        public int feedbackRepliesId;
        public String src;
    }
}
