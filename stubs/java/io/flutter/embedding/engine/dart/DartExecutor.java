// Stand-in for the Flutter engine (a host that no registry serves): only what the plugins call.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The engine's messenger. The platform side registers handlers and sends to Dart; in place of a
 * Dart program, whoever drives the engine (a test, the example) sends Dart's messages through
 * the fromDart methods and gets Dart's side of every message through its DartSide.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private DartSide dartSide;

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        if (dartSide != null) {
            dartSide.onMessage(channel, message, callback == null ? null : once(callback));
        } else if (callback != null) {
            callback.reply(null);
        }
    }

    /** Sets what receives the calls and events that the platform sends to Dart. */
    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    /** Dart sends message on channel; reply gets the platform's answer, null if no handler. */
    public void sendFromDart(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, once(reply));
        }
    }

    /** Dart calls method on a method channel; result gets the decoded answer. */
    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        sendFromDart(channel, new MethodCall(method, arguments), reply -> MethodChannel.deliver(reply, result));
    }

    /** Dart listens to an event channel; the events then reach the DartSide. */
    public void listenFromDart(String channel, Object arguments) {
        sendFromDart(channel, new MethodCall("listen", arguments), reply -> { });
    }

    /** Dart cancels its stream of an event channel. */
    public void cancelFromDart(String channel, Object arguments) {
        sendFromDart(channel, new MethodCall("cancel", arguments), reply -> { });
    }

    /** Refuses a second answer to one message, as the engine does. */
    private static BinaryReply once(BinaryReply reply) {
        boolean[] done = new boolean[1];
        return answer -> {
            if (done[0]) {
                throw new IllegalStateException("Reply already submitted");
            }
            done[0] = true;
            reply.reply(answer);
        };
    }

    /**
     * Dart's side of the channels: a MethodCall is a call to Dart (answer it through reply), any
     * other message is an event envelope ([event], [code, message, details], or null at the end).
     */
    public interface DartSide {
        void onMessage(String channel, Object message, BinaryReply reply);
    }
}
