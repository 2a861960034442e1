// Stand-in for the play queue web socket service on 127.0.0.1.
package com.caldalor.server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * A plain queue: a socket opened with ?queueId= hears at once how many wait in that queue;
 * "startQueue" puts it at the end and every waiting socket hears how many are ahead; advance()
 * hands the head of the queue a play id (state 1) that PlaySdkServer then accepts once;
 * "exitQueue" and a close leave the queue.
 */
public class QueueSocketServer extends WebSocketServer {
    private final Map<WebSocket, String> queueIds = new HashMap<>();
    private final Map<String, List<WebSocket>> queues = new HashMap<>();
    private final Set<String> grantedPlayIds = new HashSet<>();
    /** Every message received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final CountDownLatch started = new CountDownLatch(1);
    /** Not the server itself, whose lock stop() holds while it waits for the socket threads. */
    private final Object lock = new Object();
    private int nextPlayId = 1;

    public QueueSocketServer() throws InterruptedException {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        start();
        started.await();
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/queue";
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        synchronized (lock) {
            String query = URI.create(handshake.getResourceDescriptor()).getQuery();
            String queueId = query != null && query.startsWith("queueId=") ? query.substring("queueId=".length()) : "";
            queueIds.put(conn, queueId);
            sendWait(conn, queue(queueId).size());
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        synchronized (lock) {
            received.add(message);
            String cmd;
            try {
                cmd = new JSONObject(message).optString("cmd");
            } catch (JSONException e) {
                return;
            }
            List<WebSocket> queue = queue(queueIds.get(conn));
            if ("startQueue".equals(cmd) && !queue.contains(conn)) {
                queue.add(conn);
                update(queue);
            } else if ("exitQueue".equals(cmd) && queue.remove(conn)) {
                update(queue);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (lock) {
            String queueId = queueIds.remove(conn);
            if (queueId != null && queue(queueId).remove(conn)) {
                update(queue(queueId));
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    /**
     * A device came free: the first socket of the longest-waiting queue gets a play id.
     *
     * @return false when nobody waits
     */
    public boolean advance() {
        synchronized (lock) {
            for (List<WebSocket> queue : queues.values()) {
                if (!queue.isEmpty()) {
                    WebSocket head = queue.remove(0);
                    String playId = "queue-play-" + nextPlayId++;
                    grantedPlayIds.add(playId);
                    send(head, Map.of("queueState", 1,
                            "queueSuccessInfo", new JSONObject(Map.of("queuePlayId", playId, "timeout", 30000))));
                    update(queue);
                    return true;
                }
            }
            return false;
        }
    }

    /** Whether playId was handed out by advance() and not used yet; using it spends it. */
    public boolean takePlayId(String playId) {
        synchronized (lock) {
            return grantedPlayIds.remove(playId);
        }
    }

    /** How many sockets wait in the queue. */
    public int waiting(String queueId) {
        synchronized (lock) {
            return queue(queueId).size();
        }
    }

    private List<WebSocket> queue(String queueId) {
        return queues.computeIfAbsent(queueId, id -> new ArrayList<>());
    }

    private void update(List<WebSocket> queue) {
        for (int i = 0; i < queue.size(); i++) {
            sendWait(queue.get(i), i);
        }
    }

    private void sendWait(WebSocket conn, int ahead) {
        send(conn, Map.of("queueState", 0, "queueWaitInfo", new JSONObject(Map.of("queueLength", ahead))));
    }

    private static void send(WebSocket conn, Map<String, Object> data) {
        if (conn.isOpen()) {
            conn.send(new JSONObject(Map.of("cmd", "updateQueueInfo", "data", new JSONObject(data))).toString());
        }
    }
}
