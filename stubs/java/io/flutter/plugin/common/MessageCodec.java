// Stand-in for the Flutter engine (a host that no registry serves): only what the plugins call.
package io.flutter.plugin.common;

/** A codec of the messages of a channel. */
public interface MessageCodec<T> {

    /** Checks that message can be encoded and returns it; throws IllegalArgumentException if not. */
    T encodeMessage(T message);
}
