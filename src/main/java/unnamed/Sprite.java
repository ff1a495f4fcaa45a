package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for drawn objects. layer and depth belong to each instance, while the screen size is shared
 * by all subclasses.
 */
public abstract class Sprite {

	public abstract void paint(Graphics g);

	public abstract void update();

	public abstract void reset();

	public static int screenWidth;
	public static int screenHeight;
	public byte layer;
	public int depth;

}
