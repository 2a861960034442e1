/*
 * Draws each video frame on a GLSurfaceView as a quad covering the view, using an external OES
 * texture filled by a SurfaceTexture, with an optional grayscale shader. On the GL thread,
 * onSurfaceCreated builds the texture, the SurfaceTexture and the program, then hands the
 * SurfaceTexture to PlayerSurfaceView. onSurfaceChanged records the view size, and onDrawFrame
 * latches the newest frame and draws it. setGrayscale may run on another thread, so it only sets
 * flags; the program is rebuilt inside onDrawFrame, where a GL context is current.
 */
package com.caldalor.player.core.view;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.*;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import com.caldalor.player.core.SWLog;
import com.caldalor.player.core.NativeLibLoader;

import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class PlayerRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    private static final SWLog logger = SWLog.getLogger("PlayerRenderer");

    private SurfaceTexture surfaceTexture;
    private final WeakReference<PlayerSurfaceView> viewRef;
    private int viewWidth;
    private int viewHeight;
    private int programId;
    private int textureId;
    private int positionLocation;
    private int texCoordLocation;
    private String vertexShaderSource;
    private String fragmentShaderSource;

    /**
     * Quad corners in clip space, two floats each, in the order top-left, bottom-left,
     * bottom-right, top-right. texCoords pairs one texture point with each corner by position; for
     * example, corner 0 at (-1, 1) takes (0, 1).
     */
    private final float[] vertexCoords = { -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, -1.0f, 1.0f, 1.0f};
    private final float[] texCoords = { 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f };
    /**
     * Triangles 0-1-2 and 0-2-3 share the diagonal from corner 0 to corner 2, so together they
     * cover the whole quad.
     */
    private final short[] drawIndices = { 0, 1, 2, 0, 2, 3 };

    //false 正常，true 灰色
    private boolean grayscale = false;
    /**
     * Volatile because setGrayscale writes it from the caller's thread while onDrawFrame reads and
     * clears it on the GL thread.
     */
    private volatile boolean programStale = false;

    //视图坐标顶点数据
    private FloatBuffer vertexBuffer;
    //纹理坐标顶点数据
    private FloatBuffer texCoordBuffer;
    //顶点索引数据
    private ShortBuffer indexBuffer;

    PlayerRenderer(PlayerSurfaceView view) {
        NativeLibLoader.load();
        this.viewRef = new WeakReference<>(view);
    }

    public void attachView(PlayerSurfaceView view) {

    }

    /**
     * The program is rebuilt with the new shader before the next frame is drawn.
     */
    void setGrayscale(boolean grayscale) {
        this.grayscale = grayscale;
        programStale = true;
    }

    void release() {
        programId = -1;
        if (null != surfaceTexture) {
            surfaceTexture.release();
        }
    }

    /**
     * SurfaceTexture fills only a GL_TEXTURE_EXTERNAL_OES texture, so the texture is made and
     * configured on that target. Edge clamping keeps samples at the quad border from wrapping to
     * the opposite side. This needs a current GL context.
     */
    private int createTexture() {
        int texture[] = new int[1];
        glGenTextures(1, texture, 0);
        glBindTexture(GL_TEXTURE_EXTERNAL_OES, texture[0]);
        glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        logger.d("textureId create:" + texture[0]);
        return texture[0];
    }

    private void drawFrame() {
        glUseProgram(programId);

        glEnableVertexAttribArray(positionLocation);
        // Stride 8 is two floats of four bytes each, matching the packed x,y pairs in both
        // buffers.
        glVertexAttribPointer(positionLocation, 2, GL_FLOAT, false, 8, vertexBuffer);
        glEnableVertexAttribArray(texCoordLocation);
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 8, texCoordBuffer);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_EXTERNAL_OES, 0);
        glBindTexture(GL_TEXTURE_EXTERNAL_OES, textureId);
        // The name must match the uniform in both fragment shaders; the value 0 selects
        // GL_TEXTURE0, which was activated above.
        int samplerLocation = glGetUniformLocation(programId, "sampler2d");
        glUniform1i(samplerLocation, 0);
        GlUtils.setViewport(0, 0, viewWidth, viewHeight, false, 0, 0);
        //绘制两个三角形
        glDrawElements(GL_TRIANGLES, drawIndices.length, GL_UNSIGNED_SHORT, indexBuffer);
        GlUtils.checkGlError("glDrawElements");

        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);
    }

    /**
     * Rebuilds the buffers, shader sources and program from scratch. It needs a current GL
     * context, so it runs only from onSurfaceCreated, and from onDrawFrame when programStale is
     * set.
     */
    private void initProgram() {//竖屏
        glClearColor(1.0f, 0.5f, 0.5f, 1.0f);

        vertexBuffer = GlUtils.createFloatBuffer(vertexCoords);
        texCoordBuffer = GlUtils.createFloatBuffer(texCoords);
        indexBuffer = GlUtils.createShortBuffer(drawIndices);

        // The shader's mat4 is filled column by column, so it maps (x, y) to (-y, x): corner (-1,
        // 1) lands at (-1, -1) and (1, 1) lands at (-1, 1).
        logger.d("initTexture portrait");
        //顶点旋转 90°
        vertexShaderSource = "attribute vec4 position;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "varying vec2 vTexCoord;\n" +
                "void main() {\n" +
                "\tmat4 RotationMatrix = mat4(0.0, 1.0, 0.0, 0.0, -1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0);\n" +
                "\tgl_Position = RotationMatrix * position;\n" +
                "\tvTexCoord = inputTextureCoordinate;\n" +
                "}\n";
        // The grayscale weights 0.3, 0.59 and 0.11 sum to 1.0, so white stays white; for example,
        // pure red becomes gray level 0.3. Alpha is forced to 1.0.
        if (grayscale) {
            fragmentShaderSource = "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "varying vec2 vTexCoord;\n" +
                    "uniform samplerExternalOES sampler2d;\n" +
                    "void main() {\n" +
                    "  vec4 vCameraColor = texture2D(sampler2d, vTexCoord);\n" +
                    "  float fGrayColor = (0.3*vCameraColor.r + 0.59*vCameraColor.g + 0.11*vCameraColor.b);\n" +
                    "  gl_FragColor = vec4(fGrayColor, fGrayColor, fGrayColor, 1.0);\n" +
                    "}\n";
        } else {
            fragmentShaderSource ="#extension GL_OES_EGL_image_external : require\n"
                    +"precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform samplerExternalOES sampler2d;\n"

                    + "void main() {\n"
                + "\tgl_FragColor  = texture2D(sampler2d, vTexCoord);\n"
                    + "}\n";
        }

        // Attribute locations are looked up by the names used in the vertex shader source, so
        // renaming an attribute there means changing these strings too.
        programId = GlUtils.createProgram(vertexShaderSource, fragmentShaderSource);
        positionLocation = glGetAttribLocation(programId, "position");
        texCoordLocation = glGetAttribLocation(programId, "inputTextureCoordinate");
    }


    @Override
    public void onDrawFrame(GL10 gl10) {
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        // The flag is cleared before rebuilding, so a setGrayscale call that lands during
        // initProgram sets it again and is picked up on the next frame instead of being lost.
        if (programStale) {
            programStale = false;
            initProgram();
        }
        try {
            // Latches the newest frame into textureId. A failure is only printed, and drawFrame
            // still draws whatever the texture last held.
            surfaceTexture.updateTexImage();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        drawFrame();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        PlayerSurfaceView view = viewRef.get();
        if (view != null) {
            view.dispatchFrame(this.surfaceTexture);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        logger.d("onSurfaceChanged. (" + width + "," + height + ")");
        glViewport(0, 0, width, height);
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        logger.d("onSurfaceCreated");
        // initProgram, called further down, sets a different clear colour, and that later colour
        // is the one onDrawFrame clears to.
        glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
        // A new texture and SurfaceTexture are made each time the GL context is created, because
        // GL objects do not outlive their context. The previous SurfaceTexture is released once the
        // view has the new one.
        SurfaceTexture previous = surfaceTexture;
        textureId = createTexture();
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        initProgram();
        // The view is notified once the texture, the SurfaceTexture and the program all exist.
        PlayerSurfaceView view = viewRef.get();
        if (view != null) {
            view.onSurfaceReady(surfaceTexture);
        }
        if (previous != null) {
            previous.release();
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

}
