package app.channel.interceptor;

import android.content.Context;

import androidx.annotation.NonNull;

import game.sdk.core.internal.net.api.QueueQueryClient;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app and user identity to every game API request and room socket handshake: the
 * package, the app id and channel, the user id and token, and the queue token once joined.
 */
public class ContextInterceptor implements Interceptor {
    private final String packageName;

    public ContextInterceptor(Context context) {
        this.packageName = context.getPackageName();
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder().header("packageName", packageName);
        header(builder, "appId", QueueQueryClient.appId);
        header(builder, "appChannel", QueueQueryClient.appChannel);
        header(builder, "userId", QueueQueryClient.userId);
        header(builder, "userToken", QueueQueryClient.userToken);
        header(builder, "queueToken", QueueQueryClient.queueToken);
        return chain.proceed(builder.build());
    }

    private static void header(Request.Builder builder, String name, String value) {
        if (value != null && !value.isEmpty()) {
            builder.header(name, value);
        }
    }
}
