/*
 * Turns font files into Typefaces held in one static map and returns the key that
 * getCachedTypeface later needs. On KitKat and newer the name comes from parsing the file; older
 * versions always use a counter.
 */
package top.brinonor.flutter_image_editor.common.font;

import android.graphics.Typeface;
import android.os.Build;

import font.parser.ttf.FontFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {
    private static int nextFallbackKey = -1;
    private static Map<String, Typeface> typefaceCache = new HashMap();

    public static Typeface getCachedTypeface(String key) {
        return typefaceCache.get(key);
    }

    // Caches the typeface under the font's own name, or a generated numeric key when no name is available.
    public static String loadTypeface(String path) throws IOException {
        String key;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try (FileInputStream in = new FileInputStream(path)) {
                key = FontFile.open(in).getFontName();
            }
        } else {
            key = null;
        }
        // nextFallbackKey starts at -1, so the first unnamed font gets "0" and the next gets "1";
        // these keys are never reused.
        if (key == null) {
            nextFallbackKey++;
            key = String.valueOf(nextFallbackKey);
        }
        // A name already in the map returns its key without building a new Typeface, so the first
        // file loaded under a name is the one kept.
        if (typefaceCache.containsKey(key)) {
            return key;
        }
        typefaceCache.put(key, Typeface.createFromFile(new File(path)));
        return key;
    }
}
