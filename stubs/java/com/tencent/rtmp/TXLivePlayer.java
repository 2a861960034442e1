// Stand-in for Tencent's LiteAV SDK (native, no registry serves it): a live player of a device's
// video. It accepts rtmp and http(s) urls, then reports the connection, the video's resolution
// and the start of play on the main thread.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    private static final String TAG = "TXLivePlayer";
    /** The size of the device's video that the stand-in plays. */
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;
    private boolean started;
    private boolean paused;

    public TXLivePlayer(Context context) {
    }

    public boolean enableHardwareDecode(boolean enable) {
        return true;
    }

    public void setRenderRotation(int rotation) {
    }

    public void setRenderMode(int mode) {
        Log.d(TAG, "setRenderMode " + mode);
    }

    public void setConfig(TXLivePlayConfig config) {
    }

    /** Where the video shows; the stand-in draws no frames. */
    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /** Starts playing url; 0 when started, -1 for a url that is not rtmp or http(s). */
    public int startPlay(String url, int type) {
        if (!url.startsWith("rtmp://") && !url.startsWith("http://") && !url.startsWith("https://")) {
            return -1;
        }
        started = true;
        paused = false;
        Bundle resolution = new Bundle();
        resolution.putInt(TXLiveConstants.EVT_PARAM1, VIDEO_WIDTH);
        resolution.putInt(TXLiveConstants.EVT_PARAM2, VIDEO_HEIGHT);
        post(TXLiveConstants.PLAY_EVT_CONNECT_SUCC, new Bundle());
        post(TXLiveConstants.PLAY_EVT_CHANGE_RESOLUTION, resolution);
        post(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
        return 0;
    }

    private void post(int event, Bundle param) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onPlayEvent(event, param);
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPlaying() {
        return started && !paused;
    }

    public void setMute(boolean mute) {
        Log.d(TAG, "setMute " + mute);
    }

    /** Stops playing; events not yet delivered are dropped. */
    public int stopPlay(boolean clearLastFrame) {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
        return 0;
    }
}
