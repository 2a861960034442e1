/*
 * Creates an EGL window surface for an Android Surface. release frees the EGL side first, then
 * frees the Surface itself only when releaseSurface is true, and does so only once.
 */
package app.gl.window

import android.view.Surface
import app.gl.kit.core.EglCore

open class WindowSurface(eglCore: EglCore, surface: Surface, private val releaseSurface: Boolean) :
    EglSurface(eglCore, eglCore.createWindowSurface(surface)) {

    private var surface: Surface? = surface

    override fun release() {
        super.release()
        if (releaseSurface) {
            surface?.release()
            surface = null
        }
    }

    fun isCurrent(): Boolean = eglCore.isCurrent(eglSurface)
}
