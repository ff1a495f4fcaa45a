/*
 * Runs an on-screen message window with several layouts chosen by mode. init stores the message
 * and sets size and position for that mode; for mode 9 it also parses comma-separated option
 * labels and integer values. paint redraws the current screen, can black it out, and draws the
 * window on top; drawText renders one page of rich text from startIndex and records where it
 * stopped in endIndex. update responds to the confirm keys or to the finished flag: it turns the
 * page, or hides the window and in mode 9 writes the chosen value to Engine.variables. The images,
 * emotion animation, option count and selection are static, so all instances share them.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Assets extends SpriteBase
{
    /**
     * Multiplier for both paddingY and lineHeight in the fixed-height box: with 5 and 18 the
     * height is 5*3 + 18*3 = 69.
     */
    private byte paddingScale;
    private int lineHeight;
    private byte paddingX;
    private byte paddingY;
    /**
     * Message characters. startIndex is the first character of the page on show, and endIndex is
     * the index drawRichText returned, i.e. the character after the last one it fitted.
     */
    private char[] text;
    public boolean showBackground;
    private int startIndex;
    private int endIndex;
    /**
     * Layout selector set by init and checked by paint, drawText and update.
     */
    private byte mode;
    /**
     * Colour the next page starts in; update copies TextRenderer.currentColor here so a colour
     * change carries across a page break.
     */
    private int textColor;
    private int textLength;
    private int scrollCount;
    /**
     * Background style on the default paint path: 0 draws GraphicsUtil.drawFramePanel, 1 draws
     * TextRenderer.drawFrame, any other value draws no background.
     */
    private byte clipType;
    public static Image iconImage;
    public static Animation animation;
    /**
     * Lets update act without a key press. It is set when the mode 5 animation ends or the mode 2
     * text has scrolled out, and cleared when the window closes.
     */
    private boolean finished;
    public static Image transparentImage;
    public static Image panelImage;
    /**
     * When true, paint fills the whole screen black over the current screen before drawing the
     * window.
     */
    public static boolean clearScreen;
    /**
     * Option count and highlighted row for mode 9; they are static, so a mode 9 init on any
     * instance resets them for all.
     */
    private static byte itemCount;
    private static byte selectedIndex;
    /**
     * Option texts, each paired with the integer at the same index in itemValues.
     */
    private String[] itemLabels;
    private int[] itemValues;
    /**
     * Index into Engine.variables that receives the chosen value when a mode 9 window closes.
     */
    public int slotIndex;
    /**
     * Pixels the mode 2 text moves up on each drawText call while scrolling.
     */
    private short scrollStep;
    /**
     * Top edge of the mode 2 clip band; the band height is the screen height minus twice this
     * value, e.g. 320 - 100 = 220.
     */
    private short scrollLimit;

    public Assets()
    {
        this.paddingScale = 3;
        this.lineHeight = 0;
        this.paddingX = 5;
        this.paddingY = 5;
        this.showBackground = true;
        this.textColor = TextRenderer.palette[0];
        this.scrollCount = 0;
        this.itemValues = new int[5];
        this.scrollStep = 2;
        this.scrollLimit = 50;

        try
        {
            // A failed load prints the stack trace and leaves the previous shared images in place.
            transparentImage = Image.createImage("/engine/systemimg/touming.png");
            panelImage = Image.createImage("/engine/systemimg/toumingbj.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Sets the shared iconImage, reusing the cached copy when one exists.
        loadImage("/engine/systemimg/", "item_icon.png");
        animation = Animation.load("biaoqing.ani", (byte)1);
        
        if (iconImage != null)
        {
            this.lineHeight = iconImage.getHeight() > 18 ? iconImage.getHeight() : 18;
        }
        else
        {
            this.lineHeight = 18;
        }

        this.lineHeight = 18;
        this.paddingX = 5;
        this.paddingY = 5;
        super.width = GraphicsUtil.screenWidth - 6;
        // Full screen width less 6, and the three-line height from paddingScale.
        super.height = this.paddingY * this.paddingScale + this.lineHeight * this.paddingScale;
    }

    /**
     * Sets the shared iconImage and caches it in GameMap.tileCache keyed by file name alone,
     * so two paths with the same file name share one image. If loading fails, the previous
     * iconImage stays.
     */
    public static void loadImage(String path, String fileName)
    {
        try
        {
            if (GameMap.tileCache.get(fileName) == null)
            {
                iconImage = Image.createImage(path + fileName);
                GameMap.tileCache.put(fileName, iconImage);
            }
            else
            {
                iconImage = (Image)GameMap.tileCache.get(fileName);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to SpriteBase.applyState for this window.
     */
    public final void setState(byte state)
    {
        SpriteBase.applyState(this, state);
    }

    public final void setClipType(byte value, byte type)
    {
        this.clipType = type;
    }

    /**
     * Resets the page window so drawing starts at the first character, then lays out the window
     * for the given mode. labels and values are read only in mode 9, and actorId only in modes 4
     * and 5.
     */
    public final void init(String message, byte mode, byte flag, int actorId, byte emotion, String labels, String values)
    {
        this.text = message.toCharArray();
        this.textLength = this.text.length;
        this.startIndex = 0;
        this.endIndex = 0;
        this.textColor = TextRenderer.palette[0];
        this.mode = mode;
        Actor actor;
        int[] size;

        switch (this.mode)
        {
            case 0:
            case 3:
            case 7:
                super.width = GraphicsUtil.screenWidth - 6;
                super.height = this.paddingY * this.paddingScale + this.lineHeight * this.paddingScale;
                SpriteBase.applyState(this, (byte)7);
                break;

            case 1:
            case 2:
                // Wraps the text at the screen width less 60 and sizes the box to the measured
                // text plus padding on each side.
                size = TextRenderer.measureText(this.text, GraphicsUtil.screenWidth - 60, this.lineHeight);
                super.width = size[0] + (this.paddingX << 1);
                super.height = size[1] + (this.paddingY << 1);
                SpriteBase.applyState(this, (byte)4);
                break;

            case 4:
                // With no actor of that id, the previous bounds are kept.
                if ((actor = SpriteLayer.findById(actorId)) != null)
                {
                    super.width = 72;
                    // A shorter box than the standard one: with the defaults it is 69 - 18 = 51
                    // pixels tall.
                    super.height = this.paddingY * this.paddingScale + this.lineHeight * this.paddingScale - 18;
                    super.x = actor.getScreenX();
                    // Places the box so its bottom edge meets the top of the actor's shape.
                    super.y = actor.getScreenY() - actor.shape.getHeight() - super.height;
                }
                break;

            case 5:
                if ((actor = SpriteLayer.findById(actorId)) != null)
                {
                    // Zero size, because only the emotion animation is drawn, at the top of the
                    // actor's shape.
                    super.width = 0;
                    super.height = 0;
                    super.x = actor.getScreenX();
                    super.y = actor.getScreenY() - actor.shape.getHeight();
                    animation.play(emotion, 0);
                }
                break;

            case 6:
                // Keeps whatever bounds were set before, for example through setBounds.
                break;

            case 9:
                // Split the comma-separated option labels and their values
                super.width = 0;
                super.height = 0;
                // Each comma adds one option, and one more is added for the final segment, so
                // "A,B,C" gives 3.
                itemCount = 0;
                selectedIndex = 0;
                char[] labelChars = labels.toCharArray();
                int length = labelChars.length;
                int start = 0;
                int pos;

                for (pos = 0; pos < length; ++pos)
                {
                    if (labelChars[pos] == 44)
                    {
                        ++itemCount;
                    }
                }

                ++itemCount;
                this.itemLabels = new String[itemCount];
                this.itemValues = new int[itemCount];
                int labelIndex = 0;

                for (int labelPos = 0; labelPos < length; ++labelPos)
                {
                    if (labelChars[labelPos] == 44)
                    {
                        // For "Yes,No", the comma at 3 gives substring(0, 3) = "Yes". start then
                        // holds that comma's index, so each later segment begins one character
                        // after it.
                        if (start == 0)
                        {
                            this.itemLabels[labelIndex] = labels.substring(start, labelPos);
                        }
                        else
                        {
                            this.itemLabels[labelIndex] = labels.substring(start + 1, labelPos);
                        }

                        start = labelPos;
                        ++labelIndex;
                    }
                }

                // The last segment runs from the last comma to the end, or is the whole string
                // when there is no comma.
                this.itemLabels[labelIndex] = labels.substring(labelIndex == 0 ? 0 : start + 1, length);
                int valueIndex = 0;
                // Values are split the same way and parsed with Integer.parseInt, so a non-numeric
                // entry throws NumberFormatException. itemValues is sized by the label count, so
                // values may list no more entries than labels; options without a value keep 0.
                char[] valueChars = values.toCharArray();
                length = valueChars.length;
                start = 0;

                for (pos = 0; pos < length; ++pos)
                {
                    if (valueChars[pos] == 44)
                    {
                        if (start == 0)
                        {
                            this.itemValues[valueIndex] = Integer.parseInt(values.substring(start, pos));
                        }
                        else
                        {
                            this.itemValues[valueIndex] = Integer.parseInt(values.substring(start + 1, pos));
                        }

                        start = pos;
                        ++valueIndex;
                    }
                }

                this.itemValues[valueIndex] = Integer.parseInt(values.substring(valueIndex == 0 ? 0 : start + 1, length));
        }
    }

    /**
     * Replaces the position and size that init set.
     */
    public final void setBounds(int x, int y, int width, int height)
    {
        super.x = x;
        super.y = y;
        super.width = width;
        super.height = height;
    }

    /**
     * Returns true once the window closes; without a confirm key press or the finished flag,
     * nothing changes. If the text is used up, the window hides. Otherwise the next page starts
     * where the last one stopped: a page showing characters 0 to 59 leaves endIndex 60, which
     * becomes startIndex.
     */
    public final boolean update()
    {
        if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !this.finished)
        {
            return false;
        }
        else
        {
            // In mode 2, drawText sets textLength to -1 when the scroll ends, so this test passes
            // and the window closes.
            if (this.endIndex >= this.textLength)
            {
                this.visible = false;
                this.finished = false;

                if (this.mode == 9)
                {
                    // The static selectedIndex, moved in paint, picks which value is stored.
                    Engine.variables[this.slotIndex] = this.itemValues[selectedIndex];
                    System.out.println("WindowMessage.handlerInput()========" + this.slotIndex);
                    System.out.println("WindowMessage.handlerInput(cccccc)========" + Engine.variables[this.slotIndex]);
                }

                return true;
            }
            else
            {
                this.startIndex = this.endIndex;
                this.textColor = TextRenderer.currentColor;
                return false;
            }
        }
    }

    public final void paint(Graphics graphics)
    {
        // The game view is painted first, even while the window is hidden, so the window always
        // appears over it.
        Engine.currentScreen.paint(graphics);

        if (clearScreen)
        {
            graphics.setColor(0);
            graphics.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
            graphics.fillRect(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
        }

        if (!this.visible)
        {
            return;
        }

        switch (this.mode)
        {
            // Scrolling text is drawn without a background frame.
            case 2:
                this.drawText(graphics);
                return;

            case 5:
                if (animation != null)
                {
                    animation.advance();
                    graphics.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                    animation.draw(graphics, super.x, super.y);

                    // Sets finished so update proceeds without waiting for a key press.
                    if (animation.isFinished())
                    {
                        this.finished = true;
                    }
                }
                break;

            case 9:
                // Menu input is read here, once per paint call, and the selection is clamped to
                // 0..itemCount-1.
                if (Input.justPressed(Input.UP | Input.UP_ALT))
                {
                    --selectedIndex;

                    if (selectedIndex <= 0)
                    {
                        selectedIndex = 0;
                    }
                }
                else if (Input.justPressed(Input.DOWN | Input.DOWN_ALT))
                {
                    ++selectedIndex;

                    if (selectedIndex >= itemCount - 1)
                    {
                        selectedIndex = (byte)(itemCount - 1);
                    }
                }

                graphics.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                // Rows are 20 pixels tall and the menu is centred vertically between x 60 and the
                // screen width less 60. For 3 options on a 320-pixel screen, top is (320 - 60) / 2
                // = 130 and the frame is 60 pixels tall.
                int top = (GraphicsUtil.screenHeight - this.itemLabels.length * 20) / 2;
                int frameWidth = GraphicsUtil.screenWidth - 120;
                int frameHeight = this.itemLabels.length * 20;
                TextRenderer.drawFrame(graphics, 60, top, frameWidth, frameHeight);
                byte highlightOffset = 0;

                // The first row's highlight moves down 2 pixels and the last row's up 1; the
                // labels below shift by 1 and -1 the same way.
                if (selectedIndex == 0)
                {
                    highlightOffset = 2;
                }
                else if (selectedIndex == this.itemLabels.length - 1)
                {
                    highlightOffset = -1;
                }

                graphics.setColor(14796684);
                graphics.fillRect(62, top + selectedIndex * 20 + 2 + highlightOffset, frameWidth - 4, 16);

                for (int i = 0; i < this.itemLabels.length; ++i)
                {
                    byte labelOffset = 0;

                    if (i == 0)
                    {
                        labelOffset = 1;
                    }
                    else if (i == this.itemLabels.length - 1)
                    {
                        labelOffset = -1;
                    }

                    graphics.setColor(11899985);
                    GraphicsUtil.drawTextWithColor(graphics, this.itemLabels[i], 65, top + i * 20 + 2 + labelOffset, 0, 16711680, 14329120);
                }

                // Four rectangles, each inset one pixel further, draw the border over the
                // highlight and labels.
                graphics.setColor(15, 5, 0);
                graphics.drawRect(60, top, frameWidth - 1, frameHeight - 1);
                graphics.setColor(197, 185, 161);
                graphics.drawRect(61, top + 1, frameWidth - 3, frameHeight - 3);
                graphics.setColor(9007722);
                graphics.drawRect(62, top + 2, frameWidth - 5, frameHeight - 5);
                graphics.setColor(63, 43, 16);
                graphics.drawRect(63, top + 3, frameWidth - 7, frameHeight - 7);
                break;

            default:
            	if (this.showBackground)
                {
                    // The background is clipped to the window rectangle before the frame is drawn.
                    graphics.setClip(this.x, this.y, this.width, this.height);

                    switch (this.clipType)
                    {
                        case 0:
                            GraphicsUtil.drawFramePanel(graphics, this.x, this.y, this.width, this.height);
                            break;

                        case 1:
                            TextRenderer.drawFrame(graphics, this.x, this.y, this.width, this.height);
                    }
                }

                this.drawText(graphics);
        }
    }

    /**
     * Draws the current page with TextRenderer.drawRichText inside the padded box and stores the
     * returned index in endIndex. Nothing is drawn once startIndex reaches textLength.
     */
    private void drawText(Graphics graphics)
    {
        try
        {
            graphics.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);

            if (this.mode == 2)
            {
                // Scrolling text: move up and clip to the band between the limits
                if (super.y <= this.scrollLimit)
                {
                    super.y -= this.scrollStep;
                    graphics.setClip(super.x, this.scrollLimit, super.width, GraphicsUtil.screenHeight - (this.scrollLimit << 1));
                }

                // Finishes once the bottom edge rises to 10 pixels below the limit: with limit 50
                // and height 100, that is y <= -40. Setting textLength to -1 stops further drawing
                // and lets update close the window.
                if (super.y + super.height - this.scrollLimit - 10 <= 0)
                {
                    this.finished = true;
                    this.textLength = -1;
                }
            }

            if (this.startIndex < this.textLength)
            {
                graphics.setColor(this.textColor);
                this.endIndex = TextRenderer.drawRichText(graphics, this.text, super.x + this.paddingX, super.y + this.paddingY, super.width - (this.paddingX << 1), super.height - (this.paddingY << 1), this.startIndex, this.lineHeight, this.mode);
            }
        }
        catch (Exception e)
        {
            // Any exception while drawing is shown as text at y 100 instead of propagating.
            graphics.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
            graphics.setColor(-1);
            graphics.drawString(e.toString(), 0, 100, 20);
            return;
        }
    }
}
