/*
 * Groups the listener interfaces a play engine reports through. In this document,
 * PlayEventDispatcher posts the property-change and real-time calls to its event Looper.
 */
package com.caldalor.player.core;

public final class PlayCallback {

    public interface PlayListener {

        void onPlayError(int status, int errorFrom, int errorCode, String errorMessage);

        void onPlayReconnectStart(int retryCount, int status, int errorFrom, int errorCode, String errorMessage);

        void onPlayReconnectSuccess();

        /**
         * 播放ui构建完成
         */
        void onPlayUICreated();

        boolean onScreenOrientationChanged(boolean isPortrait);

        void onFirstFrameDrew();


        void onPlayReady(boolean isPortrait);

        void onRemoteMessage(String content);

    }

    /**
     * PlayEventDispatcher calls each of these with the value native code sends as before, except
     * onResolutionLevelChanged, which also receives after.
     */
    public interface PlayPropertyChangedListener {
        void onQualityLevelChanged(int qualityLevel);

        void onFpsChanged(int fps);

        void onBitrateChanged(int bitrate);

        void onResolutionLevelChanged(int resolutionX, int resolutionY);

        void onEncodeTypeChanged(int encodeType);

        void onMaxIdrChanged(int maxDurationInMs);
    }

    /**
     * onUpdateAVDetail and onUpdateNetworkDelay arrive from PlayEventDispatcher on its event
     * Looper; deltaTime is in milliseconds.
     */
    public interface PlayRealTimeListener {

        int TYPE_VIDEO_DECODE_TIME = 0x01;

        void onUpdateFrameDelay(int frameDelay);

        void onUpdatePlayDetail(int type, int v1, int v2);

        /**
         * 上报帧率、码率
         *
         * @param videoBitrate 视频码率
         * @param audioBitrate 音频码率
         * @param videoFps 视频帧率
         * @param audioFps 音频帧率
         */
        void onUpdateAVDetail(int videoBitrate, int audioBitrate, int videoFps, int audioFps);

        /**
         * 上报网络时延
         *
         * @param deltaTime 延时(ms)
         */
        void onUpdateNetworkDelay(int deltaTime);
    }
}
