// Stand-in for the Flutter engine (a host that no registry serves): only what the plugins call.
package io.flutter.plugin.common;

/**
 * Carries messages between the platform and Dart. The stand-in passes the values themselves
 * instead of encoded bytes; the channels check them against StandardMessageCodec.
 */
public interface BinaryMessenger {

    /** Sends a message to Dart on channel; callback, if any, gets Dart's reply. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets the platform handler of messages that Dart sends on channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    /** Handles a message on a channel and answers it once through reply. */
    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    /** Takes the answer to a message. */
    interface BinaryReply {
        void reply(Object reply);
    }
}
