// Stand-in for WeBank's HTTP helper (not served by any registry): a small working replacement
// over okhttp that posts JSON and answers the parsed body on the main thread.
package com.webank.mbank.wehttp2;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/** One JSON request: its callback hears start, the parsed answer or the failure, then finish. */
public class WeReq {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    /** Why a request failed: the network, an HTTP error status, or an unreadable answer. */
    public enum ErrType {
        NETWORK, HTTP, SERVER
    }

    /** Hears a request's steps, all on the main thread. */
    public interface Callback<T> {
        void onStart(WeReq weReq);

        void onSuccess(WeReq weReq, T t);

        void onFailed(WeReq weReq, ErrType errType, int code, String msg, IOException exception);

        void onFinish();
    }

    private final Call call;

    private WeReq(Call call) {
        this.call = call;
    }

    /** Posts body as JSON to url and parses the answer as type; code -1 is a network failure. */
    public static <T> WeReq post(String url, Object body, Class<T> type, Callback<T> callback) {
        okhttp3.Request request = new okhttp3.Request.Builder().url(url)
                .post(RequestBody.create(GSON.toJson(body), JSON)).build();
        WeReq weReq = new WeReq(CLIENT.newCall(request));
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> callback.onStart(weReq));
        weReq.call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                main.post(() -> {
                    callback.onFailed(weReq, ErrType.NETWORK, -1, e.getMessage(), e);
                    callback.onFinish();
                });
            }

            @Override
            public void onResponse(Call c, Response response) {
                int status = response.code();
                String text;
                try {
                    text = response.body().string();
                } catch (IOException e) {
                    onFailure(c, e);
                    return;
                } finally {
                    response.close();
                }
                main.post(() -> {
                    if (status != 200) {
                        callback.onFailed(weReq, ErrType.HTTP, status, text, null);
                    } else {
                        T parsed;
                        try {
                            parsed = GSON.fromJson(text, type);
                        } catch (JsonParseException e) {
                            callback.onFailed(weReq, ErrType.SERVER, status, e.getMessage(), null);
                            callback.onFinish();
                            return;
                        }
                        callback.onSuccess(weReq, parsed);
                    }
                    callback.onFinish();
                });
            }
        });
        return weReq;
    }
}
