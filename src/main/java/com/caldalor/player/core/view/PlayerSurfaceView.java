/*
 * A GLSurfaceView that hosts PlayerRenderer, passes its SurfaceTexture and a Surface built on it
 * to the player callback, and turns touches and keys into calls on the playback and key handlers.
 * The renderer calls onSurfaceReady after each GL context is created and calls dispatchFrame for
 * each new frame; both reach playerCallback. Touch points are scaled from view pixels into video
 * pixels using the size last given to onVideoSizeChanged, with the axes swapped when the view is
 * wider than it is tall.
 */
package com.caldalor.player.core.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.caldalor.player.core.KeyEventHandler;
import com.caldalor.player.core.PlaybackCallback;
import com.caldalor.player.core.PlayerView2;
import com.caldalor.player.core.SWLog;
import com.caldalor.player.core.NativeLibLoader;

import java.util.Arrays;

class PlayerSurfaceView extends GLSurfaceView implements PlayerView2 {

    private static final SWLog logger = SWLog.getLogger("PlayerViewImpl");

    private PlaybackCallback playbackCallback;
    private SWPlayerView.PlayerViewCallback playerCallback;
    private KeyEventHandler keyEventHandler;
    private PlayerRenderer renderer;
    private Surface surface;
    /**
     * These arrays are reused for every touch event and passed to playbackCallback as they are, so
     * they hold only the latest event, for at most ten pointers.
     */
    private final int[] touchXs = new int[10];
    private final int[] touchYs = new int[10];
    private final float[] touchPressures = new float[10];
    private int videoWidth;
    private int videoHeight;
    /**
     * Time of the last move event that was sent, used to space move reports at least 8 ms apart.
     */
    private long lastMoveTime;

    PlayerSurfaceView(Context context) {
        super(context);
        NativeLibLoader.load();
        initView();
    }

    void dispatchFrame(SurfaceTexture surfaceTexture) {
        if (null != playerCallback) {
            playerCallback.onFrameTexture(surfaceTexture);
        }
    }

    /**
     * Runs from the renderer's onSurfaceCreated. The Surface is built only when a callback is
     * already set, so setPlayerCallback must come first or getSurface stays null. A previous
     * Surface is released once the callback has moved to the new one.
     */
    void onSurfaceReady(SurfaceTexture surfaceTexture) {
        if (playerCallback != null) {
            Surface previous = surface;
            surface = new Surface(surfaceTexture);
            playerCallback.onSurfaceReady(surfaceTexture);
            if (previous != null) {
                previous.release();
            }
        }
    }

    void releaseRenderer() {
        if (null != renderer) {
            renderer.release();
            renderer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logger.d("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseRenderer();
        if (surface != null) {
            surface.release();
        }
        logger.d("onDetachedFromWindow");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyEventHandler != null) {
            keyEventHandler.onKeyDown(keyCode, keyEvent);
        }
        // Key events are reported as consumed whether or not a handler is set.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        if (keyEventHandler != null) {
            keyEventHandler.onKeyUp(keyCode, keyEvent);
        }
        return true;
    }

    @Override
    public void onPause() {
        // The renderer is told before GLSurfaceView pauses its rendering; onResume below does the
        // reverse order.
        if (renderer != null) {
            renderer.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (renderer != null) {
            renderer.onResume();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dispatchTouch(getWidth(), getHeight(), event);
        // The touch is consumed even when dispatchTouch drops it because a size is still zero.
        return true;
    }

    public void onReset() {
    }

    public void setPlayerCallback(SWPlayerView.PlayerViewCallback playerViewCallback) {
        this.playerCallback = playerViewCallback;
    }

    private void initView() {
        setFocusable(true);
        setKeepScreenOn(true);
        // GLSurfaceView needs the client version set before setRenderer, and the render mode set
        // only after it. Continuous mode keeps redrawing, so frames appear without
        // onFrameAvailable requesting a render.
        setEGLContextClientVersion(2);
        renderer = new PlayerRenderer(this);
        renderer.attachView(this);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        logger.d("onVideoSizeChanged:" + videoWidth + "," + videoHeight);
        // dispatchTouch reads these and ignores every touch while either of them is zero.
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public void setPlaybackCallback(PlaybackCallback playbackCallback) {
        this.playbackCallback = playbackCallback;
    }

    public Surface getSurface() {
        return surface;
    }

    void setGrayscale(boolean grayscale) {
        if (renderer != null) {
            renderer.setGrayscale(grayscale);
        }
    }

    void setKeyEventHandler(KeyEventHandler keyEventHandler) {
        this.keyEventHandler = keyEventHandler;
    }

    private void dispatchTouch(int viewWidth, int viewHeight, MotionEvent event) {
        if (viewWidth == 0
                || viewHeight == 0
                || event == null
                || videoWidth == 0
                || videoHeight == 0) {
            return;
        }
        int touchAction = event.getAction() & MotionEvent.ACTION_MASK;
        // Pointers past the tenth are dropped to fit the fixed arrays.
        int pointerCount = Math.min(event.getPointerCount(), 10);
        for (int i = 0; i < pointerCount; i++) {
            float x = event.getX(i);
            float y = event.getY(i);
            float normalizedX = x / viewWidth;
            float normalizedY = y / viewHeight;
            // Portrait: each axis scales directly. For example, with a 1080x1920 view and 720x1280
            // video, a touch at (540, 480) normalizes to (0.5, 0.25) and maps to (360, 320).
            if (viewWidth < viewHeight) {//视图为竖屏
                touchXs[i] = (int) (normalizedX * videoWidth);
                touchYs[i] = (int) (normalizedY * videoHeight);
            } else {
                // Landscape: the axes swap and y is flipped. For example, with a 1920x1080 view
                // and 720x1280 video, a touch at (960, 270) gives x = 0.75 * 1280 = 960 and y =
                // 0.5 * 720 = 360.
                touchXs[i] = (int) ((1.0f - normalizedY) * videoHeight);
                touchYs[i] = (int) (normalizedX * videoWidth);
            }
            touchPressures[i] = event.getPressure(i);
        }
        // 触摸类型：0 按下，1 抬起，2 移动
        switch (touchAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (null != playbackCallback) {
                    playbackCallback.onTouch(0, pointerCount, touchXs, touchYs, touchPressures);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int actionIndex = event.getActionIndex();
                // Only the lifted pointer's slot becomes -1 and the count stays the same, so the
                // receiver sees which pointer left while the others remain.
                if (actionIndex >= 0 && actionIndex < pointerCount) {
                    touchXs[actionIndex] = -1;
                    touchYs[actionIndex] = -1;
                    touchPressures[actionIndex] = -1.0f;
                }
                if (null != playbackCallback) {
                    playbackCallback.onTouch(1, pointerCount, touchXs, touchYs, touchPressures);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Every tracked slot becomes -1 and the count sent is 0, meaning no pointer
                // remains.
                Arrays.fill(touchXs, 0, pointerCount, -1);
                Arrays.fill(touchYs, 0, pointerCount, -1);
                Arrays.fill(touchPressures, 0, pointerCount, -1.0f);
                if (null != playbackCallback) {
                    playbackCallback.onTouch(1, 0, touchXs, touchYs, touchPressures);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move closer than 8 ms to the last sent one is dropped; lastMoveTime is updated
                // even when no callback is set.
                if (System.currentTimeMillis() - lastMoveTime >= 8) {
                    if (null != playbackCallback) {
                        playbackCallback.onTouch(2, pointerCount, touchXs, touchYs, touchPressures);
                    }
                    lastMoveTime = System.currentTimeMillis();
                }
                break;
            default:
                break;
        }
    }
}
