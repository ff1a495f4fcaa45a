/*
 * Draws text with inline markup into a box, and measures such text for sizing a box. Glyphs are
 * laid out 12 px apart, and a line wraps when the next glyph or icon would pass the box's right
 * edge. When no room is left for another row, drawRichText returns the index to resume from, so a
 * caller can page through long text. drawFrame paints the bordered panel that such text can sit
 * on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

	// Markup: $cNN switches colour, $iNN draws an icon, $sNN draws an animated sprite, $fNN is skipped, $n breaks the line
	public static final int drawRichText(Graphics g, char gameText[], int xStart, int yStart, int areaWidth, int areaHeight, int startChar, int rowHeight, int mode) {
		// Returns the index where drawing stopped when the box fills, otherwise the text length.
		// Plain characters gather into a run from segmentStart and are drawn only at a tag, a wrap
		// or the end.
		int textLen = gameText.length;
		int segmentStart = startChar;
		int segmentEnd = 0;
		int segmentWidth = 0;
		int currentX = xStart;
		int currentY = yStart;
		currentColor = g.getColor();
		// The starting colours depend on mode. Any mode other than 0, 1, 2 or 6 reuses the
		// highlight colour left by the last $c tag.
		if (mode == 2)
			GraphicsUtil.setTextColor(currentColor, 16776856);
		else if (mode == 0 || mode == 1 || mode == 6)
			GraphicsUtil.setTextColor(26110, 0);
		else
			GraphicsUtil.setTextColor(currentColor, highlightColor);
		for (int i = startChar; i < textLen; i++) {
			char c = gameText[i];
			segmentEnd = i;
			// 36 is '$'. The character after it is read without a bounds check, so a '$' at the
			// very end of the text throws.
			if (c == 36) {
				char tagType;
				if ((tagType = gameText[i + 1]) == 'c') {
					if (segmentEnd - segmentStart > 0) {
						for (int charPos = segmentStart; charPos < segmentEnd; charPos++) {
							GlyphRenderer.drawGlyph(g, FontManager.font, FontManager.glyphIndex(gameText[charPos]), currentX + (charPos - segmentStart) * 12, currentY);
						}
						currentX += segmentWidth;
						segmentWidth = 0;
					}
					if (currentX + 12 >= xStart + areaWidth) {
						currentX = xStart;
						// A wrap needs room for a full row below the current one. If there is
						// none, the tag's own index is returned so the next page starts with it.
						if (currentY + 2 * rowHeight > yStart + areaHeight)
							return i;
						currentY += rowHeight;
					}
					int colorIndex;
					// Only colour number 02 is honoured. Any other number is replaced by the
					// mode's colour, so with mode 2 the tag $c07 gives palette[0].
					if ((colorIndex = Integer.parseInt(String.valueOf(gameText, i + 2, 2))) == 2) {
						colorIndex = 11;
						highlightColor = 9249049;
					} else if (mode == 2) {
						colorIndex = 0;
						highlightColor = 16776856;
					} else if (mode == 0 || mode == 1 || mode == 6) {
						colorIndex = 13;
						highlightColor = 133392;
					} else {
						colorIndex = 12;
						highlightColor = 859503;
					}
					GraphicsUtil.setTextColor(palette[colorIndex], highlightColor);
					currentColor = palette[colorIndex];
					// Skips the four characters of the tag so none of them are drawn.
					segmentStart = i + 4;
					i += 3;
					continue;
				}
				if (tagType == 'i' || tagType == 'f' || tagType == 's') {
					if (segmentEnd - segmentStart > 0) {
						for (int charPos = segmentStart; charPos < segmentEnd; charPos++) {
							GlyphRenderer.drawGlyph(g, FontManager.font, FontManager.glyphIndex(gameText[charPos]), currentX + (charPos - segmentStart) * 12, currentY);
						}
						currentX += segmentWidth;
						segmentWidth = 0;
					}
					// NN is the icon's column in the strip or the sprite's action. An 'f' tag
					// draws nothing and only advances past its four characters.
					int imageIndex = Integer.parseInt(String.valueOf(gameText, i + 2, 2));
					int iconFrameWidth = 16;
					if (tagType == 'i')
						iconFrameWidth = 16;
					else if (tagType == 's') {
						// The width is measured only when the action changes. setFrame(-1) makes
						// the first +1 step land on frame 0, so every frame is checked.
						if (Assets.animation != null && Assets.animation.getAction() != imageIndex) {
							Assets.animation.play(imageIndex, 0);
							maxFrameWidth = 0;
							Assets.animation.setFrame(-1);
							int frameCount = Assets.animation.getFrameCount();
							for (int j = 0; j < frameCount; j++) {
								Assets.animation.setFrame(Assets.animation.getFrame() + 1);
								int w;
								if ((w = Assets.animation.getFrameWidth()) >= maxFrameWidth)
									maxFrameWidth = w;
							}
							Assets.animation.setFrame(0);
							iconFrameWidth = maxFrameWidth;
						}
					}
					if (currentX + iconFrameWidth + 2 >= xStart + areaWidth) {
						currentX = xStart;
						if (currentY + 2 * rowHeight > yStart + areaHeight)
							return i;
						currentY += rowHeight;
					}
					if (tagType == 'i') {
						if (Assets.iconImage != null)
							GraphicsUtil.drawImageStrip(g, imageIndex * iconFrameWidth, 0, iconFrameWidth, Assets.iconImage.getHeight(), currentX + 1, currentY, Assets.iconImage);
						currentX += iconFrameWidth + 2;
					} else if (tagType == 's') {
						if (Assets.animation != null) {
							Assets.animation.advance();
							Assets.animation.draw(g, currentX + 1 + iconFrameWidth / 2 + 5, currentY + Assets.animation.getOffsetY());
						}
						currentX += iconFrameWidth + 9 + 2;
					}
					// Resets the clip to the whole screen, so any clip left from drawing the icon
					// or sprite does not cut later glyphs.
					g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
					segmentStart = i + 4;
					i += 3;
					// A picture tag that ends the text returns 100000 instead of the length.
					if (i >= textLen)
						return 100000;
					continue;
				}
				if (tagType == 'n') {
					if (segmentEnd - segmentStart > 0) {
						for (int charPos = segmentStart; charPos < segmentEnd; charPos++) {
							GlyphRenderer.drawGlyph(g, FontManager.font, FontManager.glyphIndex(gameText[charPos]), currentX + (charPos - segmentStart) * 12, currentY);
						}
					}
					segmentWidth = 0;
					// Returning i + 2 resumes just after the $n tag.
					if (currentY + 2 * rowHeight > yStart + areaHeight)
						return i + 2;
					currentY += rowHeight;
					currentX = xStart;
					segmentStart = i + 2;
					i++;
					continue;
				}
			}
			segmentWidth += 12;
			// With xStart 0 and areaWidth 48, four glyphs reach 48, which is not past the edge.
			// The fifth makes 60, so the first four are drawn and the fifth starts the next row.
			if (currentX + segmentWidth > xStart + areaWidth) {
				for (int glyphIdx = segmentStart; glyphIdx < segmentEnd; glyphIdx++) {
					GlyphRenderer.drawGlyph(g, FontManager.font, FontManager.glyphIndex(gameText[glyphIdx]), currentX + (glyphIdx - segmentStart) * 12, currentY);
				}
				segmentStart = i;
				// Stepping back makes the loop re-read this character as the first one of the new
				// row.
				i--;
				segmentWidth = 0;
				currentX = xStart;
				if (currentY + 2 * rowHeight > yStart + areaHeight)
					return i + 1;
				currentY += rowHeight;
			}
		}
		if (segmentStart <= segmentEnd) {
			// The last run includes segmentEnd itself, because no tag or wrap closed it.
			for (int charIdx = segmentStart; charIdx < segmentEnd + 1; charIdx++) {
				GlyphRenderer.drawGlyph(g, FontManager.font, FontManager.glyphIndex(gameText[charIdx]), currentX + (charIdx - segmentStart) * 12, currentY);
			}
			if (segmentEnd == gameText.length - 1)
				return textLen;
		}
		return gameText.length;
	}

	/**
	 * drawRect covers w + 1 pixels, hence w - 1. The three outlines inside it are each inset 1 px
	 * further and shrink by 2 px.
	 */
	public static final void drawFrame(Graphics g, int x, int y, int w, int h) {
		g.setColor(9007722);
		g.fillRect(x, y, w, h);
		g.setColor(15, 5, 0);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(197, 185, 161);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
		g.setColor(9007722);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
		g.setColor(63, 43, 16);
		g.drawRect(x + 3, y + 3, w - 7, h - 7);
	}

	/**
	 * Kept between calls, and updated only when a $s tag changes the animation's action.
	 */
	private static int maxFrameWidth;
	public static int currentColor;

	/**
	 * Returns {width, height}. For example, with areaWidth 24 and "abc", the third glyph makes 36,
	 * which wraps. The width is then 24 and the height is 2 * lineHeight.
	 */
	public static final int[] measureText(char c[], int areaWidth, int lineHeight) {
		int totalWidth = 0;
		int lineCount = 1;
		int finalSize[] = new int[2];
		int actualWidth = 0;
		boolean wrapped = false;
		int len = c.length;
		for (int i = 0; i < len; i++) {
			if (c[i] == 36) {
				if (c[i + 1] == 110) {
					lineCount++;
					i++;
					actualWidth = Math.max(actualWidth, totalWidth);
					totalWidth = 0;
				} else if (c[i + 1] == 99)
					i += 3;
				else if (c[i + 1] == 105)
					;
				else if (c[i + 1] == 116) {
					// $tNN reserves NN glyph widths, so $t03 adds 36.
					totalWidth += Integer.parseInt(String.valueOf(c, i + 2, 2)) * 12;
					i += 3;
				}
			} else {
				totalWidth += 12;
				// areaWidth must be at least 12. Otherwise every glyph wraps and is re-read, and
				// the loop never ends.
				if (totalWidth > areaWidth) {
					lineCount++;
					i--;
					totalWidth = 0;
					wrapped = true;
				}
			}
		}

		finalSize[1] = lineHeight * lineCount;
		System.out.println((new StringBuffer("size[1]:")).append(finalSize[1]).toString());
		// Any wrap makes the width the full areaWidth. Otherwise the width is the widest line,
		// counting the last one.
		if (wrapped)
			finalSize[0] = areaWidth;
		else if (actualWidth == 0)
			finalSize[0] = totalWidth;
		else
			finalSize[0] = Math.max(actualWidth, totalWidth);
		return finalSize;
	}


	/**
	 * Kept between calls, and read by drawRichText's default mode.
	 */
	private static int highlightColor = 16776856;
	/**
	 * The $c tag uses only indexes 0, 11, 12 and 13.
	 */
	public static final int palette[] = {
			65535, 0xffffff, 0xf4210b, 65280, 255, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 
			0, 0xff0000, 426243, 26110
	};

}
