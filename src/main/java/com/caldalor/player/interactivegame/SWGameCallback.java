package com.caldalor.player.interactivegame;

import com.caldalor.player.interactivegame.data.SWCtrlPadInfo;
import com.caldalor.player.interactivegame.data.SWPlayCloudGameInfo;
import com.caldalor.player.interactivegame.data.SWUserInfo;

import java.util.List;

/**
 * Holds the two listener interfaces and has no members of its own. SWGameClient implements
 * IPlayChannelListener and forwards each call to the listener given to setPlayChannelListener,
 * dropping the call when none is set. onSetPlayGameSuccess and onSetPlayGameFail receive gameId
 * and padCount exactly as passed to setPlayGame. The one-argument setPlayGame uses padCount 1, and
 * only a padCount above zero is sent. onJoinFail receives the client's current channel id,
 * which is null until a join has succeeded, not the id that was requested. Each IPlayGameListener
 * callback carries the SWGamePlayer that raised it.
 */
public final class SWGameCallback {

    /**
     * 游戏信息回调接口
     */
    public interface IPlayChannelListener {
        /**
         * 加入频道成功
         *
         * @param channelId 频道id
         */
        void onJoinSuccess(String channelId);

        /**
         * 加入频道失败
         *
         * @param channelId 频道id
         * @param code      错误码
         * @param reason    失败原因
         */
        void onJoinFail(String channelId, int code, String reason);

        /**
         * socket 连接断开
         */
        void onDisconnect();

        /**
         * 加入频道用户列表更新
         *
         * @param userList 用户列表
         */
        void onUserListUpdate(List<SWUserInfo> userList);

        /**
         * 有用户加入
         *
         * @param userInfo 用户信息
         */
        void onUserJoin(SWUserInfo userInfo);

        /**
         * 有用户离开
         *
         * @param userInfo 用户信息
         */
        void onUserLeave(SWUserInfo userInfo);

        /**
         * 正在游玩的游戏信息更新
         *
         * @param playGameInfo 游戏信息
         */
        void onPlayGameUpdate(SWPlayCloudGameInfo playGameInfo);

        /**
         * ctrlpad更新
         *
         * @param padList ctrlpad 列表
         */
        void onCtrlPadUpdate(List<SWCtrlPadInfo> padList);

        /**
         * 设置游戏成功
         *
         * @param gameId   游戏id
         */
        void onSetPlayGameSuccess(int gameId, int padCount);

        /**
         * 设置游戏失败
         *
         * @param gameId   游戏id
         */
        void onSetPlayGameFail(int gameId, int padCount, int code, String message);
    }

    /**
     * 游戏流信息回调
     */
    public interface IPlayGameListener {
        /**
         * 播放过程中出现错误
         *
         * @param player      播放器
         * @param status      错误状态
         * @param errorFrom   错误来源
         * @param errorCode   错误码
         * @param errorMessage 错误信息
         */
        void onPlayError(SWGamePlayer player, int status, int errorFrom, int errorCode, String errorMessage);

        /**
         * 播放成功
         *
         * @param player  播放器
         * @param totalTimeSeconds 可玩总时长（秒）
         */
        void onPlayStarted(SWGamePlayer player, int totalTimeSeconds);

        /**
         * 网络延时更新
         *
         * @param player 播放器
         * @param delay  延迟
         */
        void onPlayNetWorkDelay(SWGamePlayer player, int delay);

        /**
         * 播放方向改变
         *
         * @param player      播放器
         * @param isPortrait  true：竖屏 false：横屏
         */
        void onPlayOrientationChanged(SWGamePlayer player, boolean isPortrait);

        /**
         * 网络断开，重连开始
         *
         * @param player              播放器
         * @param retryCount          当前重连次数
         * @param status              错误状态
         * @param errorFrom           错误来源
         * @param errorCode           导致断开的错误码
         * @param errorMessage        导致断开的错误描述
         */
        void onPlayReconnectStart(SWGamePlayer player, int retryCount, int status,
                                  int errorFrom, int errorCode, String errorMessage);

        /**
         * 重连成功
         *
         * @param player 播放器
         */
        void onPlayReconnectSuccess(SWGamePlayer player);

        /**
         * 创建拥有UI的交互依赖对象
         *
         * @param player 播放器
         */
        void onPlayUICreated(SWGamePlayer player);
    }
}
