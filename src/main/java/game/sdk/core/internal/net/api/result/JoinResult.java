/*
 * Reads the join answer's info object into a ChannelInfo.
 */
package game.sdk.core.internal.net.api.result;

import game.sdk.core.internal.model.ChannelInfo;

import org.json.JSONObject;

/**
 * Answer to "joinChannel": {"info": {...}}.
 */
public class JoinResult {
    public ChannelInfo info;

    public JoinResult fromJson(JSONObject json) {
        JSONObject infoJson = json.optJSONObject("info");
        // A missing info still yields a ChannelInfo, with every field set to an empty string.
        info = new ChannelInfo().fromJson(infoJson == null ? new JSONObject() : infoJson);
        return this;
    }
}
