package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws text with FontManager's 12x12 glyphs, or with the MIDP font while no font is loaded.
 * setColor sets the colours: colour -1 keeps the Graphics colour, outline -1 (or the body's own
 * colour) draws no outline.
 */
public final class GlyphRenderer {
    private static int colour = -1;
    private static int outline = -1;

    public static void setColor(int colour, int outlineColour) {
        GlyphRenderer.colour = colour;
        GlyphRenderer.outline = outlineColour;
    }

    public static void drawGlyph(Graphics g, byte[] font, int glyph, int x, int y) {
        if (glyph < 0 || font != null && glyph * 24 + 24 > font.length) {
            return;
        }
        int old = g.getColor();
        if (outline != -1 && outline != colour) {
            g.setColor(outline);
            paintGlyph(g, font, glyph, x - 1, y);
            paintGlyph(g, font, glyph, x + 1, y);
            paintGlyph(g, font, glyph, x, y - 1);
            paintGlyph(g, font, glyph, x, y + 1);
        }
        g.setColor(colour == -1 ? old : colour);
        paintGlyph(g, font, glyph, x, y);
        g.setColor(old);
    }

    private static void paintGlyph(Graphics g, byte[] font, int glyph, int x, int y) {
        if (font == null) {
            g.drawChar((char) glyph, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        for (int row = 0, o = glyph * 24; row < 12; row++, o += 2) {
            int bits = (font[o] & 0xFF) << 8 | font[o + 1] & 0xFF;
            for (int col = 0; col < 12; col++) {
                if ((bits << col & 0x8000) != 0) {
                    int start = col;
                    while (col < 11 && (bits << (col + 1) & 0x8000) != 0) {
                        col++;
                    }
                    g.fillRect(x + start, y + row, col - start + 1, 1);
                }
            }
        }
    }

    // size is always 12, the only font there is.
    public static void drawString(Graphics g, int size, String s, int x, int y, int anchor) {
        if (s == null || s.length() == 0) {
            return;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= layout(null, s, 0, 0) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= layout(null, s, 0, 0);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= 6;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= 12;
        }
        layout(g, s, x, y);
    }

    /**
     * Returns the width of s and draws it when g is not null. The "@N^" icon tokens that
     * GraphicsUtil.wrapText keeps leave the width it counted for them (19 for N = 4, 15 for 0..3)
     * empty; the "&...^" colour tokens are skipped.
     */
    private static int layout(Graphics g, String s, int x, int y) {
        int start = x;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int end = c == '@' || c == '&' ? s.indexOf('^', i + 1) : -1;
            if (end > 0 && end - i <= 10) {
                if (c == '@') {
                    String n = s.substring(i + 1, end);
                    x += "4".equals(n) ? 19 : n.length() == 1 && "0123".indexOf(n) >= 0 ? 15 : 0;
                }
                i = end;
                continue;
            }
            if (g != null) {
                drawGlyph(g, FontManager.font, FontManager.glyphIndex(c), x, y);
            }
            x += GraphicsUtil.getCharWidth(c);
        }
        return x - start;
    }
}
