// Stand-in for the game API service (joinChannel, setPlayCloudGame) on 127.0.0.1.
package com.caldalor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.caldalor.server.RoomSocketServer.object;

/**
 * A plain game API answering {"code", "msg", "data"}, code 0 for success. joinChannel admits a
 * user to an open channel and answers the room socket's address, a queue token for the channel
 * and the play SDK credentials; setPlayCloudGame, sent with that queue token, sets a known game on
 * the channel's room, which pushes it.
 */
public class GameApiServer {
    private final String appKey;
    private final String appSecret;
    private final RoomSocketServer room;
    private final HttpServer server;
    private final Set<String> channels = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<Integer, JSONObject> games = new HashMap<>();
    /** Every request, as {"action", "headers", "body"}, in order. */
    public final List<JSONObject> requests = new ArrayList<>();

    public GameApiServer(String appKey, String appSecret, RoomSocketServer room) throws IOException {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.room = room;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /** The API address, the setting game.api. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void openChannel(String channelId) {
        channels.add(channelId);
    }

    /** A game that setPlayCloudGame may set on up to maxPads pads. */
    public synchronized void addGame(int id, String name, String packageName, long onlineTime, int maxPads) {
        games.put(id, object("name", name, "packageName", packageName, "onlineTime", onlineTime, "maxPads", maxPads));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring("/api/".length());
        JSONObject answer;
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            String queueToken = exchange.getRequestHeaders().getFirst("queueToken");
            synchronized (this) {
                requests.add(object("action", action, "queueToken", queueToken, "body", body));
                answer = answer(action, body, queueToken);
            }
        } catch (Exception e) {
            answer = object("code", 400, "msg", "bad request " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String action, JSONObject body, String queueToken) throws Exception {
        switch (action) {
            case "joinChannel": {
                String channelId = body.getString("channelId");
                String userId = body.getString("userId");
                if (!channels.contains(channelId)) {
                    return object("code", 404, "msg", "no such channel " + channelId);
                }
                String token = "qt-" + channelId + "-" + userId;
                tokens.put(token, channelId);
                return object("code", 0, "msg", "ok", "data", object("info", object(
                        "wsUrl", room.url(channelId, userId), "queueToken", token, "appKey", appKey, "appSecret", appSecret)));
            }
            case "setPlayCloudGame": {
                String channelId = queueToken == null ? null : tokens.get(queueToken);
                JSONObject game = games.get(body.getInt("id"));
                int padCount = body.optInt("padCount", 1);
                if (channelId == null) {
                    return object("code", 401, "msg", "not in a channel");
                }
                if (game == null) {
                    return object("code", 404, "msg", "no such game " + body.getInt("id"));
                }
                if (padCount < 1 || padCount > game.getInt("maxPads")) {
                    return object("code", 409, "msg", "only " + game.getInt("maxPads") + " pads");
                }
                room.setPlay(channelId, body.getInt("id"), game.getString("name"), game.getString("packageName"),
                        game.getLong("onlineTime"), padCount);
                return object("code", 0, "msg", "ok", "data", object("gameId", body.getInt("id"), "padCount", padCount));
            }
            default:
                return object("code", 404, "msg", "no such action " + action);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
