package com.security.example;

import com.caldalor.server.GameApiServer;
import com.caldalor.server.PlaySdkServer;
import com.caldalor.server.QueueSocketServer;
import com.caldalor.server.RoomSocketServer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The example's "serve" line: starts the game client's stand-in servers on 127.0.0.1 (game API,
 * room socket, play SDK with its queue) and points the settings game.api and play.sdk.api at them.
 * They run until the example ends.
 */
final class GameStandIns {

    /**
     * @param config {"appKey", "appSecret", "channels": [ids], "games": [{"id", "name",
     *               "packageName", "onlineTime", "maxPads"}]}
     */
    static void serve(JSONObject config) throws Exception {
        String appKey = config.optString("appKey", "key");
        String appSecret = config.optString("appSecret", "secret");
        RoomSocketServer room = new RoomSocketServer();
        GameApiServer api = new GameApiServer(appKey, appSecret, room);
        PlaySdkServer sdk = new PlaySdkServer(appKey, appSecret);
        sdk.setQueue(new QueueSocketServer());
        JSONArray channels = config.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            api.openChannel(channels.getString(i));
        }
        JSONArray games = config.optJSONArray("games");
        for (int i = 0; games != null && i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            api.addGame(game.getInt("id"), game.getString("name"), game.getString("packageName"),
                    game.getLong("onlineTime"), game.getInt("maxPads"));
        }
        System.setProperty("game.api", api.url());
        System.setProperty("play.sdk.api", sdk.url());
    }
}
