/*
 * Holds a user id and a user-list version read from JSON; only the id is written back.
 */
package com.caldalor.player.interactivegame.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class SWUserInfo {
    /**
     * 用户ID
     */
    public String userId;
    /**
     * 用户列表版本
     */
    public int userListVersion;

    public SWUserInfo() {
    }

    public SWUserInfo(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return userId;
    }

    public int getUserListVersion() {
        return userListVersion;
    }

    public SWUserInfo fromJson(JSONObject userInfo) {
        // The opt getters never throw, so a missing userId becomes an empty string and a missing
        // version becomes 0.
        userId = userInfo.optString("userId");
        userListVersion = userInfo.optInt("userListVersion");
        return this;
    }

    /**
     * userListVersion is left out of the output.
     */
    public String toJson() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("userId", userId);
        return info.toString();
    }
}
