/*
 * Checks the GL texture and window surface helpers on one EGL core. A texture either generates an
 * id or adopts a given one, and releasing a window surface releases its Surface only when it was
 * made as the owner.
 */
package app.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import app.gl.kit.core.EglCore;
import app.gl.texture.GlTexture;
import app.gl.window.WindowSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A texture and a window surface on an EGL context, as Robolectric's EGL and GLES shadows give them. */
@RunWith(RobolectricTestRunner.class)
public class GlTextureWindowSurfaceTest {

    @Test
    public void textureAndWindowSurfaceAreCreatedBoundAndReleased() {
        EglCore eglCore = new EglCore();
        Surface owned = new Surface(new SurfaceTexture(1));
        Surface shared = new Surface(new SurfaceTexture(2));
        // The boolean marks whether release also releases the Surface, as the final asserts check.
        WindowSurface window = new WindowSurface(eglCore, owned, true);
        WindowSurface borrowed = new WindowSurface(eglCore, shared, false);
        window.bind();

        GlTexture generated = new GlTexture(GLES20.GL_TEXTURE0, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, null);
        GlTexture adopted = new GlTexture(GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE_2D, 42);
        // A null id makes GlTexture generate one, which is nonzero, while a given id such as 42 is
        // kept.
        assertNotEquals(0, generated.getTextureId());
        assertEquals(42, adopted.getTextureId());
        generated.bind();
        generated.unbind();
        generated.delete();

        window.unbind();
        window.release();
        borrowed.release();
        assertFalse(owned.isValid());
        assertTrue(shared.isValid());
    }
}
