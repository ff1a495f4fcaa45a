/*
 * Builds a help or about page. It loads an icon whose height shrinks the text area, reads both
 * texts from a bundled data file, and passes the chosen one to a HelpScroller.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class HelpScreen
{
    private Image icon;
    private boolean showAbout;
    public boolean finished;
    private int iconHeight;
    public HelpScroller scroller;
    private String aboutText;
    private String helpText;

    public HelpScreen(boolean about)
    {
        this.scroller = new HelpScroller(this);
        this.showAbout = about;
        this.finished = false;

        try
        {
            this.icon = Image.createImage("/c.png");
            this.iconHeight = this.icon.getHeight();
            this.icon.getWidth();
        }
        catch (Exception e)
        {
            // Without the icon, a 20-pixel height is used.
            this.iconHeight = 20;
        }

        try
        {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/engine/systemdata/helpabout.bin"));
            // The file holds two UTF strings, about first and then help; any text not read stays
            // null.
            this.aboutText = stream.readUTF();
            this.helpText = stream.readUTF();
            stream.close();
        }
        catch (Exception e)
        {
            ;
        }

        if (this.showAbout)
        {
            // The text area starts at (10, 55), and its height leaves 40 pixels plus the icon
            // height.
            this.scroller.setText(this.aboutText, 10, 55, GraphicsUtil.screenWidth - 10, GraphicsUtil.screenHeight - 40 - this.iconHeight, 1, 16763994, 6, true);
        }
        else
        {
            this.scroller.setText(this.helpText, 10, 55, GraphicsUtil.screenWidth - 10, GraphicsUtil.screenHeight - 40 - this.iconHeight, 1, 16763994, 6, true);
        }
    }
}
