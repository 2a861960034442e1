package game.sdk.core.internal.model;

import org.json.JSONObject;

/**
 * A joined channel: the room socket's address, the queue token and the play SDK credentials.
 */
public class ChannelInfo {
    public String wsUrl;
    public String queueToken;
    public String appKey;
    public String appSecret;

    public ChannelInfo fromJson(JSONObject json) {
        wsUrl = json.optString("wsUrl");
        queueToken = json.optString("queueToken");
        appKey = json.optString("appKey");
        appSecret = json.optString("appSecret");
        return this;
    }
}
