/*
 * Wraps an OpenGL ES texture name, adopting a given one or generating a new one, and binds it to a
 * fixed unit and target (external OES on unit 0 by default). Only a generated texture is set up at
 * construction: nearest/linear filtering, clamp-to-edge wrapping, and storage when a size and
 * format are all supplied. bind and unbind attach and detach it around drawing, and delete frees
 * the name. Every call needs a GL context current on the calling thread.
 */
package app.gl.texture

import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLES20.GL_CLAMP_TO_EDGE
import android.opengl.GLES20.GL_LINEAR
import android.opengl.GLES20.GL_NEAREST
import android.opengl.GLES20.GL_TEXTURE_MAG_FILTER
import android.opengl.GLES20.GL_TEXTURE_MIN_FILTER
import android.opengl.GLES20.GL_TEXTURE_WRAP_S
import android.opengl.GLES20.GL_TEXTURE_WRAP_T
import android.opengl.GLES20.GL_UNSIGNED_BYTE
import app.gl.kit.core.Bindable
import app.gl.kit.core.GlUtil
import app.gl.kit.core.ResourceCleaner

class GlTexture private constructor(
    private val textureUnit: Int,
    val target: Int,
    texture: Int?,
    width: Int?,
    height: Int?,
    format: Int?
) : Bindable {

    constructor(
        textureUnit: Int = GLES20.GL_TEXTURE0,
        target: Int = GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
        texture: Int? = null
    ) : this(textureUnit, target, texture, null, null, null)

    val textureId: Int = texture ?: IntArray(1).apply {
        GLES20.glGenTextures(1, this, 0)
        GlUtil.checkGlError("glGenTextures")
    }[0]

    init {
        // Only a freshly generated texture is configured here
        if (texture == null) {
            ResourceCleaner.use(this) {
                //null texture
                if (width != null && height != null && format != null) {
                    // Passing null pixels allocates width-by-height storage without uploading
                    // data, and format serves as both the internal and the pixel format.
                    GLES20.glTexImage2D(
                        target, 0, format, width, height, 0,
                        format, GL_UNSIGNED_BYTE, null
                    )
                }
                // A min filter that uses no mipmaps, together with clamp-to-edge wrapping, keeps
                // the texture complete even though it has no mipmaps.
                GLES20.glTexParameterf(target, GL_TEXTURE_MIN_FILTER, GL_NEAREST.toFloat())
                GLES20.glTexParameterf(target, GL_TEXTURE_MAG_FILTER, GL_LINEAR.toFloat())
                GLES20.glTexParameteri(target, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE)
                GLES20.glTexParameteri(target, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE)
                GlUtil.checkGlError("glTexParameter")
            }
        }
    }

    override fun bind() {
        // The unit is selected first because glBindTexture attaches the texture to whichever unit
        // is active.
        GLES20.glActiveTexture(textureUnit)
        GLES20.glBindTexture(target, textureId)
        GlUtil.checkGlError("bind")
    }

    override fun unbind() {
        // Binding 0 clears whichever unit is active at this moment, and then unit 0 is made active
        // again.
        GLES20.glBindTexture(target, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GlUtil.checkGlError("unbind")
    }

    fun delete() {
        GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
    }
}
