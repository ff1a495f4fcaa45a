package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The scrolling text box of HelpScreen. The text is wrapped once by setText; paint draws the
 * lines that fall inside the box.
 */
public final class HelpScroller {
    private static final int STEP = 3;

    private String[] lines = new String[0];
    private int x;
    private int y;
    private int right;
    private int bottom;
    private int colour;
    private int pitch = 12;
    private int offset;
    private int maxOffset;

    public HelpScroller(HelpScreen owner) {
    }

    // right and bottom are edges; p6 and p9 are not used.
    public void setText(String text, int x, int y, int right, int bottom, int p6, int colour, int lineGap, boolean p9) {
        this.x = x;
        this.y = y;
        this.right = right;
        this.bottom = bottom;
        this.colour = colour;
        this.pitch = 12 + lineGap;
        this.lines = text == null ? new String[0] : GraphicsUtil.wrapText(text, right - x, lineGap);
        this.offset = 0;
        this.maxOffset = Math.max(0, this.lines.length * this.pitch - lineGap - (bottom - y));
    }

    public void scroll(boolean up) {
        this.offset = Math.max(0, Math.min(this.maxOffset, this.offset + (up ? -STEP : STEP)));
    }

    public void paint(Graphics g) {
        g.setClip(this.x, this.y, this.right - this.x, this.bottom - this.y);
        GraphicsUtil.setTextColor(this.colour, -1);
        for (int i = 0; i < this.lines.length; i++) {
            int lineY = this.y + i * this.pitch - this.offset;
            if (lineY + 12 > this.y && lineY < this.bottom) {
                GraphicsUtil.drawText(g, this.lines[i], this.x, lineY, 0);
            }
        }
        g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
    }
}
