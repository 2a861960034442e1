package app.gl.kit.core

import android.opengl.GLES20

/**
 * GL error checks.
 */
object GlUtil {
    /**
     * Throws when the last GL call of op left an error.
     */
    fun checkGlError(op: String) {
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            throw RuntimeException("$op: glError 0x${Integer.toHexString(error)}")
        }
    }
}
