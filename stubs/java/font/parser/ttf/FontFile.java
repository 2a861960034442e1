// Stand-in for the font-name parser font.parser.ttf (not served): it hands on to Apache FontBox's
// TrueType parser.
package font.parser.ttf;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;

import java.io.IOException;
import java.io.InputStream;

/** A parsed TrueType font file. */
public class FontFile {
    private final String fontName;

    private FontFile(String fontName) {
        this.fontName = fontName;
    }

    /** Parses the font in in and closes in. */
    public static FontFile open(InputStream in) throws IOException {
        try (TrueTypeFont font = new TTFParser().parse(in)) {
            return new FontFile(font.getName());
        } finally {
            in.close();
        }
    }

    /** The font's PostScript name from its naming table; null if it has none. */
    public String getFontName() {
        return fontName;
    }
}
