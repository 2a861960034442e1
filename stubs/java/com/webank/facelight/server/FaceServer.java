// Stand-in for the face verification server (login and reflect-mode compare), which no one can
// run here: plain, on 127.0.0.1, computing each answer from the request; its login refuses every
// licence.
package com.webank.facelight.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Login: a missing input value is named; every licence is refused (code 400104), as the licence
 * server that judges it is not here, so login opens no session. Reflect compare: for a known session,
 * liveRate is the spread of the faces' brightness across the liveness frames (screen light
 * reflected by a live face changes it) and similarity the share of frames whose face box stays on
 * the first one; both at or above PASS pass with a sign, else code 66660015 with retry allowed.
 * Active type: two actions (1 blink, 2 open mouth, 3 shake head) picked from the session token.
 * Mid compare: the frames are split into one part per action, and an action passed when its
 * faces' brightness spread or box shift shows movement; liveRate is the share of actions passed,
 * similarity the share of frames whose face keeps at least half the first face's area.
 */
public class FaceServer {
    static final int PASS = 60;
    private static final String[] LOGIN_VALUES = {"appId", "orderNo", "faceId", "version", "nonce", "userId", "sign", "licence"};
    private static final Gson GSON = new Gson();
    private final HttpServer server;
    /** Session token to order number. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    private FaceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/server/login", exchange -> answer(exchange, login(read(exchange))));
        server.createContext("/api/server/getfaceresult/reflect", exchange -> answer(exchange, compare(read(exchange))));
        server.createContext("/api/server/getActiveType", exchange -> answer(exchange, activeType(read(exchange))));
        server.createContext("/api/server/getfaceresult/mid", exchange -> answer(exchange, compareMid(read(exchange))));
        server.start();
    }

    /** Starts a server on port (0: any free port). */
    public static FaceServer start(int port) throws IOException {
        return new FaceServer(port);
    }

    /** The server's address, for the facelight.server setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs a server on the port given (default 18480) until stopped. */
    public static void main(String[] args) throws IOException {
        FaceServer faceServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 18480);
        System.out.println("face server on " + faceServer.address());
    }

    private JsonObject login(JsonObject request) {
        for (String name : LOGIN_VALUES) {
            if (text(request, name).isEmpty()) {
                return response("400101", name + " missing", null);
            }
        }
        return response("400104", "licence refused", null);
    }

    /**
     * Opens the session that a passed login would give and answers its token (the csrfToken of the
     * compare requests). Login never calls it: it refuses every licence, so only tests get here.
     */
    public String openSession(String orderNo, String faceId, String nonce) {
        String token = sha1(orderNo + "|" + faceId + "|" + nonce);
        sessions.put(token, orderNo);
        return token;
    }

    private JsonObject compare(JsonObject request) {
        String orderNo = sessions.get(text(request, "csrfToken"));
        if (orderNo == null || !orderNo.equals(text(request, "orderNo"))) {
            return response("400102", "invalid session", null);
        }
        if (text(request, "userImage").isEmpty() || !request.has("dataPack") || request.get("dataPack").isJsonNull()) {
            return response("400103", "no face data", null);
        }
        JsonObject pack = request.getAsJsonObject("dataPack");
        JsonArray brightness = pack.getAsJsonArray("faceBrightness");
        JsonArray boxes = pack.getAsJsonArray("faceBoxes");
        int min = 255;
        int max = 0;
        for (JsonElement value : brightness) {
            min = Math.min(min, value.getAsInt());
            max = Math.max(max, value.getAsInt());
        }
        int liveRate = brightness.size() == 0 ? 0 : Math.min(100, (max - min) * 5);
        int steady = 0;
        for (JsonElement box : boxes) {
            if (overlap(boxes.get(0).getAsJsonArray(), box.getAsJsonArray()) >= 0.5) {
                steady++;
            }
        }
        int similarity = boxes.size() == 0 ? 0 : steady * 100 / boxes.size();
        JsonObject result = new JsonObject();
        result.addProperty("liveRate", String.valueOf(liveRate));
        result.addProperty("similarity", String.valueOf(similarity));
        if (liveRate >= PASS && similarity >= PASS) {
            result.addProperty("retry", "0");
            result.addProperty("sign", sha1(orderNo + "|" + text(request, "uploadId") + "|" + liveRate + "|" + similarity));
            return response("0", "success", result);
        }
        result.addProperty("retry", "1");
        return response("66660015", "活体检测未通过", result);
    }

    private JsonObject activeType(JsonObject request) {
        if (!sessions.containsKey(text(request, "csrfToken"))) {
            return response("400102", "invalid session", null);
        }
        int first = Math.floorMod(text(request, "csrfToken").hashCode(), 3) + 1;
        JsonObject result = new JsonObject();
        result.addProperty("activeType", first + "," + (first % 3 + 1));
        return response("0", "success", result);
    }

    private JsonObject compareMid(JsonObject request) {
        String orderNo = sessions.get(text(request, "csrfToken"));
        if (orderNo == null || !orderNo.equals(text(request, "orderNo"))) {
            return response("400102", "invalid session", null);
        }
        if (!request.has("dataPack") || request.get("dataPack").isJsonNull()) {
            return response("400103", "no face data", null);
        }
        JsonObject pack = request.getAsJsonObject("dataPack");
        JsonArray brightness = pack.getAsJsonArray("faceBrightness");
        JsonArray boxes = pack.getAsJsonArray("faceBoxes");
        int width = Math.max(1, pack.get("frameWidth").getAsInt());
        String[] actions = text(request, "activeType").isEmpty() ? new String[0] : text(request, "activeType").split(",");
        int passed = 0;
        for (int action = 0; action < actions.length; action++) {
            int from = boxes.size() * action / actions.length;
            int to = boxes.size() * (action + 1) / actions.length;
            int min = 255;
            int max = 0;
            int shift = 0;
            for (int i = from; i < to; i++) {
                min = Math.min(min, brightness.get(i).getAsInt());
                max = Math.max(max, brightness.get(i).getAsInt());
                shift = Math.max(shift, Math.abs(centerX(boxes.get(i).getAsJsonArray()) - centerX(boxes.get(from).getAsJsonArray())));
            }
            if (to > from && ((max - min) * 5 >= PASS || shift * 20 >= width)) {
                passed++;
            }
        }
        int steady = 0;
        for (JsonElement box : boxes) {
            if (area(box.getAsJsonArray()) * 2 >= area(boxes.get(0).getAsJsonArray())) {
                steady++;
            }
        }
        int liveRate = actions.length == 0 ? 0 : passed * 100 / actions.length;
        int similarity = boxes.size() == 0 ? 0 : steady * 100 / boxes.size();
        JsonObject result = new JsonObject();
        result.addProperty("liveRate", String.valueOf(liveRate));
        result.addProperty("similarity", String.valueOf(similarity));
        if (liveRate == 100 && similarity >= PASS) {
            result.addProperty("retry", "0");
            result.addProperty("sign", sha1(orderNo + "|" + text(request, "sessionId") + "|" + liveRate + "|" + similarity));
            return response("0", "success", result);
        }
        result.addProperty("retry", "1");
        return response("66660015", "活体检测未通过", result);
    }

    private static int centerX(JsonArray box) {
        return (box.get(0).getAsInt() + box.get(2).getAsInt()) / 2;
    }

    /** Intersection over union of two boxes (left, top, right, bottom). */
    private static double overlap(JsonArray a, JsonArray b) {
        int width = Math.min(a.get(2).getAsInt(), b.get(2).getAsInt()) - Math.max(a.get(0).getAsInt(), b.get(0).getAsInt());
        int height = Math.min(a.get(3).getAsInt(), b.get(3).getAsInt()) - Math.max(a.get(1).getAsInt(), b.get(1).getAsInt());
        double inter = Math.max(0, width) * (double) Math.max(0, height);
        double union = area(a) + area(b) - inter;
        return union <= 0 ? 0 : inter / union;
    }

    private static double area(JsonArray box) {
        return (box.get(2).getAsInt() - box.get(0).getAsInt()) * (double) (box.get(3).getAsInt() - box.get(1).getAsInt());
    }

    private static String text(JsonObject request, String name) {
        JsonElement value = request.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject response(String code, String msg, JsonObject result) {
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        response.addProperty("msg", msg);
        response.add("result", result);
        return response;
    }

    private static JsonObject read(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject request = GSON.fromJson(reader, JsonObject.class);
            return request == null ? new JsonObject() : request;
        }
    }

    private static void answer(HttpExchange exchange, JsonObject response) throws IOException {
        byte[] body = GSON.toJson(response).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
