package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the scenes and panels. canvas is the GameCanvas, which sets Engine.canvas before it
 * builds its scenes.
 */
public class BaseScene {

	public GameCanvas canvas = Engine.canvas;

	public void draw(Graphics g) {
	}

	public void load() {
	}

	public void unload() {
	}

	public void update() {
	}

	public void tick(long time) {
	}
}
