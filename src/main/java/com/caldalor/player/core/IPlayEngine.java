package com.caldalor.player.core;

import android.view.KeyEvent;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Contract of the play engine: starting and stopping play, sending input and data, tuning stream
 * quality, and listeners.
 */
public interface IPlayEngine {

    /**
     * 开始播放
     * @param gameArg 用于标识游戏的字符串
     * @param token 授权相关信息
     * @param property 播放属性
     * @return true表示正在播放，false表示未能播放
     */
    boolean startPlay(String gameArg, String token, SWPlayProperty property);

    boolean startPlay(String gameArg, String token, String aggToken, String streamCid, Map<String, String> extra, SWPlayProperty property);

    /**
     * 终止当前可能正在进行的播放
     */
    void stopPlay();

    /***
     * 设置是否允许开始播放
     * @param enable
     */
    void setEnablePlay(boolean enable);

    /***
     * 是否允许开始播放
     * @return true代表允许
     */
    boolean isEnablePlay();

    /**
     * 向PE发送按键事件，该事件将发送到游戏中
     * @param down true表示down
     * @param keyCode 按键码
     * @param event 按键事件
     * @return true表示发送按键成功
     */
    boolean sendKeyEvent(boolean down, int keyCode, KeyEvent event);

    /**
     * 向PE发送手柄按键
     *
     * @param padKey 按键，参考 PadKey
     * @return true表示发送成功
     */
    boolean sendPadKey(PadKey padKey);

    /**
     * PadKey has constants for the same three keys, for use with sendPadKey.
     */
    @Deprecated
    void sendBackKeyEvent();

    @Deprecated
    void sendHomeKeyEvent();

    @Deprecated
    void sendMenuKeyEvent();

    /**
     * 向PE发送自定义消息
     * @param command
     * @param arg
     * @return 发送结果
     */
    int sendMessage(String command, String arg);

    /**
     * 向PE发送二进制数据
     *
     * @param dataType 数据类型
     * @param subType 数据子类型
     * @param data java 数组
     * @param offset 数据位置的偏移
     * @param length 数据长度
     * @param extra 额外的数据
     * @return <0 表示数据发送失败，其它则表示实际发送的数据量
     */
    int sendData(int dataType, int subType, byte[] data, int offset, int length, int extra);

    /**
     * 向PE发送二进制数据
     *
     * @param dataType 数据类型
     * @param subType 数据子类型
     * @param data java ByteBuffer，数据范围仅限于其 remaining 部分
     * @param offset 数据位置的偏移
     * @param length 数据长度
     * @return <0 表示数据发送失败，其它则表示实际发送的数据量
     */
    int sendData(int dataType, int subType, ByteBuffer data, int offset, int length);

    /**
     * 与渲染相关的各种设置
     * @param glSurfaceCallback 渲染回调对象
     */
    void setPlayRender(Object glSurfaceCallback);

    /**
     * 播放过程重要事件监听器
     * @param playListener 监听器对象
     */
    void setPlayListener(PlayCallback.PlayListener playListener);

    /**
     * 播放过程的实时参数监听
     * @param listener 监听器
     */
    void setPlayRealTimeListener(PlayCallback.PlayRealTimeListener listener);

    /**
     * 播放过程中部分能动态修改的参数的回调接口
     * @param listener 监听器
     */
    void setPlayPropertyChangedListener(PlayCallback.PlayPropertyChangedListener listener);

    /**
     * 设定游戏画面的清晰度等级
     * @param qualityLevel
     */
    void setQuality(int qualityLevel);

    /**
     * 修改PE中的帧率
     * @param fps
     */
    void setFps(int fps);

    /**
     * 修改PE中的码率
     * @param bitrate
     */
    void setBitrate(int bitrate);

    /**
     * 设定分辨率等级
     * @param resolutionLevel
     */
    void setResolution(int resolutionLevel);

    /**
     * 开启关闭统计
     * @param enable
     */
    void enableStatistic(boolean enable);

    /**
     * 获取性能监控对象
     * @return 性能监控对象
     */
    PlayStatisticV2 getStatisticV2();

    /**
     * 设置是否以灰度模式播放视频
     * @param grayMode
     */
    void setGrayMode(boolean grayMode);

    /**
     * 播放是否以灰度模式进行播放
     * @return true 灰度
     */
    boolean isGrayMode();

    PlayFragment getFragment();

    /**
     * Kept from shrinking so the constant names survive. Each constant carries a fixed int code,
     * read through value().
     */
    @Keep
    enum PadKey {
        BACK(158),
        HOME(172),
        MENU(122);

        private final int value;

        PadKey(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
