package unnamed;

import com.hf.base.GameMidlet;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test driver: a MicroEmulator device without a window, the MIDlet and its GameCanvas, run one
 * frame at a time the way GameCanvas.run does (input, update, paint). Each test class runs in a
 * fresh JVM (see the pom), since the game keeps its state in statics.
 */
final class Game {

	static GameMidlet midlet;
	static GameCanvas canvas;
	static final Image screen;
	private static final Method update;

	static {
		try {
			EmulatorContext context = new EmulatorContext() {
				final DisplayComponent display = new NoUiDisplayComponent();
				final InputMethod input = new J2SEInputMethod();
				final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
				final FontManager fonts = new J2SEFontManager();

				public DisplayComponent getDisplayComponent() {
					return display;
				}

				public InputMethod getDeviceInputMethod() {
					return input;
				}

				public DeviceDisplay getDeviceDisplay() {
					return deviceDisplay;
				}

				public FontManager getDeviceFontManager() {
					return fonts;
				}

				public InputStream getResourceAsStream(String name) {
					return Game.class.getResourceAsStream(name);
				}

				public boolean platformRequest(String url) {
					return false;
				}
			};
			DeviceImpl device = DeviceImpl.create(context, Game.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class);
			DeviceFactory.setDevice(device);
			Common common = new Common(context);
			common.setRecordStoreManager(new MemoryRecordStoreManager());
			common.setDevice(device);
			midlet = new GameMidlet();
			MIDletBridge.setCurrentMIDlet(midlet);
			screen = Image.createImage(240, 320);
			update = GameCanvas.class.getDeclaredMethod("update");
			update.setAccessible(true);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The billing stand-in answers paid from here on (tests only). */
	static void pay() throws Exception {
		Field payed = Class.forName("gamepay.PaySystem").getDeclaredField("payed");
		payed.setAccessible(true);
		payed.setBoolean(null, true);
	}

	static GameCanvas start() {
		canvas = new GameCanvas();
		return canvas;
	}

	static Graphics frame() throws Exception {
		Input.update();
		update.invoke(canvas);
		Graphics g = screen.getGraphics();
		canvas.paint(g);
		return g;
	}

	static void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** A key pressed and released between two frames, then one frame. */
	static void press(int keyCode) throws Exception {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		frame();
	}

	/** Runs frames until the condition holds; fails after the limit. */
	static void until(java.util.function.BooleanSupplier condition, int limit) throws Exception {
		for (int i = 0; i < limit && !condition.getAsBoolean(); i++) {
			frame();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("not reached in " + limit + " frames");
		}
	}

	static int gameState() {
		return ((Integer) staticField(GameCanvas.class, "gameState")).intValue();
	}

	static Object currentScene() {
		return staticField(GameCanvas.class, "currentScene");
	}

	private static Object staticField(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs frames until the scene is loaded and running. */
	static void untilScene(Class<?> scene) throws Exception {
		until(() -> gameState() == 3 && scene.isInstance(currentScene()), 2000);
	}

	/** Pays, starts the canvas and runs to the title. */
	static void toTitle() throws Exception {
		pay();
		start();
		untilScene(MenuScene.class);
	}

	/** From the title: new game, up to the map screen. */
	static void newGame() throws Exception {
		press(-5);
		untilScene(ForgeScene.class);
	}

	/** Title, new game, and the welcome message of the start map read and closed: the map screen. */
	static void toMap() throws Exception {
		toTitle();
		newGame();
		until(() -> Engine.instance.window.visible, 50);
		while (Engine.instance.window.visible) {
			press(-5);
		}
		frames(2);
	}

	/** Holds a key down until the condition holds, then releases it. */
	static void hold(int keyCode, java.util.function.BooleanSupplier condition) throws Exception {
		canvas.keyPressed(keyCode);
		until(condition, 300);
		canvas.keyReleased(keyCode);
		frame();
	}

	/**
	 * From the start position of map 1: walks to the quest giver (cell 8,8), talks (Enter) and
	 * reads the message to its end. Its event gives the main quest, counter 0 = 15 and 153/154 x3.
	 */
	static void talkToQuestGiver() throws Exception {
		hold(-3, () -> World.hero.shape.x <= 136);
		hold(-1, () -> World.hero.shape.y <= 175);
		press(-5);
		until(() -> Engine.instance.window.visible, 20);
		while (Engine.instance.window.visible) {
			press(-5);
		}
		frames(2);
	}

	/** How many pixels of the last painted frame in the rectangle have the colour. */
	static int count(int rgb, int x, int y, int w, int h) {
		int[] row = new int[w * h];
		screen.getRGB(row, 0, w, x, y, w, h);
		int n = 0;
		for (int p : row) {
			n += (p & 0xFFFFFF) == rgb ? 1 : 0;
		}
		return n;
	}

	/**
	 * Whether the text shows anywhere on the last painted frame in the given body colour, drawn
	 * with the game's 12 px font: every glyph pixel has the colour, and the box around them is not
	 * a plain patch of it.
	 */
	static boolean shows(String text, int rgb) {
		int oldColour = (Integer) staticField(GlyphRenderer.class, "colour");
		int oldOutline = (Integer) staticField(GlyphRenderer.class, "outline");
		// the device may round colours, so the glyph colour is read back from a reference drawing
		Image ref = Image.createImage(240, 12);
		Graphics g = ref.getGraphics();
		g.setColor(rgb ^ 0xFFFFFF);
		g.fillRect(0, 0, 240, 12);
		int[] back = new int[1];
		ref.getRGB(back, 0, 1, 0, 0, 1, 1);
		GlyphRenderer.setColor(rgb, -1);
		GlyphRenderer.drawString(g, 12, text, 0, 0, Graphics.TOP | Graphics.LEFT);
		GlyphRenderer.setColor(oldColour, oldOutline);
		int[] refPixels = new int[240 * 12];
		ref.getRGB(refPixels, 0, 240, 0, 0, 240, 12);
		int width = 0, ink = 0;
		for (int i = 0; i < refPixels.length; i++) {
			if (refPixels[i] != back[0]) {
				width = Math.max(width, i % 240 + 1);
				ink = refPixels[i] & 0xFFFFFF;
			}
		}
		int[] shot = new int[240 * 320];
		screen.getRGB(shot, 0, 240, 0, 0, 240, 320);
		for (int y = 0; y + 12 <= 320; y++) {
			next: for (int x = 0; x + width <= 240; x++) {
				boolean plain = true;
				for (int dy = 0; dy < 12; dy++) {
					for (int dx = 0; dx < width; dx++) {
						boolean glyph = refPixels[dy * 240 + dx] != back[0];
						boolean same = (shot[(y + dy) * 240 + x + dx] & 0xFFFFFF) == ink;
						if (glyph && !same) {
							continue next;
						}
						plain &= same;
					}
				}
				if (width > 0 && !plain) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether the MIDlet has ended (notifyDestroyed sets MIDlet.destroyed). */
	static boolean ended() throws Exception {
		Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		return destroyed.getBoolean(midlet);
	}

	/** The colour of one pixel of the last painted frame. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
