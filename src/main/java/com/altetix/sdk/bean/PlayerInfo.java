/*
 * Carries a player's role data and serializes it to a JSONObject with snake_case keys. The channel
 * and game ids are copied from the ApkInfo singleton when the object is constructed, so later
 * changes there are not seen.
 */
package com.altetix.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerInfo {
    public int channelId;
    public int gameId;
    public int userId;
    public String server;
    public int roleId;
    public String roleName;
    public int roleLevel;

    public PlayerInfo(int userId, String server, int roleId, String roleName, int roleLevel) {
        this.channelId = ApkInfo.getInstance().getChannelId();
        this.gameId = ApkInfo.getInstance().getAppId();
        this.userId = userId;
        this.server = server;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    /**
     * A JSONException is printed and the object built so far is returned. A null server or
     * roleName is left out, because put with a null value removes the key.
     */
    public static JSONObject toJson(PlayerInfo playerInfo) {
        JSONObject object = new JSONObject();
        try {
            object.put("channel_id", playerInfo.channelId);
            object.put("game_id", playerInfo.gameId);
            object.put("user_id", playerInfo.userId);
            object.put("server", playerInfo.server);
            object.put("role_id", playerInfo.roleId);
            object.put("role_name", playerInfo.roleName);
            object.put("role_level", playerInfo.roleLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
