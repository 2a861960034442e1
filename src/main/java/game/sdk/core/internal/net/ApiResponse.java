package game.sdk.core.internal.net;

/**
 * A successful answer of the game API with its parsed data.
 */
public class ApiResponse<T> {
    public final T data;

    public ApiResponse(T data) {
        this.data = data;
    }
}
