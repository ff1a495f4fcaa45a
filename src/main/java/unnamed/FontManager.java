package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The 12 px bitmap font: u2 N, u2[N] char codes in ascending order, then N glyphs of 12 rows x
 * u2 (bit 15 = leftmost pixel), 24 bytes each.
 */
public final class FontManager {
    public static boolean loaded;
    public static byte[] font;
    public static char[] codes;

    public static void load(String path) throws IOException {
        InputStream in = FontManager.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("missing " + path);
        }
        DataInputStream data = new DataInputStream(in);
        try {
            int n = data.readUnsignedShort();
            char[] c = new char[n];
            for (int i = 0; i < n; i++) {
                c[i] = data.readChar();
            }
            byte[] bits = new byte[n * 24];
            data.readFully(bits);
            codes = c;
            font = bits;
            loaded = true;
        } finally {
            data.close();
        }
    }

    // Without a font the char itself is returned, and GlyphRenderer draws it with the MIDP font.
    public static int glyphIndex(char c) {
        if (font == null) {
            return c;
        }
        int lo = 0;
        int hi = codes.length - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (codes[mid] < c) {
                lo = mid + 1;
            } else if (codes[mid] > c) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return -1;
    }
}
