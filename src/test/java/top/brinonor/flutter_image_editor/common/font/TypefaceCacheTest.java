/*
 * Loads DejaVu fonts from the machine's font directory and checks that TypefaceCache.loadTypeface
 * returns the font's name, here the file name without ".ttf", and caches the Typeface under it.
 * Names never loaded give null, and a second load under the same name keeps the first instance.
 */
package top.brinonor.flutter_image_editor.common.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fonts from the machine's fonts-dejavu-core, cached under their names. */
@RunWith(RobolectricTestRunner.class)
public class TypefaceCacheTest {
    /**
     * Absolute system path, so these tests need the fonts installed on the machine that runs them.
     */
    private static final String FONTS = "/usr/share/fonts/truetype/dejavu/";

    @Test
    public void loadTypefaceCachesTheFontUnderItsName() throws Exception {
        assertEquals("DejaVuSans-Bold", TypefaceCache.loadTypeface(FONTS + "DejaVuSans-Bold.ttf"));
        assertNotNull(TypefaceCache.getCachedTypeface("DejaVuSans-Bold"));
        assertNull(TypefaceCache.getCachedTypeface("DejaVuSerif"));
    }

    @Test
    public void aSecondLoadOfTheSameNameKeepsTheFirstTypeface() throws Exception {
        String name = TypefaceCache.loadTypeface(FONTS + "DejaVuSans.ttf");
        Typeface first = TypefaceCache.getCachedTypeface(name);
        assertEquals(name, TypefaceCache.loadTypeface(FONTS + "DejaVuSans.ttf"));
        // assertSame checks identity: the second load must not replace the cached Typeface.
        assertSame(first, TypefaceCache.getCachedTypeface(name));
    }
}
