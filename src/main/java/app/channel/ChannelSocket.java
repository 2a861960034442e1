/*
 * Wraps an OkHttp WebSocket for the room channel and moves every callback from OkHttp's threads
 * onto the main thread by posting a task object, which reaches the ChannelController through the
 * listener field. connect opens the socket and sets the state to connecting, and onOpen marks it
 * connected and posts JoinSuccessTask. onFailure either schedules ReconnectTask with a growing
 * delay or posts JoinFailTask, and the close callbacks mark the socket closed. state is volatile
 * because OkHttp threads write it while the main thread reads it in sendMessage and connect.
 */
package app.channel;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caldalor.player.interactivegame.SWGameLib;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import app.channel.interceptor.ContextInterceptor;
import game.sdk.core.internal.util.AppLog;

public class ChannelSocket extends WebSocketListener {
    public static final String TAG = "ChannelSocket";
    /**
     * Marker type for the receiver of channel events. The tasks cast it to ChannelController.
     */
    public interface ChannelSink{

    }

    public String url;
    /**
     * Main-thread handler that every task is posted to, so controller state is only touched on
     * that thread, in posting order.
     */
    public Handler handler = new Handler(Looper.getMainLooper());


    private static final int STATE_INIT = 0;
    public static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_RECONNECTING = 3;
    public static final int STATE_CLOSED = 4;

    /**
     * INIT and CLOSED both mean no connection activity is expected, and onFailure, onClosing and
     * onClosed return at once in either state.
     */
    public volatile int state = STATE_INIT;
    public ChannelSink listener;
    public WebSocket socket;
    /**
     * Multiplier for the reconnect delay, in steps of five seconds. It is reset to 1 on each open.
     */
    public int reconnectCount = 0;

    /**
     * When false, a failure is reported to the controller through JoinFailTask instead of being
     * retried.
     */
    public boolean autoReconnect = true;


    public final boolean isConnected() {
        return this.state == STATE_CONNECTED;
    }

    /**
     * Returns false without sending unless the socket is connected, the text is non-empty and a
     * socket object exists. Otherwise it returns OkHttp's enqueue result, which is false when the
     * socket is closing or its outgoing buffer is full.
     */
    public boolean sendMessage(String message) {
        if (!isConnected()) {
            AppLog.log(TAG, "sendMessage error: web socket is unconnected!");
            return false;
        }
        if (TextUtils.isEmpty(message)) {
            AppLog.log(TAG, "sendMessage error: message is empty!");
            return false;
        }
        if (socket == null) {
            AppLog.log(TAG, "sendMessage error: web socket object is null!");
            return false;
        }
        AppLog.log(TAG, "sendMessage message: " + message);
        return socket.send(message);
    }

    /**
     * Refuses an empty url and refuses while connected or connecting, so a reconnecting or closed
     * socket can connect again. The url is saved so that ReconnectTask can reuse it.
     */
    public final boolean connect(String url, boolean isRetry) {
        AppLog.log(TAG, "startConnect url: " + url + ", isReconnect: " + isRetry);
        if (TextUtils.isEmpty(url)) {
            AppLog.log(TAG, "startConnect error: url is empty");
            return false;
        }
        if (isConnected()) {
            AppLog.log(TAG, "connect error: already connected");
            return false;
        }
        if (state == STATE_CONNECTING) {
            AppLog.log(TAG, "connect error: is connecting");
            return false;
        }
        this.state = STATE_CONNECTING;
        this.url = url;

        Request request = new Request.Builder()
                .url(url)
                .build();

        // Builds a fresh client for each attempt, with 6-second timeouts and a ping every 20
        // seconds to keep the socket alive and detect dead links.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new ContextInterceptor(SWGameLib.getAppContext()));
        OkHttpClient okHttpClient = builder.connectTimeout(6, TimeUnit.SECONDS)
                .readTimeout(6, TimeUnit.SECONDS)
                .writeTimeout(6, TimeUnit.SECONDS)
                .pingInterval(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        // Passing this as the listener routes every socket event to the callbacks below, which run
        // on OkHttp's threads.
        socket = okHttpClient.newWebSocket(request, this);

        okHttpClient.dispatcher().executorService().shutdown();

        return true;
    }

    @Override
    public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
        // Text frames are parsed later on the main thread by RoomMessageTask.
        handler.post(new RoomMessageTask(this, text));
    }

    @Override
    public void onMessage(@NonNull WebSocket webSocket, @NonNull ByteString bytes) {
        // Binary frames are only logged and never reach the controller.
        AppLog.log(TAG, "onMessage ByteString: " + bytes);
    }

    @Override
    public void onOpen(@NonNull WebSocket webSocket, @NonNull Response response) {
        this.state = STATE_CONNECTED;
        AppLog.log(TAG, "onOpen response: " + response);
        // Resets the backoff so that the first failure after a good connection waits 5 seconds.
        reconnectCount = 1;

        handler.post(new JoinSuccessTask(this));
    }

    @Override
    public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, @Nullable Response response) {
        if (this.state == STATE_INIT || this.state == STATE_CLOSED){
            //已经close了，不再有任何网络连接活动
            return;
        }
        if (socket != null){
            // Cancels the failed socket to release it before any retry.
            socket.cancel();
        }
        String message = "onFailure response: " + response;
        if (AppLog.level <= Log.ERROR) {
            Log.e(TAG, message, t);
        }
        this.state = STATE_RECONNECTING;
        if(autoReconnect){
            // The delay is reconnectCount times 5 seconds, and the count then grows. Failing
            // before any open gives delays of 0, 5 and 10 s; after an open they are 5, 10 and 15
            // s.
            handler.postDelayed(new ReconnectTask(this), reconnectCount * 5000L);
            ++reconnectCount;
            AppLog.log(TAG, "onFailure has networking, reconnect: " + reconnectCount);
        }else{
            handler.post(new JoinFailTask(this));
        }

    }

    @Override
    public void onClosing(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
        if (this.state == STATE_INIT || this.state == STATE_CLOSED) {
            return;
        }
        // Marking the socket closed here makes the later onClosed return early, so a close that
        // passes through onClosing posts only ClosingTask.
        this.state = STATE_CLOSED;
        int realCode = code;
        // Close codes above 4000 are reduced by 4000 before reporting, so 4003 becomes 3. Codes of
        // 4000 and below pass through unchanged.
        if (code > 4000) {
            realCode = code - 4000;
        }
        this.state = STATE_CLOSED;
        AppLog.log(TAG, "onClosed code: " + code + " ,realCode: " + realCode + " ,reason: " + reason);
        handler.post(new ClosingTask(this, realCode, reason));
    }

    @Override
    public void onClosed(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
        if (this.state == STATE_INIT || this.state == STATE_CLOSED) {
            return;
        }
        int realCode = code;
        if (code > 4000) {
            realCode = code - 4000;
        }
        this.state = STATE_CLOSED;
        AppLog.log(TAG, "onClosed code: " + code + " ,realCode: " + realCode + " ,reason: " + reason);

        handler.post(new ClosedTask(this, realCode, reason));
    }
}
