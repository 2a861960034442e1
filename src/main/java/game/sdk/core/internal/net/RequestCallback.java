package game.sdk.core.internal.net;

import androidx.annotation.NonNull;

/**
 * Outcome of a call, on the main thread. T is the answer's data type: a class with a public
 * no-argument constructor and fromJson(JSONObject).
 */
public interface RequestCallback<T> {

    void onFailure(@NonNull ApiError error);

    void onSuccess(@NonNull ApiResponse<T> response);
}
