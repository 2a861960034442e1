/*
 * Runs game API calls off the main thread and delivers each outcome on it. send starts one thread
 * per request, and that thread calls call, which builds the HTTP request, checks the status and
 * the answer's code, and builds the caller's data object by reflection from the class that
 * dataType finds. Every exception becomes an ApiError. The success or failure callback is posted
 * to the main looper, and it runs there only if the CancelableRequest has not been cancelled by
 * then.
 */
package game.sdk.core.internal.net.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import game.sdk.core.internal.net.ApiError;
import game.sdk.core.internal.net.ApiRequest;
import game.sdk.core.internal.net.ApiResponse;
import game.sdk.core.internal.net.RequestCallback;
import game.sdk.core.internal.net.request.CancelableRequest;
import game.sdk.core.internal.util.AppLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import app.channel.interceptor.ContextInterceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Calls the game API: each request runs on its own worker thread and its outcome is posted to
 * the main thread, unless it was cancelled first. The API answers {"code", "msg", "data"}, code 0
 * meaning success. The address comes from the setting game.api.
 */
public class ApiClient {
    private static final String TAG = "ApiClient";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public static ApiClient instance;

    private final OkHttpClient httpClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Every call goes through the ContextInterceptor. A connect or read that takes over 10 s fails
     * with an IOException, which is reported as code -1.
     */
    public ApiClient(Context context) {
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(new ContextInterceptor(context))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * @return the request, to cancel with SWGameClient.cancelRequest
     */
    public <T> CancelableRequest send(final ApiRequest request, final RequestCallback<T> callback) {
        final CancelableRequest cancelable = new CancelableRequest();
        cancelable.worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable outcome;
                try {
                    // dataType runs inside the try, so a callback class with no declared type
                    // argument ends in onFailure with code -1 instead of stopping the worker with
                    // an exception.
                    final T data = call(request, dataType(callback));
                    outcome = new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new ApiResponse<>(data));
                        }
                    };
                } catch (Exception e) {
                    // Network, JSON and reflection errors all become code -1 with the exception's
                    // text, while API errors keep their own code.
                    final ApiError error = e instanceof ApiError ? (ApiError) e : new ApiError(-1, e.toString());
                    AppLog.warn(TAG, request.action + " failed: " + error.code + " " + error.getMessage());
                    outcome = new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    };
                }
                final Runnable result = outcome;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cancellation is checked on the main thread at delivery time, so
                        // cancelling after the answer arrived but before this runs still
                        // suppresses the callback.
                        if (!cancelable.cancelled.get()) {
                            result.run();
                        }
                    }
                });
            }
        }, "ApiClient-" + request.action);
        cancelable.worker.start();
        return cancelable;
    }

    @SuppressWarnings("unchecked")
    private <T> T call(ApiRequest request, Class<?> dataType) throws Exception {
        RequestBody body = request.body == null ? null : RequestBody.create(request.body.json.toString(), JSON);
        // OkHttp refuses a POST without a body, so a POST with no body sends an empty JSON object.
        if (body == null && "POST".equals(request.method)) {
            body = RequestBody.create("{}", JSON);
        }
        // The action is appended to the game.api property, or to a built-in address when that
        // property is unset; for example, action joinChannel gives the base plus joinChannel.
        Request httpRequest = new Request.Builder()
                .url(System.getProperty("game.api", "https://game.api.example/api/") + request.action)
                .method(request.method, body)
                .build();
        try (Response response = httpClient.newCall(httpRequest).execute()) {
            if (!response.isSuccessful()) {
                throw new ApiError(-1, "http status " + response.code());
            }
            JSONObject answer = new JSONObject(response.body().string());
            // getInt throws when code is missing, and that also ends as an ApiError with code -1.
            int code = answer.getInt("code");
            if (code != 0) {
                throw new ApiError(code, answer.optString("msg"));
            }
            JSONObject data = answer.optJSONObject("data");
            // Only a public no-argument constructor and a public fromJson(JSONObject) are found
            // here. The response data is fromJson's return value, not the fresh instance, and a
            // missing data object is passed as an empty one.
            Object result = dataType.getConstructor().newInstance();
            return (T) dataType.getMethod("fromJson", JSONObject.class).invoke(result, data == null ? new JSONObject() : data);
        }
    }

    /**
     * The T the callback was declared with, e.g. JoinResult for new RequestCallback<JoinResult>().
     */
    private static Class<?> dataType(RequestCallback<?> callback) {
        // Only the interfaces declared directly by the callback's own class are seen. A callback
        // whose superclass implements RequestCallback therefore throws IllegalArgumentException,
        // so an anonymous new RequestCallback<JoinResult>() { ... } is the form that works.
        for (Type type : callback.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == RequestCallback.class) {
                return (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        throw new IllegalArgumentException("callback declares no data type");
    }
}
