package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

/**
 * Plain slips of the first commit that gave a wrong result, each checked where it showed.
 */
class SlipTest {

	@Test
	void slipsMended() throws Exception {
		Game.toTitle();

		// The title's help (false) shows the second text of helpabout.bin, the system menu's the first.
		assertFalse(Arrays.equals(helpPixels(true), helpPixels(false)));

		// Continuing a slot whose copy of "maprecord" holds empty records gets through the whole
		// load (MicroEmulator refuses setRecord with a null buffer).
		Game.newGame();
		ForgeScene scene = Game.canvas.gameScene;
		Method save = ForgeScene.class.getDeclaredMethod("saveGame", int.class);
		save.setAccessible(true);
		save.invoke(scene, 0);
		assertTrue(scene.loadGame(0));
		assertTrue(World.loaded);
	}

	private static int[] helpPixels(boolean about) {
		Image image = Image.createImage(240, 320);
		new HelpScreen(about).scroller.paint(image.getGraphics());
		int[] pixels = new int[240 * 320];
		image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
		return pixels;
	}
}
