/*
 * Hosts a PlayerView in a transparent full-size FrameLayout and turns the view's SurfaceTexture
 * into the Surface that getSurface hands out. Full screen, size and the key and playback callbacks
 * are kept in fields, so createPlayerView can apply them to a view built later in onCreateView.
 * setFullScreen and setSize also push their value to a live view, while the callbacks are read
 * only when the view is created. Each new frame on the texture goes to the FrameListener, the
 * first one also fires onFirstFrameDrew, and the view is asked to render again. Pause and resume
 * are forwarded to the view, and onDestroyView releases both the view and the Surface.
 */
package com.caldalor.player.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class PlayFragment extends Fragment implements SurfaceHolder.Callback {
    private static final SWLog LOGGER = SWLog.getLogger("PlayFragment");
    private final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private Surface surface;
    /**
     * Cleared in createPlayerView and set by the first frame-available callback, so
     * onFirstFrameDrew fires once per view unless setFirstFrameDrew clears it again.
     */
    private boolean firstFrameDrew = false;
    private boolean fullScreen = false;
    private PlayerView playerView;
    private PlaybackCallback playbackCallback;
    private FrameListener listener;
    private KeyEventHandler keyEventHandler;
    /**
     * Set by surfaceCreated; surfaceChanged throws if it is still false.
     */
    private boolean surfaceReady = false;
    private boolean surfaceInitialized = false;
    private Activity activity;
    /**
     * Container size last applied to the player view by the layout listener; both start at 0, so
     * the first layout with a non-zero size resizes the view.
     */
    private int fragmentWidth;
    private int fragmentHeight;
    private Point size;

    public PlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The activity is kept for applyOrientation; without one no view is built and the fragment
        // has no content.
        activity = getActivity();
        if (activity == null) {
            return null;
        }
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.setBackgroundColor(Color.parseColor("#00000000"));
        createPlayerView(frameLayout);
        return frameLayout;
    }

    @Override
    public void onDestroyView() {
        if (playerView != null) {
            // EGL context preservation is switched off before release, undoing the true set in
            // createPlayerView.
            playerView.setPreserveEGLContextOnPause(false);
            playerView.setKeyEventHandler(null);
            playerView.release();
            // Nulling the view makes getSurface return null and turns the layout and frame
            // callbacks into no-ops if they still fire.
            playerView = null;
            surface.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerView != null) {
            playerView.onResume();
        }
    }

    public void setFirstFrameDrew(boolean firstFrameDrew) {
        this.firstFrameDrew = firstFrameDrew;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (!surfaceReady) {
            throw new IllegalStateException("Surface changed before creation!");
        }
        // The listener is told only on the first surface change of each view
        if (!surfaceInitialized) {
            surfaceInitialized = true;
            if (listener != null) {
                listener.onSurfaceReady();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
    }

    boolean isFullScreen() {
        return fullScreen;
    }

    Surface getSurface() {
        // Returns null whenever no view exists, so the Surface released in onDestroyView is not
        // handed out.
        if (playerView == null) {
            return null;
        }
        return surface;
    }

    void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (playerView != null) {
            // The view is paused around the change and resumed right after; with no view the value
            // only waits in the field for createPlayerView.
            playerView.onPause();
            playerView.setFullScreen(fullScreen);
            playerView.onResume();
        }
    }

    void setSize(Point size) {
        this.size = size;
        if (playerView != null) {
            playerView.setSize(size);
        }
    }

    void setListener(FrameListener listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    void setPlaybackCallbacks(KeyEventHandler keyEventHandler, PlaybackCallback playbackCallback) {
        this.keyEventHandler = keyEventHandler;
        this.playbackCallback = playbackCallback;
    }

    /**
     * Example: portrait true and handled false set the view's orientation and then request
     * SCREEN_ORIENTATION_PORTRAIT; without an activity or a view nothing happens, not even the
     * view update.
     */
    void applyOrientation(boolean portrait, int capType, boolean handled) {
        if (this.activity == null) {
            return;
        }
        if (playerView == null) {
            return;
        }
        playerView.setOrientation(this.activity, portrait, capType);
        // When the listener has handled the change, the view still gets the orientation, but the
        // activity's requested orientation is left unchanged.
        if (!handled) {
            LOGGER.d("setRequestedOrientation:" + portrait);
            if (portrait) {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    private void createPlayerView(final ViewGroup group) {
        playerView = new PlayerView(activity);
        playerView.setFullScreen(fullScreen);
        playerView.setSize(size);
        // Keeps the EGL context across the view's onPause, including the pause inside
        // setFullScreen; onDestroyView turns this off before release.
        playerView.setPreserveEGLContextOnPause(true);
        playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (playerView == null) {
                    return;
                }
                // Resizing only when the container size differs stops a loop, since
                // setLayoutParams requests another layout pass that fires this listener again.
                // Example: a change from 0x0 to 1080x1920 resizes once, and the following pass at
                // 1080x1920 returns here.
                if (fragmentWidth == group.getWidth() && fragmentHeight == group.getHeight()) {
                    return;
                }
                fragmentWidth = group.getWidth();
                fragmentHeight = group.getHeight();
                LOGGER.d("onGlobalLayout mFragmentWidth=" + fragmentWidth + ", mFragmentHeight=" + fragmentHeight);
                ViewGroup.LayoutParams params = playerView.getLayoutParams();
                params.width = fragmentWidth;
                params.height = fragmentHeight;
                playerView.setLayoutParams(params);
            }
        });
        // These are the values stored by setPlaybackCallbacks; calling it after the view exists
        // does not reach this view.
        playerView.setKeyEventHandler(keyEventHandler);
        playerView.setPlaybackCallback(playbackCallback);
        group.addView(playerView, layoutParams);
        // Reset for each new view, so its first frame fires onFirstFrameDrew once more and its
        // first surface change fires onSurfaceReady.
        firstFrameDrew = false;
        surfaceInitialized = false;
        SurfaceTexture texture = playerView.getSurfaceTexture();
        texture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // Called for every frame before the first-frame check, so the listener also sees
                // the texture of the very first frame.
                if (listener != null) {
                    listener.onFrameTexture(surfaceTexture);
                }
                if (!firstFrameDrew) {
                    LOGGER.d("FirstFrameDrew");
                    firstFrameDrew = true;
                    if (listener != null) {
                        listener.onFirstFrameDrew();
                    }
                }
                // Each new frame asks the view to draw again; the null check covers frames that
                // arrive after onDestroyView.
                if (playerView != null) {
                    playerView.requestRender();
                }
            }
        });
        // This Surface writes into the view's texture, so frames drawn into it trigger the
        // listener above; it is what getSurface returns.
        surface = new Surface(texture);
        // The fragment itself receives the holder callbacks, which drive surfaceReady and
        // onSurfaceReady.
        playerView.getHolder().addCallback(this);
    }

    /**
     * Callbacks from this fragment: onFrameTexture for every available frame, onSurfaceReady on a
     * view's first surface change, and onFirstFrameDrew on its first frame.
     */
    interface FrameListener {
        void onFrameTexture(SurfaceTexture texture);

        void onSurfaceReady();

        void onFirstFrameDrew();
    }

}
