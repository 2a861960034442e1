package com.ixnorix.flutter_dalvevex_push;

import android.content.Context;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends push tokens (onToken) and opened notifications (onMessage) to Dart, each with its vendor
 * type. What arrives before the plugin hands over its channel is kept and sent when it does.
 */
public final class PushEventDispatcher {
    private static final String TAG = "PushEventDispatcher";
    private static final PushEventDispatcher INSTANCE = new PushEventDispatcher();

    private MethodChannel channel;
    private final List<Object[]> pending = new ArrayList<>();

    private PushEventDispatcher() {
    }

    public static PushEventDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the channel to Dart, null when the plugin leaves the engine, and sends what was kept.
     */
    public synchronized void setChannel(MethodChannel channel) {
        this.channel = channel;
        if (channel == null) {
            return;
        }
        for (Object[] call : pending) {
            channel.invokeMethod((String) call[0], call[1]);
        }
        pending.clear();
    }

    /**
     * Sends an opened notification's message to Dart as onMessage {message, type}.
     */
    public void dispatchMessage(String message, String type) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("message", message);
        arguments.put("type", type);
        send("onMessage", arguments);
    }

    /**
     * Sends a vendor's push token to Dart as onToken {token, type}.
     */
    public void dispatchToken(Context context, String token, String type) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("token", token);
        arguments.put("type", type);
        send("onToken", arguments);
    }

    private synchronized void send(String method, Map<String, Object> arguments) {
        Log.d(TAG, method + " " + arguments);
        if (channel == null) {
            pending.add(new Object[]{method, arguments});
        } else {
            channel.invokeMethod(method, arguments);
        }
    }
}
