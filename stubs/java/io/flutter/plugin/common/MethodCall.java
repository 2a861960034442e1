// Stand-in for the Flutter engine (a host that no registry serves): only what the plugins call.
package io.flutter.plugin.common;

import java.util.Map;

/** A method call on a channel: its name and its arguments. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key of a map argument; null when there are no arguments. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        } else if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        throw new ClassCastException();
    }

    @SuppressWarnings("unchecked")
    public <T> T arguments() {
        return (T) arguments;
    }
}
