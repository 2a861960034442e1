package com.caldalor.player.core.view;

import static android.opengl.GLES20.*;

import com.caldalor.player.core.SWLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * GL ES 2 helpers for the player's renderers. All must run on the GL thread.
 */
public final class GlUtils {
    private static final SWLog logger = SWLog.getLogger("GlUtils");

    private GlUtils() {
    }

    /**
     * Logs any pending GL error, naming the operation.
     */
    public static void checkGlError(String op) {
        int error;
        while ((error = glGetError()) != GL_NO_ERROR) {
            logger.e(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public static ShortBuffer createShortBuffer(short[] values) {
        ShortBuffer buffer = ByteBuffer.allocateDirect(values.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Sets the viewport to the given area, or, with keepAspect, to the largest centred part of it
     * that has the video's aspect ratio.
     */
    public static void setViewport(int x, int y, int width, int height, boolean keepAspect, int videoWidth, int videoHeight) {
        if (!keepAspect || videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            glViewport(x, y, width, height);
            return;
        }
        float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
        int w = (int) (videoWidth * scale);
        int h = (int) (videoHeight * scale);
        glViewport(x + (width - w) / 2, y + (height - h) / 2, w, h);
    }

    /**
     * @return the linked program, or 0 when a shader does not compile or the link fails
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = glCreateProgram();
        glAttachShader(program, vertexShader);
        glAttachShader(program, fragmentShader);
        glLinkProgram(program);
        int[] status = new int[1];
        glGetProgramiv(program, GL_LINK_STATUS, status, 0);
        if (status[0] != GL_TRUE) {
            logger.e("link failed: " + glGetProgramInfoLog(program));
            glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        int[] status = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            logger.e("compile failed: " + glGetShaderInfoLog(shader));
            glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
