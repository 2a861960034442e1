package com.caldalor.player.core.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.widget.RelativeLayout;

import com.caldalor.player.core.KeyEventHandler;
import com.caldalor.player.core.PlaybackCallback;

/**
 * The game player view: holds the GL view the stream is drawn in, centred, and hands its surface,
 * frame, touch and key events to the play engine bound with createPlayerView.
 */
public class SWPlayerView extends RelativeLayout {

    /**
     * Implemented by the play engines.
     */
    public interface PlayerViewCallback {
        /**
         * A decoded frame reached the view's texture.
         */
        void onFrameTexture(SurfaceTexture surfaceTexture);

        /**
         * The GL surface exists; getSurface now returns the Surface to decode into.
         */
        void onSurfaceReady(SurfaceTexture surfaceTexture);
    }

    private PlayerSurfaceView surfaceView;
    private boolean firstFrameDrew;
    private boolean grayMode;
    private int videoWidth;
    private int videoHeight;

    public SWPlayerView(Context context) {
        super(context);
    }

    public SWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the GL view on the first call, and sends its events to callback from now on. The next
     * drawn frame counts as the first again.
     */
    public void createPlayerView(PlayerViewCallback callback) {
        if (surfaceView == null) {
            surfaceView = new PlayerSurfaceView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(CENTER_IN_PARENT);
            addView(surfaceView, params);
            surfaceView.onVideoSizeChanged(videoWidth, videoHeight);
            surfaceView.setGrayscale(grayMode);
        }
        surfaceView.setPlayerCallback(callback);
        firstFrameDrew = false;
    }

    /**
     * Replaces the engine callback; null stops the events.
     */
    public void setPlayerViewEvents(PlayerViewCallback callback) {
        if (surfaceView != null) {
            surfaceView.setPlayerCallback(callback);
        }
    }

    public void setPlayEventHandler(KeyEventHandler keyEventHandler, PlaybackCallback playbackCallback) {
        if (surfaceView != null) {
            surfaceView.setKeyEventHandler(keyEventHandler);
            surfaceView.setPlaybackCallback(playbackCallback);
        }
    }

    /**
     * @return the Surface to decode into, null until the GL surface exists
     */
    public Surface getSurface() {
        return surfaceView == null ? null : surfaceView.getSurface();
    }

    public void setVideoSize(Point size) {
        onVideoSizeChanged(size.x, size.y);
    }

    /**
     * Touches are mapped to this size.
     */
    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (surfaceView != null) {
            surfaceView.onVideoSizeChanged(width, height);
        }
    }

    public boolean isFirstFrameDrew() {
        return firstFrameDrew;
    }

    public void setFirstFrameDrew(boolean firstFrameDrew) {
        this.firstFrameDrew = firstFrameDrew;
    }

    public boolean isGrayMode() {
        return grayMode;
    }

    /**
     * Draws the video in grey, or in colour again.
     */
    public void setGrayMode(boolean grayMode) {
        this.grayMode = grayMode;
        if (surfaceView != null) {
            surfaceView.setGrayscale(grayMode);
        }
    }

    public void onResume() {
        if (surfaceView != null) {
            surfaceView.onResume();
        }
    }

    public void onPause() {
        if (surfaceView != null) {
            surfaceView.onPause();
        }
    }
}
