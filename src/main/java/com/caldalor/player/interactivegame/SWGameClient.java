/*
 * Manages a client's channel membership and requested cloud game through a shared HTTP API client
 * and the channel controller's WebSocket. joinChannel posts a join request; on success it stores
 * the ids, queue token and app key and secret, makes this client the controller's listener and
 * connects the socket to the returned URL. Channel events then come back through the
 * IPlayChannelListener methods. setPlayGame posts its own request, leaveChannel sends a leave
 * command, and destroy tears down the socket, listeners and pending requests. SWGameLib.init must
 * succeed first, or joinChannel, leaveChannel and setPlayGame only log an error.
 */
package com.caldalor.player.interactivegame;

import app.channel.ChannelController;
import app.channel.ChannelSocket;

import game.sdk.core.internal.model.ChannelInfo;
import game.sdk.core.internal.net.ApiError;
import game.sdk.core.internal.net.ApiRequest;
import game.sdk.core.internal.net.ApiResponse;
import game.sdk.core.internal.net.RequestCallback;
import game.sdk.core.internal.net.api.ApiClient;
import game.sdk.core.internal.net.api.QueueQueryClient;
import game.sdk.core.internal.net.api.SocketPlayQueue;
import game.sdk.core.internal.net.api.result.JoinResult;
import game.sdk.core.internal.net.request.CancelableRequest;
import game.sdk.core.internal.net.request.JsonBody;
import game.sdk.core.internal.util.AppLog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.caldalor.player.core.view.SWPlayerView;
import com.caldalor.player.interactivegame.data.SWCtrlPadInfo;
import com.caldalor.player.interactivegame.data.SWPlayCloudGameInfo;
import com.caldalor.player.interactivegame.data.SWUserInfo;
import com.caldalor.player.playinterface.SWPlayLoader;

import java.util.List;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

public class SWGameClient implements SWGameCallback.IPlayChannelListener {

    /**
     * Set only when a join succeeds, and cleared by destroy.
     */
    public String channelId;
    public String userId;
    public SWGameCallback.IPlayChannelListener playChannelListener;
    /**
     * Created with the client and passed to every SWGamePlayer that createGamePlayer makes.
     */
    public ChannelController channelController = new ChannelController();
    /**
     * Pending requests are kept so a newer call or teardown can cancel them.
     */
    public CancelableRequest joinRequest;
    public CancelableRequest playGameRequest;

    /**
     * Does nothing for a null or already-cancelled request, so repeat calls are harmless.
     * Otherwise it sets the cancelled flag and interrupts the worker thread, if there is one.
     */
    public final void cancelRequest(CancelableRequest request) {
        if (request != null && !request.cancelled.get()) {
            request.cancelled.set(true);
            if (request.worker != null) {
                request.worker.interrupt();
            }
        }
    }

    /**
     * 释放资源
     */
    public void destroy() {
        channelId = null;
        userId = null;
        // With playChannelListener cleared first, any request callback that still completes is
        // dropped by the forwarding methods.
        playChannelListener = null;
        ChannelController controller = channelController;
        controller.listener = null;
        ChannelSocket socket = controller.socket;
        if (socket != null) {
            // The socket is closed when it is connected or connecting. 1000 is the WebSocket
            // normal-closure code.
            if (socket.isConnected() || socket.state == ChannelSocket.STATE_CONNECTING) {
                socket.state = ChannelSocket.STATE_CLOSED;
                WebSocket webSocket = socket.socket;
                if (webSocket != null) {
                    webSocket.close(1000, "close normal");
                }
            }
            socket.listener = null;
            // Pending handler messages are removed and the socket is dropped from the controller,
            // so a later joinChannel creates a new ChannelSocket.
            socket.handler.removeCallbacksAndMessages(null);
            controller.socket = null;
        }
        cancelRequest(joinRequest);
        cancelRequest(playGameRequest);
    }

    /**
     * 加入频道
     */
    public void joinChannel(String channelId, String userId) {
        joinChannel(channelId, userId, null);
    }

    /**
     * 加入频道
     */
    public void joinChannel(final String channelId, final String userId, String appChannel) {
        if (!SWGameLib.isInit()) {
            AppLog.error("SWGameClient", "joinChannel need init first");
            return;
        }
        // An earlier join that is still pending is cancelled before the new one is sent.
        cancelRequest(joinRequest);
        // This static field is shared by every client; the two-argument overload passes null here.
        QueueQueryClient.appChannel = appChannel;
        JSONObject body = new JSONObject();
        try {
            body.put("channelId", channelId);
            body.put("userId", userId);
        } catch (JSONException e) {
        }
        ApiRequest.Builder builder = new ApiRequest.Builder();
        builder.action = "joinChannel";
        builder.method = "POST";
        builder.body = new JsonBody(body);
        ApiRequest request = new ApiRequest(builder);
        Context appContext = SWGameLib.getAppContext();
        ApiClient apiClient;
        // ApiClient is a lazily created process-wide instance, built under the class lock so two
        // threads cannot create two of them; setPlayGame repeats the same block.
        synchronized (ApiClient.class) {
            if (ApiClient.instance == null) {
                ApiClient.instance = new ApiClient(appContext);
            }
            apiClient = ApiClient.instance;
        }
        joinRequest = apiClient.send(request, new RequestCallback<JoinResult>() {
            @Override
            public void onFailure(@NonNull ApiError error) {
                onJoinFail(SWGameClient.this.channelId, error.code, error.getMessage());
            }

            @Override
            public void onSuccess(@NonNull ApiResponse<JoinResult> response) {
                // The ids are stored only here, on success, so after a failed join getChannelId
                // still returns the previously joined channel.
                SWGameClient.this.channelId = channelId;
                SWGameClient.this.userId = userId;
                JoinResult result = response.data;
                ChannelInfo channel = result.info;
                // The queue token and app credentials from the response go into static fields of
                // QueueQueryClient and SWPlayLoader.
                QueueQueryClient.queueToken = channel.queueToken;
                SWPlayLoader.setAppKey(result.info.appKey);
                SWPlayLoader.setAppSecret(result.info.appSecret);
                ChannelController controller = channelController;
                // The listener is set before connecting, so socket events reach this client from
                // the first one. An existing socket is reused, and a new socket reports to the
                // controller.
                controller.listener = SWGameClient.this;
                String wsUrl = channel.wsUrl;
                if (controller.socket == null) {
                    controller.socket = new ChannelSocket();
                    controller.socket.listener = controller;
                }
                controller.roomId = channelId;
                controller.socket.connect(wsUrl, false);
            }
        });
    }

    /**
     * 离开频道
     */
    public void leaveChannel() {
        if (!SWGameLib.isInit()) {
            AppLog.error("SWGameClient", "leaveChannel need init first");
            return;
        }
        ChannelController controller = channelController;
        // Without a socket nothing is sent, but the pending requests are cancelled either way. The
        // socket is not closed, and channelId keeps its value.
        if (controller.socket != null) {
            try {
                JSONObject message = new JSONObject();
                message.put("cmd", "leaveChannel");
                String text = message.toString();
                AppLog.info("ChannelController", "sendRoomMessage result: " + controller.socket.sendMessage(text) + ", message: " + text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cancelRequest(joinRequest);
        cancelRequest(playGameRequest);
    }

    /**
     * 网络连接状态通知
     *
     * @param connected true:网络已连接  false: 网络未连接
     */
    public void onNetStateChange(boolean connected) {
        ChannelController controller = channelController;
        if (controller != null) {
            ChannelSocket socket = controller.socket;
            if (socket != null) {
                // When the network drops, autoReconnect is turned off and the socket is left as it
                // is. When it returns, the socket reconnects to its last URL with true as the
                // second argument, where joinChannel passes false.
                socket.autoReconnect = connected;
                if (connected) {
                    socket.connect(socket.url, true);
                }
            }
        }
    }

    /**
     * 玩一个游戏
     *
     * @param gameId 游戏id
     */
    public void setPlayGame(int gameId) {
        // Uses a padCount of 1 by default.
        setPlayGame(gameId, 1);
    }

    /**
     * 玩一个游戏
     *
     * @param gameId   游戏id
     */
    public void setPlayGame(final int gameId, final int padCount) {
        if (!SWGameLib.isInit()) {
            AppLog.error("SWGameClient", "setPlayGame need init first");
            return;
        }
        // A previous setPlayGame request that is still pending is cancelled first.
        cancelRequest(playGameRequest);
        JSONObject body = null;
        ApiRequest request = null;
        // A padCount above zero is sent with the id, while zero or less sends only the id. Either
        // way the callbacks report padCount as passed.
        if (padCount > 0) {
            // For example, setPlayGame(7, 2) sends {"id":7,"padCount":2}, while setPlayGame(7, 0)
            // sends {"id":7}.
            body = new JSONObject();
            try {
                body.put("id", gameId);
                body.put("padCount", padCount);
            } catch (JSONException e) {
            }
            ApiRequest.Builder builder = new ApiRequest.Builder();
            builder.action = "setPlayCloudGame";
            builder.method = "POST";
            builder.body = new JsonBody(body);
            request = new ApiRequest(builder);
        } else {
            body = new JSONObject();
            try {
                body.put("id", gameId);
            } catch (JSONException e) {
            }
            ApiRequest.Builder builder = new ApiRequest.Builder();
            builder.action = "setPlayCloudGame";
            builder.method = "POST";
            builder.body = new JsonBody(body);
            request = new ApiRequest(builder);
        }

        Context appContext = SWGameLib.getAppContext();
        ApiClient apiClient;
        synchronized (ApiClient.class) {
            if (ApiClient.instance == null) {
                ApiClient.instance = new ApiClient(appContext);
            }
            apiClient = ApiClient.instance;
        }
        // Both outcomes go through this client's own listener methods, so playChannelListener is
        // read when the request completes, not when setPlayGame was called.
        playGameRequest = apiClient.send(request, new RequestCallback<SocketPlayQueue>() {
            @Override
            public void onFailure(@NonNull ApiError error) {
                AppLog.error("SWGameClient", "setPlayGame fail gameId: " + gameId);
                onSetPlayGameFail(gameId, padCount, error.code, error.getMessage());
            }

            @Override
            public void onSuccess(@NonNull ApiResponse<SocketPlayQueue> response) {
                AppLog.info("SWGameClient", "setPlayGame success gameId: " + gameId);
                onSetPlayGameSuccess(gameId, padCount);
            }
        });
    }

    /**
     * 创建游戏流播放器
     *
     * @param playerView 播放器视图
     * @return 游戏流播放器
     */
    public SWGamePlayer createGamePlayer(SWPlayerView playerView) {
        // Each call makes a new player bound to this client's channelController and to the context
        // stored by SWGameLib.init.
        return new SWGamePlayer(SWGameLib.getAppContext(), playerView, channelController);
    }

    public String getChannelId() {
        return channelId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * 设置频道信息回调
     *
     * @param playChannelListener 频道信息回调
     */
    public void setPlayChannelListener(SWGameCallback.IPlayChannelListener playChannelListener) {
        // Each forwarding method reads this field when its event arrives, so a replacement takes
        // effect for the next event.
        this.playChannelListener = playChannelListener;
    }

    @Override
    public void onJoinSuccess(String channelId) {
        if (playChannelListener != null) {
            playChannelListener.onJoinSuccess(channelId);
        }
    }

    @Override
    public void onJoinFail(String channelId, int code, String reason) {
        if (playChannelListener != null) {
            playChannelListener.onJoinFail(channelId, code, reason);
        }
    }

    @Override
    public void onDisconnect() {
        if (playChannelListener != null) {
            playChannelListener.onDisconnect();
        }
    }

    @Override
    public void onUserListUpdate(List<SWUserInfo> userList) {
        if (playChannelListener != null) {
            playChannelListener.onUserListUpdate(userList);
        }
    }

    @Override
    public void onUserJoin(SWUserInfo userInfo) {
        if (playChannelListener != null) {
            playChannelListener.onUserJoin(userInfo);
        }
    }

    @Override
    public void onUserLeave(SWUserInfo userInfo) {
        if (playChannelListener != null) {
            playChannelListener.onUserLeave(userInfo);
        }
    }

    @Override
    public void onPlayGameUpdate(SWPlayCloudGameInfo playGameInfo) {
        if (playChannelListener != null) {
            playChannelListener.onPlayGameUpdate(playGameInfo);
        }
    }

    @Override
    public void onCtrlPadUpdate(List<SWCtrlPadInfo> padList) {
        if (playChannelListener != null) {
            playChannelListener.onCtrlPadUpdate(padList);
        }
    }

    @Override
    public void onSetPlayGameSuccess(int gameId, int padCount) {
        if (playChannelListener != null) {
            playChannelListener.onSetPlayGameSuccess(gameId, padCount);
        }
    }

    @Override
    public void onSetPlayGameFail(int gameId, int padCount, int code, String message) {
        if (playChannelListener != null) {
            playChannelListener.onSetPlayGameFail(gameId, padCount, code, message);
        }
    }

}
