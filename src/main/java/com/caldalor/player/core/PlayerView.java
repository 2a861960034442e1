/*
 * Shows the stream. The SurfaceTexture exists from construction, detached from any GL context, so
 * getSurfaceTexture can be handed out before the GL surface exists. On the GL thread,
 * onSurfaceCreated attaches it to a new external texture and builds the shader program. Each
 * onDrawFrame then latches the newest frame and draws it over the whole viewport. Drawing happens
 * only on demand, so a frame appears only when requestRender is called, as setOrientation does.
 * fullScreen and portrait are written from the UI thread and read on the GL thread. Touches are
 * scaled to the video size and handed to the PlaybackCallback, and keys go to the KeyEventHandler.
 */
package com.caldalor.player.core;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.caldalor.player.core.view.GlUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view of PlayFragment. Its SurfaceTexture exists from construction, detached, and is
 * attached to a texture once the GL surface exists; each render draws the latest frame, in grey
 * in full-screen mode, turned for a landscape stream. Touches go to the PlaybackCallback in video
 * coordinates, keys to the KeyEventHandler.
 */
public class PlayerView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final SWLog logger = SWLog.getLogger("PlayerView");
    /**
     * The rotation uniform turns the full-screen quad about the z axis; texture coordinates pass
     * through unchanged.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "uniform mat4 rotation;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = rotation * position;\n"
            + "  vTexCoord = inputTextureCoordinate;\n"
            + "}\n";
    /**
     * A gray of 0 keeps the texel colour and a gray of 1 replaces it with its luma (0.3 R + 0.59 G
     * + 0.11 B) at alpha 1; onDrawFrame sets gray from fullScreen.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES sampler2d;\n"
            + "uniform float gray;\n"
            + "void main() {\n"
            + "  vec4 color = texture2D(sampler2d, vTexCoord);\n"
            + "  float luma = 0.3 * color.r + 0.59 * color.g + 0.11 * color.b;\n"
            + "  gl_FragColor = mix(color, vec4(luma, luma, luma, 1.0), gray);\n"
            + "}\n";

    private final SurfaceTexture surfaceTexture = new SurfaceTexture(false);
    /**
     * Four corners covering clip space -1..1 in triangle-strip order; texCoords pairs each one
     * with the matching texture corner, so the frame fills the viewport.
     */
    private final FloatBuffer vertices = GlUtils.createFloatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    private final FloatBuffer texCoords = GlUtils.createFloatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    private final float[] rotation = new float[16];
    private KeyEventHandler keyEventHandler;
    private PlaybackCallback playbackCallback;
    private volatile boolean fullScreen;
    private volatile boolean portrait = true;
    private Point size;
    private int program;
    /**
     * Reused for every touch event, which caps a single report at 10 pointers.
     */
    private final int[] touchXs = new int[10];
    private final int[] touchYs = new int[10];
    private final float[] touchPressures = new float[10];

    public PlayerView(Context context) {
        super(context);
        setFocusable(true);
        // Must come before setRenderer, and setRenderMode must come after it, as GLSurfaceView
        // requires.
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Only requestRender triggers onDrawFrame; nothing redraws continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    void setSize(Point size) {
        this.size = size;
    }

    void setKeyEventHandler(KeyEventHandler keyEventHandler) {
        this.keyEventHandler = keyEventHandler;
    }

    void setPlaybackCallback(PlaybackCallback playbackCallback) {
        this.playbackCallback = playbackCallback;
    }

    /**
     * A landscape stream is drawn turned by 90 degrees from the sensor orientation.
     */
    void setOrientation(Activity activity, boolean portrait, int sensorOrientation) {
        // Only the portrait flag is used here; onDrawFrame reads it on the next render.
        logger.d("setOrientation portrait:" + portrait + " sensor:" + sensorOrientation);
        this.portrait = portrait;
        requestRender();
    }

    void release() {
        surfaceTexture.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyEventHandler != null) {
            keyEventHandler.onKeyDown(keyCode, event);
        }
        // Returning true marks every key as handled, back included, whether or not a handler is
        // set.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyEventHandler != null) {
            keyEventHandler.onKeyUp(keyCode, event);
        }
        return true;
    }

    /**
     * Sends down (0), up (1) and move (2) with up to 10 pointers scaled to the video size; the
     * last pointer up is sent with a count of 0.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a callback, a video size or a laid-out view nothing can be scaled, so the event
        // is consumed and dropped.
        if (playbackCallback == null || size == null || getWidth() == 0 || getHeight() == 0) {
            return true;
        }
        int count = Math.min(event.getPointerCount(), 10);
        for (int i = 0; i < count; i++) {
            // For example, a touch at x 540 on a 1080-wide view with size.x 720 gives 540*720/1080
            // = 360, truncated toward zero.
            touchXs[i] = (int) (event.getX(i) * size.x / getWidth());
            touchYs[i] = (int) (event.getY(i) * size.y / getHeight());
            touchPressures[i] = event.getPressure(i);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                playbackCallback.onTouch(0, count, touchXs, touchYs, touchPressures);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // During ACTION_POINTER_UP the pointer being lifted is still included in the
                // count.
                playbackCallback.onTouch(1, count, touchXs, touchYs, touchPressures);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A count of 0 tells the callback that all pointers are gone; the arrays still
                // hold the last positions.
                playbackCallback.onTouch(1, 0, touchXs, touchYs, touchPressures);
                break;
            case MotionEvent.ACTION_MOVE:
                playbackCallback.onTouch(2, count, touchXs, touchYs, touchPressures);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] texture = new int[1];
        glGenTextures(1, texture, 0);
        glBindTexture(GL_TEXTURE_EXTERNAL_OES, texture[0]);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        // This needs a current GL context, which onSurfaceCreated runs with; updateTexImage in
        // onDrawFrame relies on this attachment.
        surfaceTexture.attachToGLContext(texture[0]);
        program = GlUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        glClear(GL_COLOR_BUFFER_BIT);
        // Latches the newest frame into the external texture; frames produced between renders are
        // skipped.
        surfaceTexture.updateTexImage();
        glUseProgram(program);
        // Portrait is drawn at 0 degrees and landscape at 90 degrees about z.
        Matrix.setRotateM(rotation, 0, portrait ? 0 : 90, 0f, 0f, 1f);
        glUniformMatrix4fv(glGetUniformLocation(program, "rotation"), 1, false, rotation, 0);
        glUniform1f(glGetUniformLocation(program, "gray"), fullScreen ? 1f : 0f);
        int position = glGetAttribLocation(program, "position");
        int texCoord = glGetAttribLocation(program, "inputTextureCoordinate");
        glEnableVertexAttribArray(position);
        // A stride of 8 bytes is two floats per vertex.
        glVertexAttribPointer(position, 2, GL_FLOAT, false, 8, vertices);
        glEnableVertexAttribArray(texCoord);
        glVertexAttribPointer(texCoord, 2, GL_FLOAT, false, 8, texCoords);
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        GlUtils.checkGlError("glDrawArrays");
    }
}
