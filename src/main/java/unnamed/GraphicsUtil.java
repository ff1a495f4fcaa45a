/*
 * Static helpers shared by the rest of the game: random numbers, rectangle tests, sprite hit
 * checks, text measuring and wrapping, number and menu drawing, region drawing with rotation and
 * flipping, a small integer expression evaluator, and save-slot timestamps kept in a record store.
 * Most drawing helpers narrow the clip to one glyph or tile, draw a whole image shifted so the
 * wanted part falls inside it, and then reset the clip to the full screenWidth by screenHeight
 * area, so callers should not expect a clip they set to survive these calls. The static block
 * fills the fixed tables and default screen size when the class is first used. dateStrings is
 * shared state: loadDateSlots fills it from storage, and saveDateSlot stamps one slot and writes
 * all of them back.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GraphicsUtil {
    /**
     * Platform default font. getCharWidth uses it for characters up to 255, and wrapText uses it
     * for narrow characters.
     */
    public static final Font defaultFont;
    /**
     * Width of 'E' in the default font, or 12 when the font reports 0 for it.
     */
    public static final int defaultCharWidth;
    /**
     * Width of the full-screen clip that the drawing helpers restore, and the basis for centering
     * in drawOptionMenu and drawImageAligned callers. The static block sets 240 by 320, but the
     * fields are public and may be changed.
     */
    public static int screenWidth;
    public static int screenHeight;
    // Eight border pieces of 6 bytes each: srcX, srcY, width, height, offsetX, offsetY
    private static byte[] frameBorderData;
    /**
     * One generator shared by randomInRange and randomIntRange.
     */
    private static Random random;
    /**
     * One timestamp text per save slot, indexed by slot. loadDateSlots and saveDateSlot read and
     * write every element in order, so the stored record must hold exactly this many strings.
     */
    public static String[] dateStrings;
    /**
     * Scratch space for the nine decimal places that drawScoreDigits fills and overwrites on each
     * call.
     */
    private static int[] digitBuffer;
    /**
     * Characters that evaluateExpression keeps in its first pass and treats as operators
     * afterwards.
     */
    private static String operators;
    /**
     * Set from the Graphics passed to each drawImageAligned call before it is used.
     */
    private static DirectGraphics directGraphics;
    public static int expTable[];

    /**
     * Returns a value from min to max inclusive. The span is max + 1 - min. For example, min = 3
     * and max = 7 give a span of 5, a remainder from -4 to 4, a shift into 0..4, and a result from
     * 3 to 7.
     */
    public static int randomInRange(int min, int max) {
        // A zero span occurs only when max is one less than min. It returns 0 rather than min,
        // which also avoids a remainder by zero.
        if (max + 1 - min == 0) {
            return 0;
        }
        int value;
        // Java's % keeps the sign of nextInt(), so a negative remainder gets one span added to
        // move it into 0..span-1.
        if ((value = random.nextInt() % (max + 1 - min)) < 0) {
            value += max + 1 - min;
        }
        return value + min;
    }

    /**
     * The comparisons are strict, so rectangles that only touch edges still count as intersecting.
     * With x1 = 0, w1 = 10 and x2 = 10, the test x2 > x1 + w1 is false and the result is true.
     */
    public static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (y2 + h2 < y1
                || y2 > y1 + h1
                || x2 + w2 < x1
                || x2 > x1 + w1) {
            return false;
        }
        return true;
    }

    /**
     * Splits str at every ',' (code 44) and keeps empty pieces. "a,,b" gives "a", "", "b", a
     * trailing comma adds an empty last piece, and an empty str gives one empty element.
     */
    public static String[] splitByComma(String str, int maxParts) {
        Vector vec = new Vector();
        int lastPos = 0;
        int pos;
        // Each comma closes the piece that starts at lastPos, and the search resumes one past it.
        while ((pos = str.indexOf(44, lastPos)) >= 0) {
            vec.addElement(str.substring(lastPos, pos));
            lastPos = pos + 1;
        }
        // Whatever follows the last comma, or the whole string when there is none, becomes the
        // final piece.
        vec.addElement(str.substring(lastPos));
        String[] result = new String[vec.size()];
        vec.copyInto(result);
        return result;
    }

    /**
     * Finds a box for anim1 and a box for anim2, both in the same world space offset by each
     * animation's x and y, then tests them with rectsIntersect. An all-zero box on either side, or
     * a null lookup, reports no hit.
     */
    public static boolean checkSpriteHit(Animation anim1, int frame1, boolean useBox1,
                                         Animation anim2, int frame2, boolean useBox2) {
        int box1X = 0;
        int box1Y = 0;
        int box1W = 0;
        int box1H = 0;
        // With useBox1, frame1 is looked up directly, and elements 0 to 3 of the result are taken
        // as x, y, width and height relative to anim1.
        if (useBox1) {
            short[] boxData = anim1.getFrameDataById(frame1);
            if (boxData == null) {
                return false;
            }
            box1X = boxData[0] + anim1.x;
            box1Y = boxData[1] + anim1.y;
            box1W = boxData[2];
            box1H = boxData[3];
        } else {
            FrameData frameData = anim1.getFrameData();
            // Entries [frameIndex*4] and [frameIndex*4+1] hold the first box index and the end
            // index (exclusive) of the current frame's boxes.
            int firstBox = frameData.frameBoxRanges[anim1.frameIndex * 4];
            int lastBox = frameData.frameBoxRanges[anim1.frameIndex * 4 + 1];
            // Boxes are stored 9 shorts apart; scan from the last one back to the first
            for (int i = lastBox - 1; i >= firstBox; i--) {
                int base = i * 9;
                box1W = frameData.boxes[base + 2];
                box1H = frameData.boxes[base + 3];
                box1X = frameData.boxes[base + 4];
                box1Y = frameData.boxes[base + 5];
                // Element 8 of each box entry ties it to a frame id. A negative value marks an
                // entry that cannot match.
                int subFrame = frameData.boxes[base + 8];
                if (subFrame >= 0) {
                    if (subFrame == frame1) {
                        // The box is mirrored about the animation origin for flip modes 1
                        // (horizontal) and 2 (vertical). For example, x = 4 with width 10 becomes
                        // -14, so the span 4..14 maps to -14..-4.
                        switch (anim1.getFlipMode()) {
                            case 1:
                                box1X = -box1X - box1W;
                                break;
                            case 2:
                                box1Y = -box1Y - box1H;
                                break;
                        }
                        // Only a matching entry is moved to world space, and the break ends the
                        // scan at the first match found from the back.
                        box1X += anim1.x;
                        box1Y += anim1.y;
                        break;
                    }
                } else {
                    // A non-matching entry clears the box, so it reads as no hit unless an earlier
                    // entry matches.
                    box1X = 0;
                    box1Y = 0;
                    box1W = 0;
                    box1H = 0;
                }
            }
        }
        // All four values at zero is the sentinel for no box.
        if (box1X == 0 && box1Y == 0 && box1W == 0 && box1H == 0) {
            return false;
        }
        short[] boxData2 = anim2.getFrameDataById(frame2);
        if (boxData2 == null) {
            return false;
        }
        // anim2 always uses the direct lookup. The zero test below is applied after adding anim2's
        // position.
        int b2X = boxData2[0] + anim2.x;
        int b2Y = boxData2[1] + anim2.y;
        int b2W = boxData2[2];
        int b2H = boxData2[3];
        if (b2X == 0 && b2Y == 0 && b2W == 0 && b2H == 0) {
            return false;
        }
        return rectsIntersect(box1X, box1Y, box1W, box1H, b2X, b2Y, b2W, b2H);
    }

    /**
     * Draws a centered, 88-pixel-wide menu: a framed black panel, an optional title row with
     * optionId beside it, and one rounded button per labelRows entry. labelRows[i] picks an
     * 11-pixel row of labelImg, and selected marks the highlighted button. borderImg holds the
     * eight frame pieces described by frameBorderData.
     */
    public static void drawOptionMenu(Graphics g, int optionId, int title, int[] labelRows, int selected,
                                      Image borderImg, Image labelImg, Image numImg) {
        // noTitle ends true only when title is -1. In that case no title row is drawn and the
        // buttons start one row higher.
        boolean noTitle = true;
        if (title != -1) {
            noTitle = false;
        }
        // Height is 20 plus 11 per row, counting the title as a row, plus 5 between buttons and 5
        // more after the title. With 3 buttons that is 20 + 33 + 10 = 63 without a title and 20 +
        // 44 + 15 = 79 with one.
        int totalH = title == -1 ? 20 + labelRows.length * 11 : 20 + (labelRows.length + 1) * 11;
        totalH = noTitle ? totalH + (labelRows.length - 1) * 5 : totalH + (labelRows.length - 1) * 5 + 5;
        // The panel is 88 pixels wide and centered. On a 240 by 320 screen with totalH 63, posX =
        // 76 and posY = 160 - 31 = 129.
        int posX = screenWidth / 2 - 44;
        int posY = screenHeight / 2 - totalH / 2;
        int tX = 0;
        int tY = 0;
        int tW = 0;
        int tH = 0;
        int edge = 0;
        g.setColor(0);
        // The black interior is inset on the left and top by corner piece 0's size, and its width
        // and height shrink by twice piece 2's size. With the static table that is 8 on each side,
        // leaving 72 pixels of width.
        g.setClip(posX + frameBorderData[2], posY + frameBorderData[3], 88 - (frameBorderData[14] << 1), totalH - (frameBorderData[15] << 1));
        g.fillRect(posX + frameBorderData[2], posY + frameBorderData[3], 88 - (frameBorderData[14] << 1), totalH - (frameBorderData[15] << 1));
        // Top and bottom edges (pieces 4 and 5), tiled horizontally
        byte tileW = frameBorderData[26];
        // Edge tiles advance by piece 4's width. Each pass clips one tile cell and draws the whole
        // borderImg shifted by the piece's source x and y, so only that piece shows.
        for (int i = 4; i <= 5; i++) {
            switch (i) {
                case 4:
                    tY = posY;
                    // The top edge starts after the left corner's visible width (piece 0 width
                    // minus its x offset) and leaves room for the right corner piece 1. With the
                    // table, edge = 8 and tW = 88 - 16 - 8 = 64.
                    edge = frameBorderData[2] - frameBorderData[4];
                    tW = 88 - (edge << 1) - frameBorderData[10];
                    break;
                case 5:
                    // The bottom edge sits at the panel's bottom minus piece 5's height. It starts
                    // after the bottom-left corner (piece 3) and leaves room for piece 2.
                    tY = posY + totalH - frameBorderData[i * 6 + 3];
                    edge = frameBorderData[20] - frameBorderData[22];
                    tW = 88 - (edge << 1) - frameBorderData[16];
                    break;
            }
            // Each piece's y offset (element 5) nudges it relative to the panel edge.
            tY -= frameBorderData[i * 6 + 5];
            for (int j = 0; j < tW; j += tileW) {
                // The last tile is clipped to whatever width is left, so the strip never runs into
                // the corner area.
                g.setClip(posX + j + edge, tY, j + tileW >= tW ? tW - j : tileW, frameBorderData[i * 6 + 3]);
                g.drawImage(borderImg, posX + j + edge - frameBorderData[i * 6], tY - frameBorderData[i * 6 + 1], 20);
            }
        }
        // Left and right edges (pieces 6 and 7), tiled vertically
        byte tileH = frameBorderData[27];
        // Same tiling vertically, with steps of piece 4's height. The left edge starts below piece
        // 0 and ends above piece 3. The right edge starts below piece 1 and ends above piece 2.
        for (int i = 6; i <= 7; i++) {
            switch (i) {
                case 6:
                    tX = posX;
                    edge = frameBorderData[3] - frameBorderData[5];
                    tH = totalH - (edge << 1) - frameBorderData[23];
                    break;
                case 7:
                    tX = posX + 88 - frameBorderData[i * 6 + 2];
                    edge = frameBorderData[9] - frameBorderData[11];
                    tH = totalH - (edge << 1) - frameBorderData[17];
                    break;
            }
            // Each piece's x offset (element 4) shifts it horizontally from the panel edge.
            tX -= frameBorderData[i * 6 + 4];
            for (int j = 0; j < tH; j += tileH) {
                int clipH = j + tileH >= tH ? tH - j : tileH;
                g.setClip(tX, posY + j + edge, frameBorderData[i * 6 + 2], clipH);
                g.drawImage(borderImg, tX - frameBorderData[i * 6], posY + j + edge - frameBorderData[i * 6 + 1], 20);
            }
        }
        // Corners (pieces 0 to 3)
        for (int i = 0; i <= 3; i++) {
            // Corners are drawn last, so they cover the ends of the edge strips. Pieces 0 to 3 go
            // clockwise from top left.
            switch (i) {
                case 0:
                    tX = posX;
                    tY = posY;
                    break;
                case 1:
                    tX = posX + 88 - frameBorderData[i * 6 + 2];
                    tY = posY;
                    break;
                case 2:
                    tX = posX + 88 - frameBorderData[i * 6 + 2];
                    tY = posY + totalH - frameBorderData[i * 6 + 3];
                    break;
                case 3:
                    tX = posX;
                    tY = posY + totalH - frameBorderData[i * 6 + 3];
                    break;
            }
            tX -= frameBorderData[i * 6 + 4];
            tY -= frameBorderData[i * 6 + 5];
            g.setClip(tX, tY, frameBorderData[i * 6 + 2], frameBorderData[i * 6 + 3]);
            g.drawImage(borderImg, tX - frameBorderData[i * 6 + 0], tY - frameBorderData[i * 6 + 1], 20);
        }
        // Reset to the full screen before white is set for the title text and button outlines.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(16777215);
        if (title != -1) {
            // The title area is one 11-pixel row at 5 pixels in from the panel's top-left corner.
            g.setClip(posX + 5, posY + 5, labelImg.getWidth(), 11);
            // Shifting labelImg up by title*11 puts row title of the strip inside the 11-pixel clip.
            g.drawImage(labelImg, posX + 5, posY + 5 - title * 11, 20);
            g.setClip(0, 0, screenWidth, screenHeight);
            // optionId is drawn beside the title, 54 pixels right of posX, using a strip of ten
            // equal digit cells.
            drawNumber(g, numImg, optionId, posX + 10 + 44, posY + 7, numImg.getWidth() / 10, numImg.getHeight(), 20);
        }
        for (int i = 0; i < labelRows.length; i++) {
            // The highlighted button gets the colour 3437209. The others are filled black before
            // the white outline.
            if (i == selected) {
                g.setColor(3437209);
            } else {
                g.setColor(0);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            if (noTitle) {
                // Each button is 13 high and starts 16 pixels below the previous one. For example,
                // without a title, button 1 starts at posY + 25.
                g.fillRoundRect(posX + 10, posY + 4 + i * 11 + i * 5 + 5, 68, 13, 10, 10);
                g.setColor(16777215);
                g.drawRoundRect(posX + 10, posY + 4 + i * 11 + i * 5 + 5, 68, 13, 10, 10);
                // The label clip is one pixel inside the button and 11 high. The label is centered
                // on the screen with anchor 17 (TOP|HCENTER) and shifted up so row labelRows[i]
                // fills the clip.
                g.setClip(posX + 10, posY + 5 + i * 11 + i * 5 + 5, 68, 11);
                g.drawImage(labelImg, screenWidth / 2, (posY + 5 + i * 11 + i * 5 + 5) - labelRows[i] * 11, 17);
            } else {
                // With a title every button moves down one 11-pixel row.
                g.fillRoundRect(posX + 10, posY + 4 + (i + 1) * 11 + i * 5 + 5, 68, 13, 10, 10);
                g.setColor(16777215);
                g.drawRoundRect(posX + 10, posY + 4 + (i + 1) * 11 + i * 5 + 5, 68, 13, 10, 10);
                g.setClip(posX + 10, posY + 5 + (i + 1) * 11 + i * 5 + 5, 68, 11);
                g.drawImage(labelImg, screenWidth / 2, (posY + 5 + (i + 1) * 11 + i * 5 + 5) - labelRows[i] * 11, 17);
            }
        }
    }

    /**
     * Shows the part of img starting at column srcX, clipped to width by height at (x, y). The
     * image's top edge is placed at y, and anchor 0 is taken as top-left. Afterwards the clip is
     * reset to the full screen.
     */
    public static void drawImageStrip(Graphics g, int srcX, int srcY, int width, int height, int x, int y, Image img) {
        g.setClip(x, y, width, height);
        g.drawImage(img, x - srcX, y, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws num using img as a strip of ten digit cells, each digitW wide. Anchor bit 0x20
     * (BOTTOM) moves the start up by digitH, and bit 8 (RIGHT) moves it left by the total width.
     * For example, 305 with digitW 7, right-anchored at x = 100, draws digits at 79, 86 and 93.
     */
    public static void drawNumber(Graphics g, Image img, int num, int x, int y, int digitW, int digitH, int anchor) {
        String numstr = Integer.toString(num);
        int numlen = numstr.length();
        if ((anchor & 0x20) != 0) {
            y -= digitH;
        }
        if ((anchor & 8) != 0) {
            x -= digitW * numlen;
        }
        for (int i = 0; i < numlen; i++) {
            // The character code minus '0' (48) gives the digit, which selects its cell in the
            // strip.
            int digit = numstr.charAt(i) - 48;
            if (img != null) {
                // The caller's clip is saved and restored around each glyph. The final reset below
                // still leaves the full-screen clip in place.
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                g.setClip(x, y, digitW, digitH);
                g.drawImage(img, x - digit * digitW, y, 20);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            x += digitW;
        }
        // When img is null nothing is drawn, but x still advances per digit.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws each decimal digit of num as its own image from digits, indexed 0 to 9. The images sit
     * spacing pixels apart, top-left anchored.
     */
    public static void drawDigitImages(Graphics g, Image[] digits, int num, int x, int y, int spacing, int anchor, int unused) {
        String numstr = Integer.toString(num);
        int numlen = numstr.length();
        for (int i = 0; i < numlen; i++) {
            int digit = numstr.charAt(i) - 48;
            g.drawImage(digits[digit], x, y, 20);
            x += spacing;
        }
    }

    /**
     * Draws num1, a separator glyph and num2 from one strip: digits 0 to 9 in cells 0 to 9, and
     * the separator in cell 10. Glyphs step by digitW - 1, so neighbours overlap by one pixel.
     */
    public static void drawTwoNumbers(Graphics g, Image img, int num1, int num2, int x, int y, int digitW, int digitH) {
        int numcount1 = 1;
        int numcount2 = 1;
        int mod = 1;
        // Counts digits by finding the first power of ten above the number. For 25, 10 is not
        // above it but 100 is, giving 2. A value of 10^8 or more leaves the count at 1, and 0
        // counts as one digit.
        for (int i = 0; i <= 7; i++) {
            mod = mod * 10;
            if (mod > num1) {
                numcount1 = 1 + i;
                break;
            }
        }
        mod = 1;
        for (int i = 0; i <= 7; i++) {
            mod = mod * 10;
            if (mod > num2) {
                numcount2 = 1 + i;
                break;
            }
        }
        // The start moves left by the first number's width, so num1 ends at the given x and the
        // separator begins there.
        x = x - numcount1 * (digitW - 1);
        for (int i = numcount1 - 1; i >= 0; i--) {
            mod = 1;
            for (int j = 0; j < i; j++) {
                mod *= 10;
            }
            // Digits are taken from the most significant end: divide by 10^i, then keep the
            // remainder for the next place. For example, 25 gives 2, then 5.
            int digit = num1 / mod;
            num1 %= mod;
            g.setClip(x, y, digitW, digitH);
            g.drawImage(img, x - digit * digitW, y, 20);
            x += digitW - 1;
        }
        // Separator glyph stored after the ten digits
        g.setClip(x, y, digitW, digitH);
        g.drawImage(img, x - digitW * 10, y, 20);
        x += digitW - 1;
        // The second number follows the separator with the same one-pixel overlap.
        for (int i = numcount2 - 1; i >= 0; i--) {
            mod = 1;
            for (int j = 0; j < i; j++) {
                mod *= 10;
            }
            int digit = num2 / mod;
            num2 %= mod;
            g.setClip(x, y, digitW, digitH);
            g.drawImage(img, x - digit * digitW, y, 20);
            x += digitW - 1;
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Same arithmetic as randomInRange: the result runs from min to max inclusive, and a zero span
     * returns 0.
     */
    public static int randomIntRange(int min, int max) {
        if (max + 1 - min == 0) {
            return 0;
        }
        int value;
        if ((value = random.nextInt() % (max + 1 - min)) < 0) {
            value += max + 1 - min;
        }
        return value + min;
    }

    /**
     * Same strict comparisons as rectsIntersect, so touching edges count as overlap.
     */
    public static final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (y2 + h2 < y1
                || y2 > y1 + h1
                || x2 + w2 < x1
                || x2 > x1 + w1) {
            return false;
        }
        return true;
    }

    /**
     * Spaces (ASCII and U+3000, code 12288) count as 8 pixels, and any character above 255 counts
     * as 12. Only Latin-1 characters ask the font.
     */
    public static final int getCharWidth(char ch) {
        if (ch == ' ' || ch == 12288) {
            return 8;
        }
        if (ch > 255) {
            return 12;
        }
        return defaultFont.charWidth(ch);
    }

    /**
     * Adds up getCharWidth for each character. An empty string gives 0.
     */
    public static final int getStringWidth(String str) {
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            width += getCharWidth(str.charAt(i));
        }
        return width;
    }

    /**
     * Draws stacked horizontal lines from one start point. Each row moves one pixel left and one
     * row down, or up when direction is 2, and grows by 2, so the right end moves one pixel right
     * per row. This forms a wedge that widens to both sides.
     */
    public static void drawSlashLines(Graphics g, int x, int y, int width, int height, int direction) {
        int dy = 1;
        int offset = 0;
        int lines = 0;
        if (direction == 2) {
            dy = -1;
        }
        // Stops once the length passes width or the row count passes height. For example, width 4
        // and height 10 give lines of length 0, 2 and 4.
        while (offset <= width && lines <= height) {
            g.drawLine(x, y, x + offset, y);
            x--;
            offset += 2;
            lines++;
            y += dy;
        }
    }

    /**
     * Stamps slotIndex with the current time and rewrites the whole slot list as record 1 of
     * "RmsDateInfo". The in-memory slot changes before storage is touched, so it stays updated
     * even if writing fails.
     */
    public static void saveDateSlot(int slotIndex) {
        try {
            RecordStore store = null;
            // Time is read in the fixed "GMT+8" zone rather than the device zone.
            TimeZone tz = TimeZone.getTimeZone("GMT+8");
            Calendar cal = Calendar.getInstance(tz);
            int year = cal.get(Calendar.YEAR);
            // MONTH is zero-based, hence +1.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            String minStr;
            int minute;
            // Minutes are padded to two digits, so 5 becomes "05". Month, day and hour are not
            // padded.
            if ((minute = cal.get(Calendar.MINUTE)) >= 10) {
                minStr = "" + minute;
            } else {
                minStr = "0" + minute;
            }
            // The text has the form year/month/day hour:minute.
            String dateStr = "" + year + "/" + month + "/" + day + " " + hour + ":" + minStr;
            dateStrings[slotIndex] = dateStr;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Every slot is written with writeUTF in index order, which is the order loadDateSlots
            // reads them back.
            for (int i = 0; i < dateStrings.length; i++) {
                dos.writeUTF(dateStrings[i]);
            }
            byte[] data = baos.toByteArray();
            // A new store gets one record first, so record id 1 exists. setRecord then overwrites
            // it with the same bytes, and on later saves it simply replaces the old list.
            if ((store = RecordStore.openRecordStore("RmsDateInfo", true)).getNumRecords() < 1) {
                store.addRecord(data, 0, data.length);
            }
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces dateStrings with the list stored in record 1 of "RmsDateInfo". The store is created
     * if missing, and an empty store leaves the initial texts unchanged.
     */
    public static void loadDateSlots() {
        try {
            DataInputStream dis = null;
            RecordStore store = null;
            if ((store = RecordStore.openRecordStore("RmsDateInfo", true)).getNumRecords() == 0) {
                store.closeRecordStore();
                return;
            }
            byte[] data = store.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            // Reads exactly dateStrings.length strings. If the record holds fewer, readUTF throws
            // partway, and the slots already read keep their new values.
            for (int i = 0; i < dateStrings.length; i++) {
                dateStrings[i] = dis.readUTF();
            }
            dis.close();
            bais.close();
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws num in decimal without leading zeros, using a strip of ten equal cells in img. Drawn
     * digits sit imgW + 1 apart. The return value is the width of one cell, not the total drawn
     * width.
     */
    public static int drawScoreDigits(Graphics g, int x, int y, int num, Image img, int spacing) {
        // Splits num into nine places, from hundreds of millions down to ones. For example, 1205
        // becomes 0,0,0,0,0,1,2,0,5.
        digitBuffer[0] = num / 100000000;
        digitBuffer[1] = num % 100000000 / 10000000;
        digitBuffer[2] = num % 10000000 / 1000000;
        digitBuffer[3] = num % 1000000 / 100000;
        digitBuffer[4] = num % 100000 / 10000;
        digitBuffer[5] = num % 10000 / 1000;
        digitBuffer[6] = num % 1000 / 100;
        digitBuffer[7] = num % 100 / 10;
        digitBuffer[8] = num % 10;
        int imgH = img.getHeight();
        int imgW = img.getWidth() / 10;
        boolean hasStarted = false;
        int len = digitBuffer.length;
        for (int i = 0; i < len; i++) {
            // The ones place is forced on, so 0 still draws a single "0".
            if (i == len - 1) {
                hasStarted = true;
            }
            if (hasStarted) {
                if (digitBuffer[i] >= 0) {
                    drawImageStrip(g, imgW * digitBuffer[i], 0, imgW, imgH, x, y, img);
                    x += imgW + 1;
                }
            } else if (digitBuffer[i] > 0) {
                drawImageStrip(g, imgW * digitBuffer[i], 0, imgW, imgH, x, y, img);
                x += imgW + 1;
                hasStarted = true;
            }
        }
        return imgW;
    }

    // Evaluates an integer expression where "\N" stands for values[N]; innermost
    // parentheses are reduced first and operators apply strictly left to right
    public static int evaluateExpression(String expr, int[] values) {
        // First pass builds a plain arithmetic string. Digits and operator characters are copied,
        // "\N" is replaced by values[N], and every other
        // character, spaces included, is dropped. For example, "\0 + (\1-2)*3" with values[0]=10
        // and values[1]=5 becomes "10+(5-2)*3".
        StringBuffer sb = new StringBuffer();
        // The backslash test means "\N" takes exactly one digit, N. "\12" with values[1] = 5
        // becomes values[1] followed by the literal 2, that is "52".
        for (int i = 0; i < expr.length(); i++) {
            if (i >= expr.length() - 1 || expr.charAt(i) != '\\' || expr.charAt(i + 1) < '0' || expr.charAt(i + 1) > '9') {
                for (int j = 0; j < operators.length(); ++j) {
                    if (expr.charAt(i) == operators.charAt(j)) {
                        sb.append(expr.charAt(i));
                    }
                }
                // Runs of digits are copied whole, and i jumps to the run's last digit so the
                // loop's increment lands just past it.
                if (expr.charAt(i) >= '0' && expr.charAt(i) <= '9') {
                    int numLen = 1;
                    while (i + numLen < expr.length() && expr.charAt(i + numLen) >= '0' && expr.charAt(i + numLen) <= '9') {
                        ++numLen;
                    }
                    sb.append(expr.substring(i, i + numLen));
                    i += numLen - 1;
                }
                continue;
            }
            // A backslash followed by a digit is replaced by that value, and i skips the digit. A
            // negative value brings its own '-', which later reads as a sign.
            sb.append(values[expr.charAt(i + 1) - 48]);
            ++i;
        }
        // The last '(' has no other '(' after it, so the first ')' after it closes the innermost
        // group. Each pass reduces one group until none remain.
        while (sb.toString().lastIndexOf(40) != -1) {
            int parenStart = sb.toString().lastIndexOf(40) + 1;
            int parenEnd = sb.toString().indexOf(41, parenStart);
            int result = 0;
            int opCount = 0;
            int opIdx = 0;
            // Counts operators in the group. A character at position 0 is never counted, so a
            // leading '-' stays a sign. An operator directly followed by another, as in "3*-2",
            // counts once, and the second character stays with the number.
            for (int i = 0; i < sb.toString().substring(parenStart, parenEnd).length(); ++i) {
                if ((sb.toString().substring(parenStart, parenEnd).charAt(i) < '0'
                        || sb.toString().substring(parenStart, parenEnd).charAt(i) > '9') && i != 0) {
                    for (int j = 0; j < operators.length(); ++j) {
                        if (sb.toString().substring(parenStart, parenEnd).charAt(i) == operators.charAt(j)) {
                            for (int k = 0; k < operators.length(); ++k) {
                                // This reads charAt(i + 1), so an operator as the group's last
                                // character would index past the group's end.
                                if (sb.toString().substring(parenStart, parenEnd).charAt(i + 1) == operators.charAt(k)) {
                                    ++i;
                                    break;
                                }
                            }
                            ++opCount;
                            break;
                        }
                    }
                }
            }
            // n operators split the group into n + 1 numbers. opPos holds each operator's absolute
            // position in sb, and its last slot holds the group's end.
            int[] numArr = new int[opCount + 1];
            int[] opPos = new int[opCount + 1];
            char[] opChar = new char[opCount];
            for (int i = 0; i < sb.toString().substring(parenStart, parenEnd).length(); ++i) {
                for (int j = 0; j < operators.length(); ++j) {
                    if ((sb.toString().substring(parenStart, parenEnd).charAt(i) >= '0'
                            && sb.toString().substring(parenStart, parenEnd).charAt(i) <= '9')
                            || i == 0
                            || sb.toString().substring(parenStart, parenEnd).charAt(i) != operators.charAt(j)) {
                        continue;
                    }
                    // Same skipping rules as the count, so opPos and opChar line up with the
                    // count.
                    opPos[opIdx] = parenStart + i;
                    opChar[opIdx] = sb.toString().substring(parenStart, parenEnd).charAt(i);
                    ++opIdx;
                    for (int k = 0; k < operators.length(); ++k) {
                        if (sb.toString().substring(parenStart, parenEnd).charAt(i + 1) == operators.charAt(k)) {
                            ++i;
                            break;
                        }
                    }
                    break;
                }
                // Once every operator is recorded, the final boundary is set. With no operators
                // this happens at i = 0, and the whole group is one number.
                if (opIdx == opPos.length - 1) {
                    opPos[opIdx] = parenEnd;
                    break;
                }
            }
            // Each number is the text between neighbouring boundaries. Integer.parseInt accepts a
            // leading '-', so "-3" parses as negative.
            for (int i = 0; i < opPos.length; ++i) {
                if (i == 0) {
                    numArr[i] = Integer.parseInt(sb.toString().substring(parenStart, opPos[i]));
                } else {
                    numArr[i] = Integer.parseInt(sb.toString().substring(opPos[i - 1] + 1, opPos[i]));
                }
            }
            result = numArr[0];
            // Operators apply strictly left to right with no precedence. Each step folds the
            // running value into the next slot. A zero divisor for '/' or '%' throws
            // ArithmeticException, which is not caught.
            for (int i = 0; i < opChar.length; ++i) {
                if (opChar[i] == '+') {
                    numArr[i + 1] = numArr[i] + numArr[i + 1];
                } else if (opChar[i] == '-') {
                    numArr[i + 1] = numArr[i] - numArr[i + 1];
                } else if (opChar[i] == '*') {
                    numArr[i + 1] = numArr[i] * numArr[i + 1];
                } else if (opChar[i] == '/') {
                    numArr[i + 1] = numArr[i] / numArr[i + 1];
                } else if (opChar[i] == '%') {
                    numArr[i + 1] = numArr[i] % numArr[i + 1];
                }

                if (i == opChar.length - 1) {
                    result = numArr[i + 1];
                }
            }
            // The group and its parentheses are replaced by the decimal result. For example,
            // "10+(5-2)*3" becomes "10+3*3".
            sb.delete(parenStart - 1, parenEnd + 1);
            sb.insert(parenStart - 1, result);
        }
        // The final pass repeats the group logic on the whole remaining string. "10+3*3" gives 13
        // * 3 = 39, and "10+-3", left by a negative group result, gives 7.
        int total = 0;
        int opCount = 0;
        int opIdx = 0;
        for (int i = 0; i < sb.toString().length(); ++i) {
            if ((sb.toString().charAt(i) < '0' || sb.toString().charAt(i) > '9') && i != 0) {
                for (int j = 0; j < operators.length(); ++j) {
                    if (sb.toString().charAt(i) == operators.charAt(j)) {
                        for (int k = 0; k < operators.length(); ++k) {
                            if (sb.toString().charAt(i + 1) == operators.charAt(k)) {
                                ++i;
                                break;
                            }
                        }
                        ++opCount;
                        break;
                    }
                }
            }
        }
        int[] numArr = new int[opCount + 1];
        int[] opPos = new int[opCount + 1];
        char[] opChar = new char[opCount];
        // Positions here are indices into the full string, and the last boundary is its length.
        for (int i = 0; i < sb.toString().length(); ++i) {
            for (int j = 0; j < operators.length(); ++j) {
                if ((sb.toString().charAt(i) >= '0'
                        && sb.toString().charAt(i) <= '9')
                        || i == 0
                        || sb.toString().charAt(i) != operators.charAt(j)) {
                    continue;
                }
                opPos[opIdx] = i;
                opChar[opIdx] = sb.toString().charAt(i);
                ++opIdx;
                for (int k = 0; k < operators.length(); ++k) {
                    if (sb.toString().charAt(i + 1) == operators.charAt(k)) {
                        ++i;
                        break;
                    }
                }
                break;
            }
            if (opIdx == opPos.length - 1) {
                opPos[opIdx] = sb.toString().length();
                break;
            }
        }
        for (int i = 0; i < opPos.length; ++i) {
            if (i == 0) {
                numArr[i] = Integer.parseInt(sb.toString().substring(0, opPos[i]));
            } else {
                numArr[i] = Integer.parseInt(sb.toString().substring(opPos[i - 1] + 1, opPos[i]));
            }
        }
        // With no operators the string is a single number, and total stays numArr[0].
        total = numArr[0];
        for (int i = 0; i < opChar.length; ++i) {
            if (opChar[i] == '+') {
                numArr[i + 1] = numArr[i] + numArr[i + 1];
            } else if (opChar[i] == '-') {
                numArr[i + 1] = numArr[i] - numArr[i + 1];
            } else if (opChar[i] == '*') {
                numArr[i + 1] = numArr[i] * numArr[i + 1];
            } else if (opChar[i] == '/') {
                numArr[i + 1] = numArr[i] / numArr[i + 1];
            } else if (opChar[i] == '%') {
                numArr[i + 1] = numArr[i] % numArr[i + 1];
            }

            if (i == opChar.length - 1) {
                total = numArr[i + 1];
            }
        }
        return total;
    }

    /**
     * Delegates to ForgeScene.drawPanel with false and the colour 16768665, then resets the clip
     * to the full screen.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        ForgeScene.drawPanel(g, x, y, w, h, false, 16768665);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Makes the same call with the same arguments as drawPanel.
     */
    public static void drawFramePanel(Graphics g, int x, int y, int w, int h) {
        ForgeScene.drawPanel(g, x, y, w, h, false, 16768665);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Delegates to GlyphRenderer.drawString and passes the constant 12 as its second argument.
     */
    public static void drawText(Graphics g, String str, int x, int y, int anchor) {
        GlyphRenderer.drawString(g, 12, str, x, y, anchor);
    }

    /**
     * The colours are set before drawing and are not restored afterwards.
     */
    public static void drawTextWithColor(Graphics g, String str, int x, int y, int anchor, int colour, int outlineColour) {
        GlyphRenderer.setColor(colour, outlineColour);
        GlyphRenderer.drawString(g, 12, str, x, y, anchor);
    }

    /**
     * Changes the colours that later GlyphRenderer.drawString calls use.
     */
    public static void setTextColor(int colour, int outlineColour) {
        GlyphRenderer.setColor(colour, outlineColour);
    }

    // Draws a region of img with a transform code mapped to DirectGraphics rotate/flip flags
    public static final void drawImageAligned(Graphics g, Image img, int srcX, int srcY, int width, int height, int rotation, int x, int y, int anchor) {
        // Only codes 5, 3, 6, 2 and 1 map to a transform. Every other code draws the region
        // untransformed.
        int rotateFlags = 0;
        if (rotation == 5) {
            rotateFlags = DirectGraphics.ROTATE_270;
        } else if (rotation == 3) {
            rotateFlags = DirectGraphics.ROTATE_180;
        } else if (rotation == 6) {
            rotateFlags = DirectGraphics.ROTATE_90;
        } else if (rotation == 2) {
            rotateFlags = DirectGraphics.FLIP_HORIZONTAL;
        } else if (rotation == 1) {
            rotateFlags = DirectGraphics.FLIP_VERTICAL;
        }

        // Anchor 0 is treated as 20 (TOP|LEFT). Only the nine anchors 3, 6, 10, 17, 20, 24, 33, 36
        // and 40 get a clip and offset set here.
        if (anchor == 0) {
            anchor = 20;
        }
        // Without a quarter turn the clip keeps the region's width by height. For example, anchor
        // 17 (TOP|HCENTER) clips from x - width/2.
        if (rotateFlags == 0 || rotateFlags == DirectGraphics.FLIP_HORIZONTAL || rotateFlags == DirectGraphics.FLIP_VERTICAL || rotateFlags == DirectGraphics.ROTATE_180) {
            switch (anchor) {
                case 3:
                    g.setClip(x - (width >> 1), y - (height >> 1), width, height);
                    break;
                case 6:
                    g.setClip(x, y - (height >> 1), width, height);
                    break;
                case 10:
                    g.setClip(x - width, y - (height >> 1), width, height);
                    break;
                case 17:
                    g.setClip(x - (width >> 1), y, width, height);
                    break;
                case 20:
                    g.setClip(x, y, width, height);
                    break;
                case 24:
                    g.setClip(x - width, y, width, height);
                    break;
                case 33:
                    g.setClip(x - (width >> 1), y - height, width, height);
                    break;
                case 36:
                    g.setClip(x, y - height, width, height);
                    break;
                case 40:
                    g.setClip(x - width, y - height, width, height);
                    break;
            }
        } else {
            // A quarter turn swaps the region's sides on screen, so the clip is height wide and
            // width tall, placed by the same anchor rules.
            switch (anchor) {
                case 3:
                    g.setClip(x - (height >> 1), y - (width >> 1), height, width);
                    break;
                case 6:
                    g.setClip(x, y - (width >> 1), height, width);
                    break;
                case 10:
                    g.setClip(x - height, y - (width >> 1), height, width);
                    break;
                case 17:
                    g.setClip(x - (height >> 1), y, height, width);
                    break;
                case 20:
                    g.setClip(x, y, height, width);
                    break;
                case 24:
                    g.setClip(x - height, y, height, width);
                    break;
                case 33:
                    g.setClip(x - (height >> 1), y - width, height, width);
                    break;
                case 36:
                    g.setClip(x, y - width, height, width);
                    break;
                case 40:
                    g.setClip(x - height, y - width, height, width);
                    break;
            }
        }

        // Fetched for the Graphics passed in this call, so the cached field never refers to an
        // earlier target.
        directGraphics = DirectUtils.getDirectGraphics(g);
        int drawX = 0;
        int drawY = 0;
        switch (rotateFlags) {
            // drawX and drawY give where the wanted region sits relative to the anchor point of
            // the whole image. Drawing the whole image at x - drawX, y - drawY moves the region
            // into the clip.
            case 0:
                switch (anchor) {
                    case 3:
                        drawX = srcX + (width - img.getWidth() >> 1);
                        drawY = srcY - (img.getHeight() - height >> 1);
                        break;
                    case 6:
                        drawX = srcX;
                        drawY = srcY - (img.getHeight() - height >> 1);
                        break;
                    case 10:
                        drawX = srcX + width - img.getWidth();
                        drawY = srcY - (img.getHeight() - height >> 1);
                        break;
                    case 17:
                        // For HCENTER, the image's centre sits at x - srcX - (width - imgW)/2,
                        // which puts its left edge at x - srcX - width/2. Column srcX then lands
                        // on the clip's left edge.
                        drawX = srcX + (width - img.getWidth() >> 1);
                        drawY = srcY;
                        break;
                    // For TOP|LEFT, the image is drawn at (x - srcX, y - srcY). With srcX = 16,
                    // width 8 and x = 100, the image starts at 84 and the clip 100..108 shows
                    // columns 16 to 23.
                    case 20:
                        drawX = srcX;
                        drawY = srcY;
                        break;
                    case 24:
                        drawX = srcX + width - img.getWidth();
                        drawY = srcY;
                        break;
                    case 33:
                        drawX = srcX + (width - img.getWidth() >> 1);
                        drawY = srcY - (img.getHeight() - height);
                        break;
                    case 36:
                        drawX = srcX;
                        drawY = srcY - (img.getHeight() - height);
                        break;
                    case 40:
                        drawX = srcX + width - img.getWidth();
                        drawY = srcY - (img.getHeight() - height);
                        break;
                }
                // The untransformed case uses plain Graphics.drawImage. All transformed cases go
                // through DirectGraphics with rotateFlags.
                g.drawImage(img, x - drawX, y - drawY, anchor);
                break;
            // After a quarter turn, source rows become screen columns, so srcY drives drawX.
            // Source columns become rows counted from the far edge, which is why TOP|LEFT uses
            // imgW - srcX - width for drawY.
            case DirectGraphics.ROTATE_90:
                switch (anchor) {
                    case 3:
                        drawX = srcY + (height - img.getHeight() >> 1);
                        drawY = (img.getWidth() - width >> 1) - srcX;
                        break;
                    case 6:
                        drawX = srcY;
                        drawY = (img.getWidth() - width >> 1) - srcX;
                        break;
                    case 10:
                        drawX = srcY + height - img.getHeight();
                        drawY = (img.getWidth() - width >> 1) - srcX;
                        break;
                    case 17:
                        drawX = srcY + (height - img.getHeight() >> 1);
                        drawY = img.getWidth() - srcX - width;
                        break;
                    case 20:
                        drawX = srcY;
                        drawY = img.getWidth() - srcX - width;
                        break;
                    case 24:
                        drawX = srcY + height - img.getHeight();
                        drawY = img.getWidth() - srcX - width;
                        break;
                    case 33:
                        drawX = srcY + (height - img.getHeight() >> 1);
                        drawY = -srcX;
                        break;
                    case 36:
                        drawX = srcY;
                        drawY = -srcX;
                        break;
                    case 40:
                        drawX = srcY + height - img.getHeight();
                        drawY = -srcX;
                        break;
                }
                directGraphics.drawImage(img, x - drawX, y - drawY, anchor, rotateFlags);
                break;
            // A half turn counts the region from the opposite edges on both axes. For TOP|LEFT the
            // offsets are imgW - srcX - width and imgH - srcY - height.
            case DirectGraphics.ROTATE_180:
                switch (anchor) {
                    case 3:
                        drawX = (img.getWidth() - width >> 1) - srcX;
                        drawY = (img.getHeight() - height >> 1) - srcY;
                        break;
                    case 6:
                        drawX = img.getWidth() - srcX - width;
                        drawY = (img.getHeight() - height >> 1) - srcY;
                        break;
                    case 10:
                        drawX = -srcX;
                        drawY = (img.getHeight() - height >> 1) - srcY;
                        break;
                    case 17:
                        drawX = (img.getWidth() - width >> 1) - srcX;
                        drawY = img.getHeight() - srcY - height;
                        break;
                    case 20:
                        drawX = img.getWidth() - srcX - width;
                        drawY = img.getHeight() - srcY - height;
                        break;
                    case 24:
                        drawX = -srcX;
                        drawY = img.getHeight() - srcY - height;
                        break;
                    case 33:
                        drawX = (img.getWidth() - width >> 1) - srcX;
                        drawY = -srcY;
                        break;
                    case 36:
                        drawX = img.getWidth() - srcX - width;
                        drawY = -srcY;
                        break;
                    case 40:
                        drawX = -srcX;
                        drawY = -srcY;
                        break;
                }
                directGraphics.drawImage(img, x - drawX, y - drawY, anchor, rotateFlags);
                break;
            // The other quarter turn counts rows from the far edge instead. srcY becomes imgH -
            // srcY - height on x, and srcX is used directly on y.
            case DirectGraphics.ROTATE_270:
                switch (anchor) {
                    case 3:
                        drawX = (img.getHeight() - height >> 1) - srcY;
                        drawY = srcX + (width - img.getWidth() >> 1);
                        break;
                    case 6:
                        drawX = img.getHeight() - srcY - height;
                        drawY = srcX + (width - img.getWidth() >> 1);
                        break;
                    case 10:
                        drawX = -srcY;
                        drawY = srcX + (width - img.getWidth() >> 1);
                        break;
                    case 17:
                        drawX = (img.getHeight() - height >> 1) - srcY;
                        drawY = srcX;
                        break;
                    case 20:
                        drawX = img.getHeight() - srcY - height;
                        drawY = srcX;
                        break;
                    case 24:
                        drawX = -srcY;
                        drawY = srcX;
                        break;
                    case 33:
                        drawX = (img.getHeight() - height >> 1) - srcY;
                        drawY = srcX + width - img.getWidth();
                        break;
                    case 36:
                        drawX = img.getHeight() - srcY - height;
                        drawY = srcX + width - img.getWidth();
                        break;
                    case 40:
                        drawX = -srcY;
                        drawY = srcX + width - img.getWidth();
                        break;
                }
                directGraphics.drawImage(img, x - drawX, y - drawY, anchor, rotateFlags);
                break;
            // A horizontal flip mirrors only x, so the region starts imgW - srcX - width from the
            // left. y works as in the untransformed case.
            case DirectGraphics.FLIP_HORIZONTAL:
                switch (anchor) {
                    case 3:
                        drawX = (img.getWidth() - width >> 1) - srcX;
                        drawY = srcY - (img.getHeight() - height >> 1);
                        break;
                    case 6:
                        drawX = img.getWidth() - srcX - width;
                        drawY = srcY - (img.getHeight() - height >> 1);
                        break;
                    case 10:
                        drawX = -srcX;
                        drawY = srcY - (img.getHeight() - height >> 1);
                        break;
                    case 17:
                        drawX = (img.getWidth() - width >> 1) - srcX;
                        drawY = srcY;
                        break;
                    case 20:
                        drawX = img.getWidth() - srcX - width;
                        drawY = srcY;
                        break;
                    case 24:
                        drawX = -srcX;
                        drawY = srcY;
                        break;
                    case 33:
                        drawX = (img.getWidth() - width >> 1) - srcX;
                        drawY = srcY + height - img.getHeight();
                        break;
                    case 36:
                        drawX = img.getWidth() - srcX - width;
                        drawY = srcY + height - img.getHeight();
                        break;
                    case 40:
                        drawX = -srcX;
                        drawY = srcY + height - img.getHeight();
                        break;
                }
                directGraphics.drawImage(img, x - drawX, y - drawY, anchor, rotateFlags);
                break;
            case DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90:
                switch (anchor) {
                    case 3:
                        drawX = (img.getHeight() - height >> 1) - srcY;
                        drawY = (img.getWidth() - width >> 1) - srcX;
                        break;
                    case 6:
                        drawX = img.getHeight() - srcY - height;
                        drawY = (img.getWidth() - width >> 1) - srcX;
                        break;
                    case 10:
                        drawX = -srcY;
                        drawY = (img.getWidth() - width >> 1) - srcX;
                        break;
                    case 17:
                        drawX = (img.getHeight() - height >> 1) - srcY;
                        drawY = img.getWidth() - srcX - width;
                        break;
                    case 20:
                        drawX = img.getHeight() - srcY - height;
                        drawY = img.getWidth() - srcX - width;
                        break;
                    case 24:
                        drawX = -srcY;
                        drawY = img.getWidth() - srcX - width;
                        break;
                    case 33:
                        drawX = (img.getHeight() - height >> 1) - srcY;
                        drawY = -srcX;
                        break;
                    case 36:
                        drawX = img.getHeight() - srcY - height;
                        drawY = -srcX;
                        break;
                    case 40:
                        drawX = -srcY;
                        drawY = -srcX;
                        break;
                }
                directGraphics.drawImage(img, x - drawX, y - drawY, anchor, rotateFlags);
                break;
            // A vertical flip mirrors only y, so the region starts imgH - srcY - height from the
            // top. x works as in the untransformed case.
            case DirectGraphics.FLIP_VERTICAL:
                switch (anchor) {
                    case 3:
                        drawX = srcX - (img.getWidth() - width >> 1);
                        drawY = (img.getHeight() - height >> 1) - srcY;
                        break;
                    case 6:
                        drawX = srcX;
                        drawY = (img.getHeight() - height >> 1) - srcY;
                        break;
                    case 10:
                        drawX = srcX + width - img.getWidth();
                        drawY = (img.getHeight() - height >> 1) - srcY;
                        break;
                    case 17:
                        drawX = srcX - (img.getWidth() - width >> 1);
                        drawY = img.getHeight() - srcY - height;
                        break;
                    case 20:
                        drawX = srcX;
                        drawY = img.getHeight() - srcY - height;
                        break;
                    case 24:
                        drawX = srcX + width - img.getWidth();
                        drawY = img.getHeight() - srcY - height;
                        break;
                    case 33:
                        drawX = srcX - (img.getWidth() - width >> 1);
                        drawY = -srcY;
                        break;
                    case 36:
                        drawX = srcX;
                        drawY = -srcY;
                        break;
                    case 40:
                        drawX = srcX + width - img.getWidth();
                        drawY = -srcY;
                        break;
                }
                directGraphics.drawImage(img, x - drawX, y - drawY, anchor, rotateFlags);
                break;
            case DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_90:
                switch (anchor) {
                    case 3:
                        drawX = srcY + (height - img.getHeight() >> 1);
                        drawY = srcX + (width - img.getWidth() >> 1);
                        break;
                    case 6:
                        drawX = srcY;
                        drawY = srcX + (width - img.getWidth() >> 1);
                        break;
                    case 10:
                        drawX = srcY + height - img.getHeight();
                        drawY = srcX + (width - img.getWidth() >> 1);
                        break;
                    case 17:
                        drawX = srcY + (height - img.getHeight() >> 1);
                        drawY = srcX;
                        break;
                    case 20:
                        drawX = srcY;
                        drawY = srcX;
                        break;
                    case 24:
                        drawX = srcY + height - img.getHeight();
                        drawY = srcX;
                        break;
                    case 33:
                        drawX = srcY + (height - img.getHeight() >> 1);
                        drawY = srcX + width - img.getWidth();
                        break;
                    case 36:
                        drawX = srcY;
                        drawY = srcX + width - img.getWidth();
                        break;
                    case 40:
                        drawX = srcY + height - img.getHeight();
                        drawY = srcX + width - img.getWidth();
                        break;
                }
                directGraphics.drawImage(img, x - drawX, y - drawY, anchor, rotateFlags);
                break;
        }

        // The full-screen clip is restored, replacing both the region clip and any clip the caller
        // had set.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // Splits text into lines; "@N^" and "&...^" are inline markup tokens kept whole
    public static String[] wrapText(String str, int maxWidth, int lineSpacing) {
        // Line width is rounded down to whole 12-pixel cells. For example, maxWidth 100 gives 8
        // cells and 96 pixels. A maxWidth below 12 makes charsPerLine 0, the division below
        // throws, and an empty array is returned.
        int charsPerLine = maxWidth / 12;
        int maxLineWidth = charsPerLine * 12;
        String currentLine = "";
        int currentWidth = 0;
        int lineCount = 0;
        String[] lines = null;
        try {
            lineCount = 0;
            // Room for one line per charsPerLine characters plus 50 spare. The result is trimmed
            // to lineCount at the end.
            lines = new String[str.length() / charsPerLine + 50];
            int idx = 0;
            while (idx < str.length()) {
                char currentChar = str.charAt(idx);
                int charWidth = defaultFont.charWidth(currentChar);
                // A newline ends a non-empty line. Back-to-back newlines do not produce empty
                // lines, because the width is already 0.
                if (currentChar == '\n') {
                    if (currentWidth != 0) {
                        lines[lineCount] = currentLine;
                        lineCount++;
                        currentLine = "";
                    }
                    currentWidth = 0;
                    idx++;
                } else if (currentChar == '@') {
                    String numStr = "";
                    int nextIdx = idx;
                    for (int i = idx + 1; i < idx + 1 + 10; i++) {
                        char numChar = str.charAt(i);
                        if (numChar == '^') {
                            nextIdx = i + 1;
                            break;
                        }
                        numStr = numStr + numChar;
                    }
                    int numWidth = 0;
                    switch (Integer.parseInt(numStr)) {
                        case 4:
                            numWidth = 19;
                            break;
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            numWidth = 15;
                            break;
                    }
                    numStr = "@" + numStr;
                    numStr += '^';
                    // A token that does not fit flushes the current line without consuming the
                    // token.
                    if (currentWidth + numWidth <= maxLineWidth) {
                        currentLine = currentLine + numStr;
                        idx = nextIdx;
                        currentWidth += numWidth;
                    } else {
                        // Token goes onto the next line; it is read again from the same position
                        currentWidth = 0;
                        lines[lineCount] = currentLine;
                        lineCount++;
                        currentLine = "";
                    }
                } else if (currentChar == '&') {
                    String charStr = "&";
                    for (int i = idx + 1; i < idx + 1 + 10; i++) {
                        char c = str.charAt(i);
                        charStr = charStr + c;
                        if (c == '^') {
                            idx = i + 1;
                            break;
                        }
                    }
                    char finalChar = str.charAt(idx);
                    int finalWidth = defaultFont.charWidth(finalChar);
                    charStr = charStr + finalChar;
                    // An overflowing "&" token starts the next line, and its width becomes that
                    // line's running width.
                    if (currentWidth + finalWidth <= maxLineWidth) {
                        currentLine = currentLine + charStr;
                        currentWidth += finalWidth;
                        idx++;
                    } else {
                        lines[lineCount] = currentLine;
                        lineCount++;
                        currentWidth = finalWidth;
                        currentLine = charStr;
                        idx++;
                    }
                } else {
                    // Digits, ASCII letters, space and the listed ASCII punctuation use the font's
                    // width. All others count as a full 12-pixel cell, except U+3000, U+201C and
                    // U+201D, which also use the font width.
                    boolean isNarrowChar = (currentChar >= '0' && currentChar <= '9')
                            || (currentChar >= 'a' && currentChar <= 'z')
                            || (currentChar >= 'A' && currentChar <= 'Z')
                            || currentChar == ',' || currentChar == '!' || currentChar == ':'
                            || currentChar == '.' || currentChar == '/' || currentChar == '?'
                            || currentChar == ';' || currentChar == '~' || currentChar == '('
                            || currentChar == ')' || currentChar == '[' || currentChar == ']'
                            || currentChar == '<' || currentChar == '>' || currentChar == ' '
                            || currentChar == '-' || currentChar == '@' || currentChar == '"'
                            || currentChar == '_';
                    if (!isNarrowChar && currentChar != '\u3000' && currentChar != '\u201C' && currentChar != '\u201D') {
                        charWidth = 12;
                    }
                    // A character that fits is appended, and the index advances.
                    if (currentWidth + charWidth <= maxLineWidth) {
                        currentLine = currentLine + currentChar;
                        currentWidth += charWidth;
                        idx++;
                    } else {
                        currentWidth = 0;
                        // If the character is followed by '^', it stays on the current line and
                        // the '^' is skipped, not copied.
                        if (idx + 1 < str.length() && str.charAt(idx + 1) == '^') {
                            currentLine = currentLine + currentChar;
                            idx += 2;
                        } else {
                            // Full-width punctuation that does not fit is kept at the end of the
                            // current line, so it never starts a new line. That line may then
                            // exceed maxLineWidth by one character.
                            boolean isPunct = (currentChar == '\uFF0C' || currentChar == '\uFF01'
                                    || currentChar == '\u3002' || currentChar == '\u2026'
                                    || currentChar == '\uFF5E' || currentChar == '\uFF0F'
                                    || currentChar == '\u300A' || currentChar == '\u300B'
                                    || currentChar == '\uFF1F' || currentChar == '\u3001'
                                    || currentChar == '\uFF1B' || currentChar == '\uFF1A'
                                    || currentChar == '\uFF08' || currentChar == '\uFF09'
                                    || currentChar == '\uFF3B' || currentChar == '\uFF3D'
                                    || currentChar == '\u3000' || currentChar == '\u201C'
                                    || currentChar == '\u201D');
                            if (isPunct) {
                                currentLine = currentLine + currentChar;
                                idx++;
                            }
                        }
                        // Any other overflowing character is not consumed and is read again as the
                        // first character of the next line.
                        lines[lineCount] = currentLine;
                        lineCount++;
                        currentLine = "";
                    }
                }
            }
            // Text that does not end with a newline still emits its last partial line.
            if (!currentLine.equals("")) {
                lines[lineCount] = currentLine;
                lineCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] result = new String[lineCount];
        for (int i = 0; i < lineCount; i++) {
            result[i] = lines[i];
        }
        return result;
    }

    static {
        // Allocated with 255 entries and filled nowhere in this class.
        expTable = new int[255];
        defaultFont = Font.getDefaultFont();
        // Some fonts report 0 for charWidth, and 12 matches the cell width used by getCharWidth
        // and wrapText.
        defaultCharWidth = (defaultFont.charWidth('E') == 0) ? 12 : defaultFont.charWidth('E');
        // Default screen size used for clip resets and centering until something assigns new
        // values.
        screenWidth = 240;
        screenHeight = 320;
        // Rows are pieces 0 to 7: four corners (top-left, top-right, bottom-right, bottom-left),
        // then the top, bottom, left and right edges. Each is an 8 by 8 cell at its x position in
        // borderImg, with no offsets.
        frameBorderData = new byte[]{
                0, 0, 8, 8, 0, 0,
                16, 0, 8, 8, 0, 0,
                24, 0, 8, 8, 0, 0,
                8, 0, 8, 8, 0, 0,
                48, 0, 8, 8, 0, 0,
                56, 0, 8, 8, 0, 0,
                40, 0, 8, 8, 0, 0,
                32, 0, 8, 8, 0, 0
        };
        random = new Random();
        // All three slots start with the same text until loadDateSlots or saveDateSlot replaces
        // them.
        dateStrings = new String[]{"\u65e0\u5b58\u6863", "\u65e0\u5b58\u6863", "\u65e0\u5b58\u6863"};
        // Nine entries, one per place from 10^8 down to 1, as drawScoreDigits expects.
        digitBuffer = new int[9];
        // Parentheses are included so the first pass of evaluateExpression keeps them for
        // grouping.
        operators = "+-*/%()";
        directGraphics = null;
    }
}
