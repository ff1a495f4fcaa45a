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

	static int gameState() throws Exception {
		Field field = GameCanvas.class.getDeclaredField("gameState");
		field.setAccessible(true);
		return field.getInt(null);
	}

	static Object currentScene() throws Exception {
		Field field = GameCanvas.class.getDeclaredField("currentScene");
		field.setAccessible(true);
		return field.get(null);
	}

	/** Pays, starts the canvas and runs to the title. */
	static void toTitle() throws Exception {
		pay();
		start();
		until(() -> {
			try {
				return gameState() == 3 && currentScene() instanceof MenuScene;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, 2000);
	}

	/** From the title: new game, up to the map screen. */
	static void newGame() throws Exception {
		press(-5);
		until(() -> {
			try {
				return gameState() == 3 && currentScene() instanceof ForgeScene;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, 2000);
	}

	/** The colour of one pixel of the last painted frame. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
