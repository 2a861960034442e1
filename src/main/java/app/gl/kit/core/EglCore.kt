/*
 * Sets up EGL once per instance: the constructor initialises the default display, picks an RGBA
 * 8888 config that can render GLES 2, and makes a GLES 2 context on it, sharing objects with
 * sharedContext when one is given. Window surfaces are then made from that same config, bound
 * together with the single context by makeCurrent, and destroyed with releaseSurface. Each EGL
 * failure is turned into a RuntimeException.
 */
package app.gl.kit.core

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface

/**
 * An EGL display and a GLES 2 context on it, the base of the window surfaces drawn into.
 */
class EglCore(sharedContext: EGLContext? = null) {
    private val display: EGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    private val config: EGLConfig
    private val context: EGLContext

    init {
        val version = IntArray(2)
        // The major version is written into version[0] and the minor into version[1].
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw RuntimeException("unable to initialize EGL14")
        }
        val attributes = intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        // Asks for at most one matching config; a null first slot means nothing matched even
        // though the call itself succeeded.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || configs[0] == null) {
            throw RuntimeException("no RGBA8888 ES2 EGL config")
        }
        config = configs[0]!!
        context = EGL14.eglCreateContext(
            display, config, sharedContext ?: EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        // A failed eglCreateContext reports through the EGL error state, so that state is checked
        // here rather than the returned handle.
        checkEglError("eglCreateContext")
    }

    /**
     * An EGL surface drawing into the Surface or SurfaceTexture.
     */
    fun createWindowSurface(surface: Any): EGLSurface {
        val eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, intArrayOf(EGL14.EGL_NONE), 0)
        checkEglError("eglCreateWindowSurface")
        return eglSurface ?: throw RuntimeException("surface was null")
    }

    fun makeCurrent(eglSurface: EGLSurface) {
        // The same surface is used for both drawing and reading.
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }

    fun makeNothingCurrent() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
    }

    fun isCurrent(eglSurface: EGLSurface): Boolean =
        context == EGL14.eglGetCurrentContext() && eglSurface == EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)

    fun releaseSurface(eglSurface: EGLSurface) {
        EGL14.eglDestroySurface(display, eglSurface)
    }

    private fun checkEglError(op: String) {
        val error = EGL14.eglGetError()
        if (error != EGL14.EGL_SUCCESS) {
            throw RuntimeException("$op: EGL error 0x${Integer.toHexString(error)}")
        }
    }
}
