// Stand-in for the Flutter engine (a host that no registry serves): only what the plugins call.
package io.flutter.plugin.common;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

/** Flutter's standard codec: accepts only the value types that it can send to Dart. */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    /**
     * Checks only that each value can be encoded and returns the message itself, unlike Flutter's
     * codec, which returns a ByteBuffer holding the encoded bytes.
     */
    @Override
    public Object encodeMessage(Object message) {
        writeValue(message);
        return message;
    }

    private void writeValue(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Integer
                || value instanceof Long || value instanceof Short || value instanceof Byte
                || value instanceof Float || value instanceof Double || value instanceof BigInteger
                || value instanceof CharSequence || value instanceof byte[]
                || value instanceof int[] || value instanceof long[] || value instanceof float[]
                || value instanceof double[]) {
            return;
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                writeValue(item);
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                writeValue(entry.getKey());
                writeValue(entry.getValue());
            }
        } else {
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '"
                    + value.getClass() + "'");
        }
    }
}
