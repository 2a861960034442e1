package com.caldalor.player.queue;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketListener;

import java.util.Map;

/**
 * One queue web socket at a time. Each connect opens a new socket; events go to the listener given
 * to connect, on the socket's own threads.
 */
public class SocketClient {
    private static final int CONNECT_TIMEOUT = 10 * 1000;

    private volatile WebSocket socket;

    /**
     * Starts connecting in the background; the outcome reaches the listener.
     *
     * @param url socket address with its query
     * @param headers sent as HTTP headers of the handshake; null values are left out
     * @return false when the address cannot be used
     */
    public boolean connect(String url, Map<String, Object> headers, WebSocketListener listener) {
        try {
            WebSocket webSocket = new WebSocketFactory().setConnectionTimeout(CONNECT_TIMEOUT).createSocket(url);
            if (headers != null) {
                for (Map.Entry<String, Object> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        webSocket.addHeader(header.getKey(), String.valueOf(header.getValue()));
                    }
                }
            }
            webSocket.addListener(listener);
            socket = webSocket;
            webSocket.connectAsynchronously();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return false when no socket is open
     */
    public boolean sendMessage(String message) {
        WebSocket webSocket = socket;
        if (webSocket == null || !webSocket.isOpen()) {
            return false;
        }
        webSocket.sendText(message);
        return true;
    }

    /**
     * Closes the socket with the code and reason; the listener hears nothing more from it.
     */
    public void close(int code, String reason, WebSocketListener listener) {
        WebSocket webSocket = socket;
        socket = null;
        if (webSocket != null) {
            webSocket.removeListener(listener);
            webSocket.disconnect(code, reason);
        }
    }
}
