package com.caldalor.player.playinterface;

import com.caldalor.player.playinterface.model.QueueAppInfo;

/**
 * 游戏播放相关的回调接口
 */
public final class IPlayCallback {

    /**
     * queue connect listener
     */
    public interface IPlayQueueConnectListener {

        /**
         * On queue connect success
         *
         * @param queueLength queue length
         */
        void onQueueConnectSuccess(QueueAppInfo appInfo, long queueLength);

        /**
         * On queue connect error
         *
         * @param errorMessage error message
         */
        void onQueueConnectError(QueueAppInfo appInfo, String errorMessage);

    }

    /**
     * 排队监听
     * 在排队过程线程的通知和错误的通知
     */
    public interface IPlayQueueListener {

        /**
         * On queue wait
         *
         * @param queuePos the number of users queuing in front of you
         */
        void onQueueWait(QueueAppInfo appInfo, long queuePos);

        /**
         * On queue success
         *
         * @param queuePlayId play id granted by the queue, to start play with
         * @param playUICreateWaitTime time to wait for the UI initialization
         */
        void onQueueSuccess(QueueAppInfo appInfo, String queuePlayId, long playUICreateWaitTime);

        /**
         * On queue error
         *
         * @param errorMessage error message
         */
        void onQueueError(QueueAppInfo appInfo, String errorMessage);

    }

    /**
     * 实时数据监听
     */
    public interface IPlayRealTimeListener {

        /**
         * On play detail
         *
         * @param videoBitrate video bitrate
         * @param audioBitrate audio bitrate
         * @param videoFps video frames per second
         * @param audioFps audio frames per second
         */
        void onUpdateAVDetail(int videoBitrate, int audioBitrate, int videoFps, int audioFps);

        /**
         * On update network delay
         *
         * @param delayMs network delay
         */
        void onUpdateNetworkDelay(int delayMs);

        /**
         * On update play detail
         */
        void onUpdatePlayDetail(int type, int value1, int value2);

    }

    /**
     * 播放过程中某些推流属性的改变的通知
     */
    public interface IPlayPropertyChangedListener {

        /**
         * On bitrate changed
         */
        void onBitrateChanged(int currentBitrateKbps);

        /**
         * On encode type changed
         *
         * @param encodeType encode type
         */
        void onEncodeTypeChanged(int encodeType);

        /**
         * On fps changed
         */
        void onFpsChanged(int fps);

        /**
         * On max idr changed
         */
        void onMaxIdrChanged(int maxIdr);

        /**
         * On quality level changed
         */
        void onQualityLevelChanged(int qualityLevel);

        /**
         * On resolution level changed
         *
         * @param videoWidth video width
         * @param videoHeight video height
         */
        void onResolutionLevelChanged(int videoWidth, int videoHeight);

    }

    /**
     * Play-time budget of a session, counted down once a second from the server's tryPlayTime.
     */
    public interface IPlayTimeListener {

        /**
         * On play time tick
         *
         * @param millisUntilFinished play time left
         */
        void onPlayTimeTick(long millisUntilFinished);

        /**
         * On play time out: the budget is spent
         */
        void onPlayTimeOut();

    }

    /**
     * 播放中常用状态的回调
     */
    public interface IPlayListener {

        /**
         * On play error
         */
        void onPlayError(int status, int errorFrom, int errorCode, String errorMessage);

        /**
         * On play ready
         */
        void onPlayReady(boolean isPortrait);

        /**
         * On play reconnect start
         */
        void onPlayReconnectStart(int retryCount, int status, int errorFrom, int errorCode, String errorMessage);

        /**
         * On play reconnect success
         */
        void onPlayReconnectSuccess();

        /**
         * On play started
         */
        void onPlayStarted(int maxPlaySeconds);

        /**
         * On play ui created
         */
        void onPlayUICreated();

        /**
         * On remote message
         */
        void onRemoteMessage(String message);

        /**
         * On request device success
         */
        void onRequestDeviceSuccess(String padCode, String sessionId);

        /**
         * 屏幕方向发生改变时
         *
         * @param isPortrait 竖屏（true）还是横屏（false）
         */
        boolean onScreenOrientationChanged(boolean isPortrait);

    }
}
