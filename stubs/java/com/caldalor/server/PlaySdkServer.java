// Stand-in for the play SDK service (connect, connectDevice, keepalive, disconnect, unbindDevice, report) on 127.0.0.1.
package com.caldalor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A plain play SDK service: it checks each signed body against the app's secret, reads the
 * request back from it and computes the answer from the request and the sessions it holds.
 * "connect" takes a device of a pool (one by default); while none is free it answers the queue of
 * a QueueSocketServer when the client supports queueing, and a disconnect hands the device to the
 * head of that queue. "connectDevice" plays the pad named, refused while another session holds
 * it.
 */
public class PlaySdkServer {
    private final String appKey;
    private final String appSecret;
    private final HttpServer server;
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Set<String> pooled = new HashSet<>();
    /** Every request read back, as {"path", "header", "body"}, in order. */
    public final List<JSONObject> requests = new ArrayList<>();
    private int freeDevices = 1;
    private int tryPlayTime = 600;
    private boolean vipPlay;
    private QueueSocketServer queue;
    private int nextId = 1;

    public PlaySdkServer(String appKey, String appSecret) throws IOException {
        this.appKey = appKey;
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/play-sdk/v2/", this::handle);
        server.start();
    }

    /** The base address, the setting play.sdk.api. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/play-sdk/v2/";
    }

    public void stop() {
        server.stop(0);
    }

    /** How many devices "connect" may still hand out; queue play ids always get one. */
    public synchronized void setFreeDevices(int freeDevices) {
        this.freeDevices = freeDevices;
    }

    public synchronized void setTryPlayTime(int seconds) {
        this.tryPlayTime = seconds;
    }

    public synchronized void setVipPlay(boolean vipPlay) {
        this.vipPlay = vipPlay;
    }

    /** The queue a start is sent to when no device is free. */
    public synchronized void setQueue(QueueSocketServer queue) {
        this.queue = queue;
    }

    /** The sessions that are playing, by play id. */
    public synchronized Map<String, JSONObject> sessions() {
        return new HashMap<>(sessions);
    }

    /** The requests made to path, in order. */
    public synchronized List<JSONObject> requests(String path) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject request : requests) {
            if (request.optString("path").equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/play-sdk/v2/".length());
        String query = exchange.getRequestURI().getQuery();
        JSONObject answer;
        try {
            JSONObject sent = new JSONObject(read(exchange.getRequestBody()));
            if (!("appKey=" + appKey).equals(query)) {
                answer = reply(403, "unknown app key", null);
            } else {
                JSONObject request = open(sent.getLong("createTime"), sent.getString("msg"));
                if (request == null) {
                    answer = reply(401, "bad sign", null);
                } else {
                    request.put("path", path);
                    synchronized (this) {
                        requests.add(request);
                        answer = answer(path, request.getJSONObject("header"), request.getJSONObject("body"));
                    }
                }
            }
        } catch (Exception e) {
            answer = reply(400, "bad request " + e.getMessage(), null);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The request in a signed text, or null when the signature does not match. */
    private JSONObject open(long createTime, String msg) throws Exception {
        int dot = msg.lastIndexOf('.');
        String body = msg.substring(0, dot);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal((createTime + "." + body).getBytes(StandardCharsets.UTF_8));
        StringBuilder signature = new StringBuilder();
        for (byte b : digest) {
            signature.append(String.format("%02x", b & 0xff));
        }
        if (!signature.toString().equals(msg.substring(dot + 1))) {
            return null;
        }
        return new JSONObject(new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8));
    }

    private JSONObject answer(String path, JSONObject header, JSONObject body) throws Exception {
        switch (path) {
            case "connect":
            case "connectDevice":
                return connect(path, body);
            case "keepalive":
            case "unbindDevice":
                return sessions.containsKey(body.optString("playId"))
                        ? reply(200, "ok", null) : reply(404, "no such play " + body.optString("playId"), null);
            case "disconnect":
                if (sessions.remove(body.optString("playId")) == null) {
                    return reply(404, "no such play " + body.optString("playId"), null);
                }
                // a device of the pool is free again: it goes to the head of the queue, if anyone
                // waits
                if (pooled.remove(body.optString("playId")) && (queue == null || !queue.advance())) {
                    freeDevices++;
                }
                return reply(200, "ok", null);
            case "report":
                return reply(200, "ok", new JSONObject().put("count", body.getJSONArray("events").length()));
            default:
                return reply(404, "no such path " + path, null);
        }
    }

    private JSONObject connect(String path, JSONObject body) throws Exception {
        String queuePlayId = body.optString("queuePlayId");
        boolean fromQueue = queue != null && queue.takePlayId(queuePlayId);
        if (!fromQueue && !"connectDevice".equals(path) && freeDevices <= 0) {
            JSONObject data = new JSONObject();
            if (body.optBoolean("isSupportQueue") && queue != null) {
                data.put("queueInfo", new JSONObject().put("queueId", body.getString("appId")).put("queueUrl", queue.url()));
            }
            return reply(1001, "no free device", data);
        }
        if ("connectDevice".equals(path)) {
            for (JSONObject session : sessions.values()) {
                if (session.getJSONObject("connectInfo").getString("padCode").equals(body.getString("padCode"))) {
                    return reply(1002, "pad in use " + body.getString("padCode"), new JSONObject());
                }
            }
        } else if (!fromQueue) {
            freeDevices--;
        }
        int id = nextId++;
        String playId = "play-" + id;
        String padCode = "connectDevice".equals(path) ? body.getString("padCode") : "pad-" + id;
        String sessionId = "session-" + id;
        long onlineTime = body.optLong("onlineTime");
        JSONObject resultInfo = new JSONObject()
                .put("sessionId", sessionId)
                .put("padList", new JSONArray().put(new JSONObject().put("padCode", padCode).put("controlCode", "control-" + id)))
                .put("controlList", new JSONArray().put(new JSONObject().put("controlCode", "control-" + id)
                        .put("controlInfoList", new JSONArray().put(new JSONObject().put("controlIp", "127.0.0.1").put("controlPort", "0")))));
        JSONObject data = new JSONObject()
                .put("playId", playId)
                .put("tryPlayTime", onlineTime > 0 ? onlineTime : tryPlayTime)
                .put("isVipPlay", vipPlay)
                .put("renewTipsTime", 60)
                .put("renewKeepTime", 300)
                .put("playReportTime", new JSONArray().put(15).put(30))
                .put("conf", new JSONArray()
                        .put(level(1, 8000, 60, 1, false))
                        .put(level(2, 4000, 30, 2, true))
                        .put(level(3, 2000, 30, 4, false)))
                .put("packageName", body.optString("appPkg"))
                .put("connectInfo", new JSONObject().put("padCode", padCode).put("resultInfo", resultInfo));
        sessions.put(playId, data);
        if ("connect".equals(path)) {
            pooled.add(playId);
        }
        return reply(200, "ok", data);
    }

    /** A quality entry: the higher the level number, the lower the stream. */
    private static JSONObject level(int level, int bitrate, int fps, int resolutionLevel, boolean isDefault) throws Exception {
        return new JSONObject().put("c_level", level).put("c_bitrate", bitrate).put("c_maxfps", fps)
                .put("c_devlevel", resolutionLevel).put("c_gop", fps * 2).put("c_audio", true)
                .put("c_encodetype", 0).put("isdef", isDefault);
    }

    private static JSONObject reply(int status, String msg, JSONObject data) {
        try {
            JSONObject reply = new JSONObject().put("status", status).put("msg", msg);
            return data == null ? reply : reply.put("data", data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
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
