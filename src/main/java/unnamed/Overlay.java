package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Effects of the current map, drawn over the actors until their animation has played once: hits
 * and deaths. When visible, paintHud shades the screen before the layers are drawn.
 */
public final class Overlay {

	public static boolean visible;
	private static Vector effects = new Vector();

	public static void add(String ani, int x, int y) {
		Animation effect = Animation.load(ani, (byte) 0);
		if (effect != null) {
			effect.x = x;
			effect.y = y;
			effects.addElement(effect);
		}
	}

	public static void paintHud(Graphics g) {
		g.setColor(0x203020);
		g.fillRect(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
	}

	public static void paint(Graphics g) {
		for (int i = effects.size() - 1; i >= 0; i--) {
			Animation effect = (Animation) effects.elementAt(i);
			effect.draw(g, effect.x + Sprite.cameraOffsetX, effect.y + Sprite.cameraOffsetY);
			if (ForgeScene.getState() == 0) {
				effect.advance();
			}
			if (effect.isFinished()) {
				effects.removeElementAt(i);
			}
		}
	}

	/**
	 * Drops the effects of the map that is left.
	 */
	public void reset() {
		effects.removeAllElements();
	}
}
