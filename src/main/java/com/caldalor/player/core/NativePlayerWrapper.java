/*
 * Wraps NativePlayer with debug logging on the four-argument start and on stop, and keeps a Java
 * reference to the listener it hands to native code, clearing it in finalize before the native
 * release. PlayEventDispatcher is an abstract NativePlayerListener that routes native events three
 * ways. Audio and video packets go synchronously to a PacketListener. Property changes and
 * real-time statistics are posted to a Handler on the given Looper. Orientation, rotation and
 * remote messages go straight to a SWPlayEngine2.CallbackDispatcher. bindListeners must run before
 * the native side raises those events.
 */
package com.caldalor.player.core;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

public final class NativePlayerWrapper extends NativePlayer {

    private final static SWLog logger = SWLog.getLogger("NativePlayerWrapper");

    /**
     * Holding the listener in a field keeps it reachable from Java for as long as this wrapper is.
     */
    @Keep
    private NativePlayerListener listener;

    @Override
    protected void finalize() throws Throwable {

        try {
            // The listener is cleared first; super.finalize then releases the native handle.
            listener = null;
        } finally {
            super.finalize();
        }

    }

    @Override
    public void setListener(NativePlayerListener listener) {
        // The listener is stored in Java before it is registered natively.
        this.listener = listener;
        super.setListener(listener);
    }

    @Override
    public boolean start(String appId,String appSecret,String token, SWPlayProperty property) {
        // Only this start is logged; the three-argument start is inherited unchanged.
        logger.d("start");

        return super.start(appId,appSecret,token, property);
    }

    @Override
    public void stop() {
        logger.d("stop");
        super.stop();
    }

    public static abstract class PlayEventDispatcher implements NativePlayerListener {

        /**
         * Runs every posted notification on the event Looper given to the constructor.
         */
        private final Handler handler;
        private final PacketListener dataSink;
        private SWPlayEngine2.CallbackDispatcher eventHandler;

        private PlayCallback.PlayRealTimeListener realTimeListener;
        private PlayCallback.PlayPropertyChangedListener propertyListener;

        /**
         * null until the first orientation event, so the first one always passes the duplicate
         * check.
         */
        private Boolean lastPortrait;

        PlayEventDispatcher(Looper eventLooper, PacketListener dataSink) {
            handler = new Handler(eventLooper);
            this.dataSink = dataSink;
        }

        public void bindListeners(SWPlayEngine2.CallbackDispatcher callbackDispatcher, PlayCallback.PlayRealTimeListener realTimeListener, PlayCallback.PlayPropertyChangedListener propertyChangedListener) {
            this.eventHandler = callbackDispatcher;
            this.realTimeListener = realTimeListener;
            this.propertyListener = propertyChangedListener;
        }

        @Override
        public final void onAudioDataReceived(byte[] data) {
            if (dataSink != null) {
                // The whole array is forwarded, from 0 to data.length.
                dataSink.onPacket(data, 0, data.length);
            }
        }

        @Override
        public void onCapTypeChanged(int capType) {
            // Sent directly on the calling thread, not posted, and it requires eventHandler to be
            // bound.
            eventHandler.setRotation(capType);
        }

        @Override
        public void onPlayPropertyChanged(String propertyName, int before, int after) {
            // With no property listener bound, every property event is dropped, including the
            // video-size update in the resolution case.
            if (propertyListener == null) {
                return;
            }
            switch (propertyName) {
                case "quality":
                    // The before value is what is passed as the quality level; fps, bitrate,
                    // encodeType and maxIdr do the same.
                    handler.post(() -> notifyQualityLevelChanged(before));
                    break;
                case "fps":
                    handler.post(() -> notifyFpsChanged(before));
                    break;
                case "bitrate":
                    handler.post(() -> notifyBitrateChanged(before));
                    break;
                case "resolution":
                    // Here before and after carry the two dimensions: 1280 and 720 call
                    // onUpdateVideoSize(1280, 720) synchronously, then post
                    // onResolutionLevelChanged(1280, 720). A 0 in either one skips the size
                    // update.
                    if (before != 0 && after != 0) {
                        onUpdateVideoSize(before, after);
                    }
                    handler.post(() -> notifyResolutionLevelChanged(before, after));
                    break;
                case "encodeType":
                    handler.post(() -> notifyEncodeTypeChanged(before));
                    break;
                case "maxIdr":
                    handler.post(() -> notifyMaxIdrChanged(before));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRemoteMessage(int msgType, String msgKey, int msgLength, String msgValue) {
            // Only msgValue is forwarded; the type, key and length are dropped.
            eventHandler.onRemoteMessage(msgValue);
        }

        @Override
        public void onScreenOrientationChanged(boolean isPortrait) {
            // Repeated values are suppressed: true, true, false forwards true, then false.
            if (lastPortrait != null && lastPortrait == isPortrait) {
                return;
            }
            eventHandler.onScreenOrientationChanged(isPortrait);
            logger.d("onScreenOrientationChanged: portrait " + isPortrait);
            lastPortrait = isPortrait;
        }

        @Override
        public void onUpdateNetworkDelay(int deltaTime) {
            // Posted to the handler, so the real-time listener runs on the event Looper rather
            // than the native caller's thread.
            handler.post(() -> notifyNetworkDelay(deltaTime));
        }

        @Override
        public final void onVideoDataReceived(byte[] data, int flag) {
            if (dataSink != null) {
                dataSink.onPacketWithFlags(data, 0, data.length, flag);
            }
        }

        @Override
        public void onUpdateAVDetail(int videoBitrate, int audioBitrate, int videoFps, int audioFps) {
            handler.post(() -> notifyAVDetail(videoBitrate, audioBitrate, videoFps, audioFps));
        }

        /**
         * Requires realTimeListener to have been bound through bindListeners.
         */
        private void notifyAVDetail(int videoBitrate, int audioBitrate, int videoFps, int audioFps) {
            realTimeListener.onUpdateAVDetail(videoBitrate, audioBitrate, videoFps, audioFps);
        }

        private void notifyNetworkDelay(int deltaTime) {
            realTimeListener.onUpdateNetworkDelay(deltaTime);
        }

        private void notifyQualityLevelChanged(int qualityLevel) {
            propertyListener.onQualityLevelChanged(qualityLevel);
        }

        private void notifyFpsChanged(int fps) {
            propertyListener.onFpsChanged(fps);
        }

        private void notifyBitrateChanged(int bitrate) {
            propertyListener.onBitrateChanged(bitrate);
        }

        private void notifyResolutionLevelChanged(int resolutionX, int resolutionY) {
            propertyListener.onResolutionLevelChanged(resolutionX, resolutionY);
        }

        private void notifyEncodeTypeChanged(int type) {
            propertyListener.onEncodeTypeChanged(type);
        }

        private void notifyMaxIdrChanged(int idr) {
            propertyListener.onMaxIdrChanged(idr);
        }
    }
}
