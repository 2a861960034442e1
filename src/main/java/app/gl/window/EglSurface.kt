package app.gl.window

import android.opengl.EGLSurface
import app.gl.kit.core.Bindable
import app.gl.kit.core.EglCore

/**
 * An EGL surface of an EglCore; binding makes it and the core's context current.
 */
open class EglSurface(protected val eglCore: EglCore, eglSurface: EGLSurface) : Bindable {
    protected var eglSurface: EGLSurface = eglSurface
        private set

    override fun bind() {
        eglCore.makeCurrent(eglSurface)
    }

    override fun unbind() {
        eglCore.makeNothingCurrent()
    }

    /**
     * Destroys the EGL surface.
     */
    open fun release() {
        eglCore.releaseSurface(eglSurface)
    }
}
