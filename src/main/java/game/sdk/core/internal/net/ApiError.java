package game.sdk.core.internal.net;

/**
 * A failed call: the API's error code, or -1 when no answer could be read.
 */
public class ApiError extends Exception {
    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
