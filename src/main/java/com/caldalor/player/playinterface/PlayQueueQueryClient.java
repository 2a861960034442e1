/*
 * Asks a play queue over a WebSocket where the caller stands, reports one outcome to a listener on
 * the main thread, then closes the socket. connect opens the socket with the shared request
 * parameters and wires an inline adapter whose callbacks all lead into notifyConnectError or
 * notifyConnectSuccess. Those two methods share the connectListener field, and each delivery
 * clears it. So the listener hears at most one result per connect call, even though errors,
 * disconnects and queue messages can all fire.
 */
package com.caldalor.player.playinterface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketCloseCode;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.caldalor.player.playinterface.model.PlayQueueInfo;
import com.caldalor.player.playinterface.model.QueueAppInfo;
import com.caldalor.player.playinterface.network.BaseRequest;
import com.caldalor.player.queue.SocketClient;
import com.caldalor.player.queue.SocketMessage;
import com.caldalor.player.queue.SocketMessageUtil;
import com.caldalor.player.queue.data.QueueWaitInfo;
import com.caldalor.player.queue.data.UpdateQueueInfo;

import java.util.List;
import java.util.Map;

class PlayQueueQueryClient extends WebSocketAdapter {
    private static final PlayLogger logger = PlayLogger.get("SWPlayQueueImpl");

    private Context context;
    /**
     * Bound to the main looper, so listener callbacks run on the main thread whatever thread the
     * socket callbacks arrive on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by connect and cleared by the first delivered notification; non-null means no outcome
     * has reached the listener yet.
     */
    private IPlayCallback.IPlayQueueConnectListener connectListener;

    PlayQueueQueryClient(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Replaces any earlier listener and opens a fresh SocketClient. The target is the queue URL
     * followed by ?queueId= and the id, sent with the same common parameters as every HTTP
     * request.
     */
    void connect(@NonNull final QueueAppInfo appInfo, @NonNull PlayQueueInfo playQueueInfo, @NonNull IPlayCallback.IPlayQueueConnectListener listener) {
        connectListener = listener;
        final SocketClient socketClient = new SocketClient();
        boolean success = socketClient.connect(playQueueInfo.getQueueUrl() + "?queueId=" + playQueueInfo.getQueueId(), BaseRequest.buildCommonParams(context), new WebSocketAdapter() {
            @Override
            public void onConnectError(WebSocket websocket, WebSocketException exception) {
                // Connect errors, socket errors and disconnects from either side are all reported
                // as connect errors, with the stack trace or close details as text.
                String message = "connect queue error: " + Log.getStackTraceString(exception);
                notifyConnectError(appInfo, message);
            }

            @Override
            public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
                logger.logDebug("queue onConnected");
            }

            @Override
            public void onDisconnected(WebSocket websocket,
                                       WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame,
                                       boolean closedByServer) {
                // A disconnect after a result was already posted is dropped by the inner null
                // check in notifyConnectError and only logged.
                String message = "onDisconnected queue disconnect code: " + clientCloseFrame.getCloseCode()
                        + ", reason: " + clientCloseFrame.getCloseReason() + ", closedByServer: " + closedByServer;
                notifyConnectError(appInfo, message);
            }

            @Override
            public void onError(WebSocket websocket, WebSocketException cause) {
                String message = "queue error: " + Log.getStackTraceString(cause);
                notifyConnectError(appInfo, message);
            }

            @Override
            public void onTextMessage(WebSocket websocket, String text) {
                // Received a text message.
                logger.logDebug("onMessage text: " + text);
                SocketMessage message = SocketMessageUtil.parseMessage(text);
                // Unparseable text is logged and dropped without notifying the listener or closing
                // the socket.
                if (message == null) {
                    logger.logWarn("parse message error");
                    return;
                }
                logger.logDebug("receive message cmd: " + message.getCmd());
                // 推送队列信息
                if (message.isType(UpdateQueueInfo.class) && message.getData() != null) {
                    UpdateQueueInfo updateInfo = (UpdateQueueInfo) message.getData();
                    // Being already through the queue is reported as an error, not a success.
                    if (updateInfo.getQueueState() == 1) { // 已排上队
                        notifyConnectError(appInfo, "already queue success");
                        closeQuery(socketClient, SocketPlayQueue.CloseQueueReason.QUEUESUCCESS);
                    } else if (updateInfo.getQueueState() == 0) { // 排队中
                        if (updateInfo.getQueueWaitInfo() != null) {
                            notifyConnectSuccess(appInfo, updateInfo.getQueueWaitInfo());
                        } else {
                            notifyConnectError(appInfo, "queue wait info is null");
                        }
                        closeQuery(socketClient, SocketPlayQueue.CloseQueueReason.USERCLOSE);
                    }
                }
            }
        });
        // A false return is reported at once as a connect error.
        if (!success) {
            notifyConnectError(appInfo, "connect queue error");
        }
    }

    /**
     * Logs every message but posts only while a listener is set. The check is repeated inside the
     * runnable because several notifications can be posted before the first runs; the first one
     * delivers and clears the listener, and later ones find null.
     */
    private void notifyConnectError(@NonNull final QueueAppInfo appInfo, @NonNull final String message) {
        logger.logWarn(message);
        if (connectListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connectListener != null) {
                        connectListener.onQueueConnectError(appInfo, message);
                        connectListener = null;
                    }
                }
            });
        }
    }

    /**
     * Changes the passed wait info in place, so a server length of 3 reaches the listener as 4;
     * delivery follows the same first-wins rule.
     */
    private void notifyConnectSuccess(@NonNull final QueueAppInfo appInfo, @NonNull final QueueWaitInfo queueWaitInfo) {
        // 排队长度加1
        queueWaitInfo.setQueueLength(queueWaitInfo.getQueueLength() + 1);
        if (connectListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connectListener != null) {
                        connectListener.onQueueConnectSuccess(appInfo, queueWaitInfo.getQueueLength());
                        connectListener = null;
                    }
                }
            });
        }
    }

    /**
     * 1 用户断开;2 已排上队;其他 正常关闭;
     */
    private void closeQuery(@Nullable SocketClient client, int closeReason) {
        // 4000 and 4001 lie in the 4000–4999 range the WebSocket standard leaves to applications.
        // Any other reason gets the normal code, and a null client makes the call do nothing.
        int closeCode;
        String reason;
        if (closeReason == SocketPlayQueue.CloseQueueReason.USERCLOSE) {
            closeCode = 4000;
            reason = "query close by user";
        } else if (closeReason == SocketPlayQueue.CloseQueueReason.QUEUESUCCESS) {
            closeCode = 4001;
            reason = "query close queue success";
        } else {
            closeCode = WebSocketCloseCode.NORMAL;
            reason = "query close normal";
        }
        if (client != null) {
            client.close(closeCode, reason, this);
        }
    }
}
