/*
 * Abstract player base that keeps a listener and a session id for subclasses and leaves play and
 * pause to them. PlayerListener is the callback set through which a player reports data, results,
 * video size, bitrate and frame-rate details, frame delay and readiness.
 */
package com.caldalor.player.core;

abstract public class BasePlayer {
    protected void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    private PlayerListener listener;
    private String sessionId;

    protected PlayerListener getListener() {
        return listener;
    }

    protected String getSessionId() {
        return sessionId;
    }

    protected void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    abstract public boolean play();

    public abstract boolean pause();

    public interface PlayerListener {
        public void onData(int trackType, byte[] data, int offset);

        public void onResult(boolean success, Exception e);

        public void onVideoSize(int width, int height);

        public void onUpdateAVDetail(int videoBitrate, int audioBitrate, int videoFps, int audioFps);

        /**
         * NetDelayClient calls this with its averaged upstream delay plus its downstream delay
         * plus 60.
         */
        public void onUpdateFrameDelay(int delay);

        void onPrepared();
    }
}
