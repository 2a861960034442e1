/*
 * Binds one player view to one cloud device slot in a shared room. startPlay looks up the pad code
 * for a slot index in the channel controller's game info, then creates a native player. It
 * registers this object as that player's play, real-time and property listeners and starts
 * streaming into the view. Native callbacks go on to an optional game listener, while onPlayReady,
 * grantCtrl and revokeCtrl send JSON commands for the current slot over the controller's socket.
 * position, padCode, sessionId and nativePlayer are shared state, and release drops the controller
 * so that later starts and commands do nothing.
 */
package com.caldalor.player.interactivegame;

import app.channel.ChannelController;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.caldalor.player.core.view.SWPlayerView;
import com.caldalor.player.interactivegame.data.SWPlayCloudGameInfo;
import com.caldalor.player.playinterface.IPlayCallback;
import com.caldalor.player.playinterface.SWPlayer1Native;
import game.sdk.core.internal.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SWGamePlayer implements IPlayCallback.IPlayListener, IPlayCallback.IPlayRealTimeListener,
        IPlayCallback.IPlayPropertyChangedListener{
    public SWPlayerView playerView;
    public SWPlayer1Native nativePlayer;
    //当前playerView播放的位置的索引
    public int position = -1;
    //对应position上的PadCode
    public String padCode;
    public String sessionId;
    public String channelId;
    public Context context;
    public SWGameCallback.IPlayGameListener playGameListener;
    public ChannelController channelController;
    public SWPlayCloudGameInfo gameInfo;
    /**
     * playerView must not be null, since setGravity is called on it at once. channelController may
     * be null, but then startPlay and the room commands return early.
     */
    public SWGamePlayer(Context context, SWPlayerView playerView,ChannelController channelController) {
        this.context = context;
        this.playerView = playerView;
        this.playerView.setGravity(Gravity.CENTER);
        this.channelController = channelController;
    }

    /**
     * Each failed check only logs and returns, leaving every field unchanged, so a running session
     * keeps playing. position is assigned only after all checks pass. Example: if position 2 maps
     * to a pad code in padCodeList, that code is used; a position missing from the map gives null
     * and the call is ignored.
     */
    public void startPlay(int position){
        if (position < 0) {
            AppLog.warn("SWGamePlayer", "startPlay ignore: position invalid");
            return;
        }
        if (playerView == null) {
            AppLog.warn("SWGamePlayer", "startPlay ignore: playerView is null");
            return;
        }

        if (channelController == null) {
            AppLog.warn("SWGamePlayer", "startPlay ignore: channel control is null");
            return;
        }
        SWPlayCloudGameInfo playGameInfo = channelController.playCloudGameInfo;
        String padCode;
        if (playGameInfo == null || playGameInfo.getPadCodePositions() == null) {
            padCode = null;
        } else {
            padCode = channelController.playCloudGameInfo.getPadCodePositions().get(position);
        }
        if(TextUtils.isEmpty(padCode)){
            AppLog.warn("SWGamePlayer","startPlay ignore: padCode is empty");
            return;
        }
        if(TextUtils.isEmpty(channelController.roomId)){
            AppLog.warn("SWGamePlayer","startPlay ignore: channelId is empty");
            return;
        }
        if(channelController.playCloudGameInfo == null){
            AppLog.warn("SWGamePlayer","startPlay ignore: game info is null");
            return;
        }

        // The previous native player is detached and stopped before a new one is made, so two
        // sessions never render into this view and old callbacks no longer reach this object.
        stopPlayInternal();
        this.padCode = padCode;
        this.position = position;
        channelId = channelController.roomId;
        gameInfo = channelController.playCloudGameInfo;
        // If construction throws, padCode and position are already updated and nativePlayer stays
        // null. Key events are then ignored, and restartPlay retries the same slot.
        try {
            nativePlayer = new SWPlayer1Native();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // This object is registered for all three listener kinds here, and stopPlayInternal clears
        // them again.
        nativePlayer.setPlayListener(this);
        nativePlayer.setPlayRealTimeListener(this);
        // 注册PlayPropertyChangedListener接口
        nativePlayer.setPlayPropertyChangedListener(this);
        nativePlayer.setPlayRender(playerView);
        // Package name and online time come from the game info snapshot taken above, and the room
        // id is passed as the channel.
        nativePlayer.startPlayPad(context, padCode,gameInfo.getPackageName(), gameInfo.getOnlineTime(),channelId);
    }
    @Override
    public void onRequestDeviceSuccess(String padCode, String sessionId) {
        this.padCode = padCode;
        // 保存会话ID到上报变量中
        this.sessionId = sessionId;
    }

    /**
     * 向房间上报当前位置的会话ID
     */
    @Override
    public void onPlayReady(boolean ready) {
        // The ready flag is not read, so the report is sent whenever a controller exists. The
        // message has cmd reportPadSession, with data carrying sessionId and position. A null
        // socket returns without logging, and the send result is only logged.
        if (channelController != null) {
            try {
                JSONObject data = new JSONObject();
                data.put("sessionId", sessionId);
                data.put("position", position);
                if (channelController.socket == null) {
                    return;
                }
                JSONObject message = new JSONObject();
                message.put("cmd", "reportPadSession");
                message.put("data", data);
                String text = message.toString();
                boolean result = channelController.socket.sendMessage(text);
                AppLog.debug("ChannelController", "sendRoomMessage result: " + result + ", message: " + text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The forwarding callbacks pass this player first, so the listener can read its position or
     * pad code. With no listener set, the event is dropped.
     */
    @Override
    public void onPlayStarted(int totalTimeSeconds) {
        if (playGameListener != null){
            playGameListener.onPlayStarted(this,totalTimeSeconds);
        }
    }

    @Override
    public void onPlayError(int status, int errorFrom, int errorCode, String errorMessage) {
        if (playGameListener != null){
            playGameListener.onPlayError(this,status,errorFrom,errorCode,errorMessage);
        }
    }

    @Override
    public void onPlayReconnectStart(int retryCount, int status, int errorFrom, int errorCode, String errorMessage) {
        if (playGameListener != null){
            playGameListener.onPlayReconnectStart(this,retryCount,status,errorFrom,errorCode,errorMessage);
        }
    }

    @Override
    public void onPlayReconnectSuccess() {
        if (playGameListener != null){
            playGameListener.onPlayReconnectSuccess(this);
        }
    }

    @Override
    public void onPlayUICreated() {
        if (playGameListener != null){
            playGameListener.onPlayUICreated(this);
        }
    }

    /**
     * This and the other empty callbacks discard their data; orientation is the only property
     * change that gets forwarded.
     */
    @Override
    public void onUpdatePlayDetail(int type, int value, int extra) {
    }

    @Override
    public void onUpdateAVDetail(int videoBitrate, int audioBitrate, int videoFps, int audioFps) {
    }

    @Override
    public void onUpdateNetworkDelay(int delay) {
        if (playGameListener != null){
            playGameListener.onPlayNetWorkDelay(this,delay);
        }
    }

    @Override
    public void onRemoteMessage(String message) {
    }

    @Override
    public void onBitrateChanged(int bitrate) {
    }

    @Override
    public void onResolutionLevelChanged(int width, int height) {
    }

    @Override
    public void onFpsChanged(int fps) {
    }

    @Override
    public void onEncodeTypeChanged(int encodeType) {
    }

    @Override
    public void onQualityLevelChanged(int qualityLevel) {
    }

    @Override
    public void onMaxIdrChanged(int maxIdr) {
    }

    @Override
    public boolean onScreenOrientationChanged(boolean isPortrait) {
        // Returns true whether or not a listener is set.
        if (playGameListener != null){
            playGameListener.onPlayOrientationChanged(this,isPortrait);
        }
        return true;
    }

    /**
     * Listeners are cleared before stopPlay so that the stopped player no longer calls into this
     * object; the play time listener is cleared as well. Nulling nativePlayer makes the key-event
     * methods no-ops, and a second call only logs.
     */
    public final void stopPlayInternal(){
        if(nativePlayer != null) {
            // 取消PlayListener接口监听
            nativePlayer.setPlayListener(null);
            // 取消属性变化、实时数据与播放时间接口监听
            nativePlayer.setPlayPropertyChangedListener(null);
            nativePlayer.setPlayRealTimeListener(null);
            nativePlayer.setPlayTimeListener(null);
            // 先停止云手机播放
            nativePlayer.stopPlay();
            nativePlayer = null;
        }
        AppLog.debug("SWGamePlayer","stopPlayInternal");
    }

    /**
     * 停止云游戏
     */
    public void stopPlay(){
        AppLog.debug("SWGamePlayer","stopPlay");
        stopPlayInternal();
    }
    /**
     * 重连云设备
     */
    public void restartPlay(){
        // Reuses the stored position, which stays -1 until a startPlay passes its checks;
        // startPlay then logs and returns. After release the controller is null, so this also
        // returns early.
        startPlay(position);
    }

    /**
     * 取得播放的pad code
     */
    public String getPadCode() {
        return padCode;
    }

    /**
     * 获取SWPlayerView实例
     */
    public SWPlayerView getPlayerView() {
        return playerView;
    }

    /**
     * 向当前云手机发送Home键消息
     */
    public void sendGameHome(){
        // Does nothing before startPlay or after a stop, when nativePlayer is null.
        if (nativePlayer != null)
            nativePlayer.sendHomeKeyEvent();
    }

    /**
     * 向当前云手机发送Back键消息
     */
    public void sendGameBack(){
        if (nativePlayer != null)
            nativePlayer.sendBackKeyEvent();
    }

    /**
     * 在Activity中的Resume回调中调用
     */
    public void onResume(){
        // playerView cannot be null here, because the constructor already dereferenced it.
        playerView.onResume();
    }

    /**
     * 在Activity中的Pause回调中调用
     */
    public void onPause(){
        playerView.onPause();
    }

    /**
     * 释放播放资源
     */
    public void release(){
        // 清除播放监听回调
        playGameListener = null;
        // 释放频道控制器引用
        channelController = null;
        // 关闭播放连接
        stopPlayInternal();
    }
    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setPlayGameListener(SWGameCallback.IPlayGameListener playGameListener) {
        this.playGameListener = playGameListener;
    }
    /**
     * 授予某玩家游戏手柄控制权
     * @param userId  玩家ID
     */
    public void grantCtrl(String userId){
        // position >= 0 holds only after startPlay passed its checks. The command has cmd
        // grantCtrlPad, with userId and this slot's position. A null socket returns without
        // logging, and the send result is only logged.
        if(channelController != null && position >=0){
            try {
                JSONObject data = new JSONObject();
                data.put("userId", userId);
                data.put("position", position);
                if (channelController.socket == null) {
                    return;
                }
                JSONObject message = new JSONObject();
                message.put("cmd", "grantCtrlPad");
                message.put("data", data);
                String text = message.toString();
                boolean result = channelController.socket.sendMessage(text);
                AppLog.debug("ChannelController", "sendRoomMessage result: " + result + ", message: " + text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 撤销某玩家游戏手柄控制权
     * @param userId  玩家ID
     */
    public void revokeCtrl(String userId){
        // Same message shape and guards as grantCtrl, with cmd revokeCtrlPad.
        if(channelController != null && position >=0){
            try {
                JSONObject data = new JSONObject();
                data.put("userId", userId);
                data.put("position", position);
                if (channelController.socket == null) {
                    return;
                }
                JSONObject message = new JSONObject();
                message.put("cmd", "revokeCtrlPad");
                message.put("data", data);
                String text = message.toString();
                boolean result = channelController.socket.sendMessage(text);
                AppLog.debug("ChannelController", "sendRoomMessage result: " + result + ", message: " + text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
