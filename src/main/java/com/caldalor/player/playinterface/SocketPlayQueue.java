/*
 * Manages a queue session over a WebSocket: it connects to a queue URL, asks to join the queue,
 * passes wait and success updates from the server to listeners, and closes the socket on leaving.
 * Callers set the queue data with setPlayQueueInfo and setQueueAppInfo, call connect, and then
 * call startQueue once connected. The integer state field (IDLE, CONNECTING, CONNECTED, ERROR)
 * gates sending and decides which socket callbacks are acted on. Listener calls and a 20-second
 * keep-alive are posted to a main-thread Handler. A success update notifies the listener and then
 * leaves the queue.
 */
package com.caldalor.player.playinterface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketCloseCode;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;
import com.caldalor.player.playinterface.IPlayCallback.IPlayQueueConnectListener;
import com.caldalor.player.playinterface.IPlayCallback.IPlayQueueListener;
import com.caldalor.player.playinterface.model.PlayQueueInfo;
import com.caldalor.player.playinterface.model.QueueAppInfo;
import com.caldalor.player.playinterface.network.BaseRequest;
import com.caldalor.player.queue.SocketClient;
import com.caldalor.player.queue.SocketMessage;
import com.caldalor.player.queue.SocketMessageUtil;
import com.caldalor.player.queue.data.QueueSuccessInfo;
import com.caldalor.player.queue.data.QueueWaitInfo;
import com.caldalor.player.queue.data.UpdateQueueInfo;

import java.util.List;
import java.util.Map;

class SocketPlayQueue extends WebSocketAdapter {

    private static final PlayLogger log = PlayLogger.get("SWPlayQueueImpl");

    /**
     * Goes from IDLE to CONNECTING in connect, to CONNECTED on OPEN or onConnected, and to ERROR
     * on errors. It returns to IDLE in exitQueue or on disconnect.
     */
    private int state = State.IDLE;

    private SocketClient socketClient;
    private Context context;

    private IPlayQueueListener queueListener;
    private IPlayQueueConnectListener connectListener;

    private QueueAppInfo queueApp;
    private PlayQueueInfo playQueueInfo;

    /**
     * Bound to the main looper, so listener callbacks and keep-alive sends run on the main thread
     * whatever thread the socket callback came from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean keepAlive;

    /**
     * Sends a keep-alive and re-posts itself while keepAlive is still true, giving one message
     * every 20000 ms until stopKeepAlive runs.
     */
    private Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            sendMessage(SocketMessageUtil.createKeepaliveMessage());

            if (keepAlive) {
                startKeepAlive();
            }
        }
    };

    SocketPlayQueue(Context context) {//构造函数
        this.context = context.getApplicationContext();
        this.socketClient = new SocketClient();
    }

    private void startKeepAlive() {
        this.keepAlive = true;

        // The first keep-alive goes out 20 seconds after connecting, not right away.
        this.handler.postDelayed(keepAliveTask, 20000);
    }

    private void stopKeepAlive() {
        this.keepAlive = false;

        // Removing the pending task, not only clearing the flag, also cancels the send that is
        // already scheduled.
        this.handler.removeCallbacks(keepAliveTask);
    }

    /**
     * Listeners are cleared first, so this close and any later socket callbacks notify no one
     * until new listeners are set.
     */
    void reset() {
        queueListener = null;
        connectListener = null;

        exitQueue(CloseQueueReason.USERCLOSE);
    }

    @Override
    public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
        String message = "connect queue error: " + Log.getStackTraceString(exception);
        log.logWarn(message);

        // In IDLE the queue has already been left, so a late error is only logged.
        if (this.state == State.IDLE) {
            return;
        }

        this.state = State.ERROR;

        notifyError(message);

        stopKeepAlive();
    }

    @Override
    public void onTextMessage(WebSocket websocket, String text) throws Exception {
        // Messages are handled only in CONNECTED; after an error or an exit they are logged and
        // dropped.
        if (!isConnected()) {
            log.logWarn("onTextMessage text: " + text + ", but queue is close");
            return;
        }

        log.logDebug("onMessage text: " + text);

        handleMessage(text);
    }

    private boolean isConnected() {
        return this.state == State.CONNECTED;
    }

    private boolean isConnecting() {
        return this.state == State.CONNECTING;
    }

    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
        String message = "onDisconnected queue disconnect code: " + clientCloseFrame.getCloseCode() + ", reason: " + clientCloseFrame.getCloseReason() + ", closedByServer: " + closedByServer;
        log.logWarn(message);

        // exitQueue sets IDLE before closing, so the disconnect it causes returns here without
        // reporting. Any other disconnect is reported to listeners as an error.
        if (this.state == State.IDLE) {
            return;
        }

        this.state = State.IDLE;

        notifyError(message);

        stopKeepAlive();
    }

    @Override
    public void onStateChanged(WebSocket websocket, WebSocketState newState) throws Exception {
        // OPEN comes before the socket's threads start, while onConnected may come after the
        // first message, which would then be dropped as arriving on a closed queue.
        if (newState == WebSocketState.OPEN) {
            this.state = State.CONNECTED;
        }
    }

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
        // Setting CONNECTED again does no harm if OPEN already set it; this callback is the only
        // place the keep-alive starts.
        this.state = State.CONNECTED;
        log.logDebug("queue onConnected");

        startKeepAlive();
    }

    @Override
    public void onError(WebSocket websocket, WebSocketException cause) throws Exception {
        String message = "queue error: " + Log.getStackTraceString(cause);
        log.logWarn(message);

        if (this.state == State.IDLE) {
            return;
        }

        this.state = State.ERROR;

        notifyError(message);

        stopKeepAlive();
    }

    /**
     * Requires CONNECTED. connectListener is cleared first, so from here on only the queue
     * listener hears errors and wait updates.
     */
    void startQueue(IPlayQueueListener queueListener) {//进入队列
        this.queueListener = queueListener;
        this.connectListener = null;

        if (!isConnected()) {
            notifyError("start queue error: queue state is no connected, state: " + state);
            return;
        }

        if (!sendMessage(SocketMessageUtil.createStartQueueMessage())) {
            notifyError("start queue error");
        }
    }

    boolean isQueueActive() {
        // True only while an app is set and the socket is connecting or connected. exitQueue
        // clears queueApp, so this is false afterwards.
        return (queueApp != null && (isConnecting() || isConnected()));
    }

    private void notifyError(final String errorMessage) {
        log.logWarn(errorMessage);

        // queueApp is read when the posted runnable runs, not when notifyError is called.
        if (queueListener != null || connectListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (queueListener != null) {
                            queueListener.onQueueError(queueApp, errorMessage);
                        }
                        if (connectListener != null) {
                            connectListener.onQueueConnectError(queueApp, errorMessage);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns false without sending unless the state is CONNECTED and the text is non-empty;
     * otherwise it returns what socketClient reports.
     */
    private boolean sendMessage(String message) {//发送消息
        if (!isConnected()) {
            log.logWarn("send message error: queue is unconnected!");
            return false;
        }

        if (TextUtils.isEmpty(message)) {
            log.logWarn("send message error: message is empty!");
            return false;
        }

        boolean result = socketClient.sendMessage(message);
        log.logDebug("send message: " + message + ", result=" + result);

        return result;
    }

    /**
     * The checks run in order: already connected, connecting, missing info, empty URL, empty id.
     * Each reports through notifyError and leaves the state unchanged.
     */
    void connect(IPlayQueueConnectListener connectListener) {
        this.connectListener = connectListener;

        if (isConnected()) {
            notifyError("connect queue error: queue already connected");
            return;
        }

        if (isConnecting()) {
            notifyError("connect queue error: queue is connecting");
            return;
        }

        if (playQueueInfo == null) {
            notifyError("connect queue error: queue info is null");
            return;
        }

        String queueUrl = playQueueInfo.getQueueUrl();
        String queueId = playQueueInfo.getQueueId();

        log.logDebug("connect queue url: " + queueUrl + ", queueId: " + queueId);

        if (TextUtils.isEmpty(queueUrl)) {
            notifyError("connect queue error: queue url is empty");
            return;
        }

        if (TextUtils.isEmpty(queueId)) {
            notifyError("connect queue error: queue id is empty");
            return;
        }

        // The state becomes CONNECTING before the call, so a second connect during the handshake
        // is rejected. For example, queue id "42" gives the URL queueUrl + "?queueId=42".
        state = State.CONNECTING;

        log.logDebug("connect queue start: " + queueUrl + "?queueId=" + queueId);

        // If connect returns false the state moves to ERROR. connect can be called again, since
        // only CONNECTED and CONNECTING are rejected.
        if (!socketClient.connect(queueUrl + "?queueId=" + queueId, BaseRequest.buildCommonParams(context), this)) {
            state = State.ERROR;
            notifyError("connect queue error");
        }
    }

    void setConnectListener(IPlayQueueConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    QueueAppInfo getQueueAppInfo() {
        return this.queueApp;
    }

    private void handleMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        SocketMessage socketMessage = SocketMessageUtil.parseMessage(message);
        if (socketMessage == null) {
            log.logWarn("parse message error");
            return;
        }

        log.logDebug("receive message cmd: " + socketMessage.getCmd());

        // Only UpdateQueueInfo messages are acted on. State 1 reports success and leaves the
        // queue, state 0 reports the wait position, and other values or message types are ignored.
        if (socketMessage.isType(UpdateQueueInfo.class)) {
            if (socketMessage.getData() != null) {
                UpdateQueueInfo data = (UpdateQueueInfo) socketMessage.getData();

                if (data.getQueueState() == 1) {
                    // queueApp is passed as an argument because exitQueue, right after, clears the
                    // field before the posted callback runs.
                    notifySuccess(queueApp, data.getQueueSuccessInfo());
                    exitQueue(CloseQueueReason.QUEUESUCCESS);
                } else if (data.getQueueState() == 0) {
                    notifyWait(data.getQueueWaitInfo());
                }
            }
        }
    }

    void setQueueAppInfo(QueueAppInfo queueApp) {
        this.queueApp = queueApp;
    }

    void setPlayQueueInfo(PlayQueueInfo queueInfo) {
        this.playQueueInfo = queueInfo;
    }

    void setQueueListener(IPlayQueueListener queueListener) {
        this.queueListener = queueListener;
    }

    /**
     * Matches only when the stored app id is non-empty and equal to appId while connecting or
     * connected; a null appId never matches.
     */
    boolean isCurrentApp(String appId) {
        return (queueApp != null
                && !TextUtils.isEmpty(queueApp.getAppId())
                && queueApp.getAppId().equals(appId)
                && (isConnecting() || isConnected()));
    }

    /**
     * The exit message is sent before the state becomes IDLE, because sendMessage only works while
     * CONNECTED. When the state is still CONNECTING the message is skipped, but the socket is
     * closed anyway.
     */
    private void exitQueue(int reason) {
        if (state == State.IDLE) {
            return;
        }

        sendMessage(SocketMessageUtil.createExitQueueMessage(reason));

        state = State.IDLE;

        stopKeepAlive();

        clearState();

        // Close codes: user close gives 4000, queue success gives 4001, and any other reason gives
        // the library's NORMAL code.
        int code = 0;
        String message = "";

        switch (reason) {
            case CloseQueueReason.USERCLOSE:
                code = 4000;
                message = "close by user";
                break;
            case CloseQueueReason.QUEUESUCCESS:
                code = 4001;
                message = "close queue success";
                break;
            default:
                code = WebSocketCloseCode.NORMAL;
                message = "close normal";
                break;
        }

        socketClient.close(code, message, this);
    }

    private void notifyWait(final QueueWaitInfo waitInfo) {
        if (waitInfo == null) {
            log.logWarn("playQueueWait error: queueWaitInfo is null");
            return;
        }

        // The server's count is raised by one before reporting, so 0 becomes 1. The connect
        // listener receives the same position through its success callback.
        waitInfo.setQueueLength(waitInfo.getQueueLength() + 1);

        if (queueListener != null || connectListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (queueListener != null) {
                            queueListener.onQueueWait(queueApp, waitInfo.getQueueLength());
                        }

                        if (connectListener != null) {
                            connectListener.onQueueConnectSuccess(queueApp, waitInfo.getQueueLength());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void notifySuccess(final QueueAppInfo queueAppInfo, final QueueSuccessInfo queueSuccessInfo) {
        // A success message without its info is logged and not reported, though handleMessage
        // still leaves the queue afterwards.
        if (queueSuccessInfo == null) {
            log.logWarn("playQueueSuccess error: playQueueSuccess is null");
            return;
        }

        // Only the queue listener receives success; the connect listener does not.
        if (queueListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        queueListener.onQueueSuccess(queueAppInfo, queueSuccessInfo.getQueuePlayId(), queueSuccessInfo.getTimeout());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * With playQueueInfo cleared, connect fails with "queue info is null" until setPlayQueueInfo
     * is called again.
     */
    private void clearState() {
        this.queueApp = null;
        this.playQueueInfo = null;
    }

    /**
     * Integer constants for the state field; the class only groups them.
     */
    static abstract class State {
        static final int IDLE = 0;
        static final int CONNECTING = 1;
        static final int CONNECTED = 2;
        static final int ERROR = 3;
    }

    static abstract class CloseQueueReason {
        static final int USERCLOSE = 1;
        static final int QUEUESUCCESS = 2;
    }

}
