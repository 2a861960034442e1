// Stand-in for the game room web socket service on 127.0.0.1.
package com.caldalor.server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * A plain room service. A socket opened with ?channelId=&userId= joins that room: it hears the
 * user list, the ctrl pads and the game in play, and the others hear onUserJoin. Every change of
 * the user list (join, leave, a socket lost without leaving, which is pushed as onUserOffline)
 * takes the next user-list version; every grant or revoke the next ctrl-pad version. The room
 * takes leaveChannel, userListSync, ctrlPadSync (answered with tag "sync"), reportPadSession,
 * grantCtrlPad and revokeCtrlPad, and setPlay() (from GameApiServer) pushes onPlayUpdate.
 */
public class RoomSocketServer extends WebSocketServer {
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<WebSocket, String[]> members = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    /** Not the server itself, whose lock stop() holds while it waits for the socket threads. */
    private final Object lock = new Object();
    /** Every message received, as "channelId userId text", in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** One room: its users (by id, with their sockets), versions, pads and game. */
    private static final class Room {
        final Map<String, WebSocket> users = new LinkedHashMap<>();
        final Map<String, List<Integer>> ctrlPads = new LinkedHashMap<>();
        final Map<Integer, String> padSessions = new HashMap<>();
        int userListVersion;
        int ctrlPadVersion;
        JSONObject playCloudGame;
    }

    public RoomSocketServer() throws InterruptedException {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        start();
        started.await();
    }

    /** The address of a user's socket in a room, as joinChannel answers it. */
    public String url(String channelId, String userId) {
        return "ws://127.0.0.1:" + getPort() + "/room?channelId=" + channelId + "&userId=" + userId;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        synchronized (lock) {
            Map<String, String> query = new HashMap<>();
            String text = URI.create(handshake.getResourceDescriptor()).getQuery();
            for (String pair : text == null ? new String[0] : text.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
            String channelId = query.getOrDefault("channelId", "");
            String userId = query.getOrDefault("userId", "");
            members.put(conn, new String[]{channelId, userId});
            Room room = rooms.computeIfAbsent(channelId, id -> new Room());
            room.users.put(userId, conn);
            room.userListVersion++;
            broadcast(room, userId, "onUserJoin", user(userId, room.userListVersion), null);
            send(conn, "onUserListUpdate", userList(room), null);
            send(conn, "onCtrlPadUpdate", ctrlPads(room), null);
            if (room.playCloudGame != null) {
                send(conn, "onPlayUpdate", object("playCloudGame", room.playCloudGame), null);
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        synchronized (lock) {
            String[] member = members.get(conn);
            if (member == null) {
                return;
            }
            received.add(member[0] + " " + member[1] + " " + message);
            Room room = rooms.get(member[0]);
            try {
                JSONObject json = new JSONObject(message);
                JSONObject data = json.optJSONObject("data");
                switch (json.optString("cmd")) {
                    case "leaveChannel":
                        leave(room, member[1], "onUserLeave");
                        break;
                    case "userListSync":
                        send(conn, "onUserListUpdate", userList(room), "sync");
                        break;
                    case "ctrlPadSync":
                        send(conn, "onCtrlPadUpdate", ctrlPads(room), "sync");
                        break;
                    case "reportPadSession":
                        room.padSessions.put(data.getInt("position"), data.optString("sessionId"));
                        break;
                    case "grantCtrlPad":
                    case "revokeCtrlPad":
                        int position = data.getInt("position");
                        for (List<Integer> positions : room.ctrlPads.values()) {
                            positions.remove(Integer.valueOf(position));
                        }
                        if ("grantCtrlPad".equals(json.optString("cmd"))) {
                            room.ctrlPads.computeIfAbsent(data.getString("userId"), id -> new ArrayList<>()).add(position);
                        }
                        room.ctrlPads.values().removeIf(List::isEmpty);
                        room.ctrlPadVersion++;
                        broadcast(room, null, "onCtrlPadUpdate", ctrlPads(room), null);
                        break;
                    default:
                        send(conn, "onErrorNotify", object("errorCode", 400, "errorMsg", "unknown cmd " + json.optString("cmd")), null);
                }
            } catch (JSONException e) {
                send(conn, "onErrorNotify", object("errorCode", 400, "errorMsg", e.getMessage()), null);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (lock) {
            String[] member = members.remove(conn);
            Room room = member == null ? null : rooms.get(member[0]);
            if (room != null && room.users.get(member[1]) == conn) {
                leave(room, member[1], "onUserOffline");
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    /**
     * Sets the game the room plays on padCount pads, positions 0 to padCount - 1, and pushes it.
     */
    public void setPlay(String channelId, int gameId, String name, String packageName, long onlineTime, int padCount) {
        synchronized (lock) {
            Room room = rooms.computeIfAbsent(channelId, id -> new Room());
            JSONArray pads = new JSONArray();
            for (int position = 0; position < padCount; position++) {
                pads.put(object("position", position, "padCode", "pad-" + channelId + "-" + position));
            }
            room.playCloudGame = object("id", gameId, "name", name, "packageName", packageName,
                    "onlineTime", onlineTime, "padCodeList", pads);
            broadcast(room, null, "onPlayUpdate", object("playCloudGame", room.playCloudGame), null);
        }
    }

    /** The session reported for a pad position, or null. */
    public String padSession(String channelId, int position) {
        synchronized (lock) {
            Room room = rooms.get(channelId);
            return room == null ? null : room.padSessions.get(position);
        }
    }

    /** The users of a room, in joining order. */
    public List<String> users(String channelId) {
        synchronized (lock) {
            Room room = rooms.get(channelId);
            return room == null ? new ArrayList<>() : new ArrayList<>(room.users.keySet());
        }
    }

    private void leave(Room room, String userId, String cmd) {
        if (room.users.remove(userId) == null) {
            return;
        }
        room.userListVersion++;
        broadcast(room, userId, cmd, user(userId, room.userListVersion), null);
    }

    private static JSONObject user(String userId, int version) {
        return object("userId", userId, "userListVersion", version);
    }

    private static JSONObject userList(Room room) {
        JSONArray users = new JSONArray();
        for (String userId : room.users.keySet()) {
            users.put(user(userId, room.userListVersion));
        }
        return object("version", room.userListVersion, "userList", users);
    }

    private static JSONObject ctrlPads(Room room) {
        JSONArray pads = new JSONArray();
        for (Map.Entry<String, List<Integer>> entry : room.ctrlPads.entrySet()) {
            pads.put(object("userId", entry.getKey(), "positionList", new JSONArray(entry.getValue())));
        }
        return object("version", room.ctrlPadVersion, "ctrlPadList", pads);
    }

    private void broadcast(Room room, String exceptUserId, String cmd, JSONObject data, String tag) {
        for (Map.Entry<String, WebSocket> user : room.users.entrySet()) {
            if (!user.getKey().equals(exceptUserId)) {
                send(user.getValue(), cmd, data, tag);
            }
        }
    }

    private static void send(WebSocket conn, String cmd, JSONObject data, String tag) {
        if (conn.isOpen()) {
            JSONObject message = object("cmd", cmd, "data", data);
            conn.send((tag == null ? message : object("cmd", cmd, "data", data, "tag", tag)).toString());
        }
    }

    /** A JSON object of names and values. */
    static JSONObject object(Object... namesAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                object.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }
}
