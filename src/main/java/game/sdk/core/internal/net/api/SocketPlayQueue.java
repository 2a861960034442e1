package game.sdk.core.internal.net.api;

import org.json.JSONObject;

/**
 * Answer to "setPlayCloudGame": the game is set; the room socket announces its pads with
 * onPlayUpdate.
 */
public class SocketPlayQueue {

    public SocketPlayQueue fromJson(JSONObject json) {
        return this;
    }
}
