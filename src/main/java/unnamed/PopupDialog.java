package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The transition around a map load: black bars close over the screen before the load and open
 * after it. state is 1 while the screen is covered: at start, and from the closing effect until
 * the opening one has played; 0 asks the canvas to start the closing effect.
 */
public final class PopupDialog {

	public static int state = 1;
	public static int current;
	private static final int FRAMES = 8;
	private static int frame = FRAMES;
	private static boolean closing;

	public static void start(int effect, boolean close) {
		current = effect;
		closing = close;
		frame = 0;
	}

	public static boolean isPlaying() {
		return frame < FRAMES;
	}

	/**
	 * The opening effect that answers a closing one.
	 */
	public static int effectOf(int effect) {
		return effect;
	}

	public static void draw(Graphics g) {
		if (!isPlaying() && !closing) {
			return;
		}
		int step = isPlaying() ? frame++ : FRAMES;
		int half = (closing ? step : FRAMES - step) * (GraphicsUtil.screenHeight / 2) / FRAMES;
		g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GraphicsUtil.screenWidth, half);
		g.fillRect(0, GraphicsUtil.screenHeight - half, GraphicsUtil.screenWidth, half);
		if (!closing && !isPlaying()) {
			state = 0;
		}
	}
}
