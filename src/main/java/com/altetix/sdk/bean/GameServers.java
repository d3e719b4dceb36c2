/*
 * Request payload naming a channel, a game and a list of server strings, serialized to JSON.
 */
package com.altetix.sdk.bean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServers {
    public int channelId;
    public int gameId;
    public List<String> servers;

    /**
     * Channel and game ids are read from the ApkInfo singleton when the object is built, so later
     * changes there do not reach an existing instance.
     */
    public GameServers(List<String> servers) {
        this.channelId = ApkInfo.getInstance().getChannelId();
        this.gameId = ApkInfo.getInstance().getAppId();
        this.servers = servers;
    }

    /**
     * Servers keep their list order, and a null list is sent as an empty array.
     */
    public static JSONObject toJson(GameServers gs) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel_id", gs.channelId);
            jsonObject.put("game_id", gs.gameId);
            JSONArray array = new JSONArray();
            if (gs.servers != null) {
                int size = gs.servers.size();
                for (int i = 0; i < size; i++) {
                    array.put(gs.servers.get(i));
                }
            }
            jsonObject.put("servers", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
