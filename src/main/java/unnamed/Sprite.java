package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for drawn objects. layer and layerId belong to each instance, while the camera offset is shared
 * by all subclasses.
 */
public abstract class Sprite {

	public abstract void paint(Graphics g);

	public abstract void update();

	public abstract void reset();

	public static int cameraOffsetX;
	public static int cameraOffsetY;
	public byte layer;
	public int layerId;

}
