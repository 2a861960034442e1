// Stand-in for the Flutter engine (a host that no registry serves): only what the plugins call.
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;

/**
 * A named channel of events to Dart. Dart's "listen" and "cancel" calls reach the stream handler;
 * events travel as [event], errors as [code, message, details] and the end of the stream as null.
 */
public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;
    private EventSink activeSink;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = (MethodCall) message;
            if ("listen".equals(call.method)) {
                activeSink = new Sink();
                handler.onListen(call.arguments, activeSink);
                reply.reply(Collections.singletonList(null));
            } else if ("cancel".equals(call.method)) {
                activeSink = null;
                handler.onCancel(call.arguments);
                reply.reply(Collections.singletonList(null));
            } else {
                reply.reply(null);
            }
        });
    }

    /** Sends events while it is the active sink of a listening Dart stream. */
    private final class Sink implements EventSink {
        @Override
        public void success(Object event) {
            if (activeSink == this) {
                StandardMessageCodec.INSTANCE.encodeMessage(event);
                messenger.send(name, Collections.singletonList(event), null);
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            if (activeSink == this) {
                StandardMessageCodec.INSTANCE.encodeMessage(errorDetails);
                messenger.send(name, Arrays.asList(errorCode, errorMessage, errorDetails), null);
            }
        }

        @Override
        public void endOfStream() {
            if (activeSink == this) {
                activeSink = null;
                messenger.send(name, null, null);
            }
        }
    }

    /** Starts and stops the events of a stream that Dart listens to. */
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /** Takes the events of a stream. */
    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
