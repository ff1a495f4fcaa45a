package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.hf.base.GameMidlet;

import org.junit.jupiter.api.Test;

/**
 * Plain slips that gave a wrong result, each checked where it showed.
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

	@Test
	void blackTextWithABlackOutlineKeepsItsShape() throws Exception {
		Game.toTitle();
		// setTextColor(0, 0): the equipment page's attribute names, the bag's categories
		assertArrayEquals(textPixels(0, -1), textPixels(0, 0));
	}

	@Test
	void forgeHelpBoxAndButtonsShowWithAnItemPlaced() throws Exception {
		Game.toMap();
		Game.press(-7);
		Game.press(-3);
		Game.press(-3);
		Game.press(-3);
		Game.press(-5);
		Game.press(-5);
		ForgeTest.pick(0); // the charm position, whose help box is at (20, 100, 160, 60)
		Game.frame();
		assertEquals(0xFFDE99, Game.pixel(177, 157));
		// the confirm and back buttons at the panel's foot
		assertEquals(0x8F6569, Game.pixel(35, 250));
		assertEquals(0x8F6569, Game.pixel(173, 250));
	}

	@Test
	void equipmentShopCancelBuysNothing() throws Exception {
		Game.toMap();
		ShopTest.actAt(264);
		int swords = DataTables.getItemValue(1);
		Game.press(-5);
		while (ForgeScene.pageIndex != 1) {
			Game.press(-2);
		}
		Game.press(-5); // cancel
		assertEquals(500, World.hero.getAttribute(11, false));
		assertEquals(swords, DataTables.getItemValue(1));
		Game.press(-5);
		Game.press(-5); // the next dialog starts on buy
		assertEquals(300, World.hero.getAttribute(11, false));
	}

	@Test
	void pausingTheAppReleasesAHeldKey() throws Exception {
		Game.toMap();
		Field canvas = GameMidlet.class.getDeclaredField("canvas");
		canvas.setAccessible(true);
		canvas.set(Game.midlet, Game.canvas);
		Game.canvas.keyPressed(-4);
		Game.frame();
		Method pause = GameMidlet.class.getDeclaredMethod("pauseApp");
		pause.setAccessible(true);
		pause.invoke(Game.midlet);
		assertEquals(7, ForgeScene.getState()); // the map waits in the system menu
		Game.press(-7);
		int x = World.hero.shape.x;
		Game.frames(5);
		assertEquals(x, World.hero.shape.x);
	}

	@Test
	void hidingTheAppKeepsTheLevelUpAndGameOverPanels() throws Exception {
		Game.toMap();
		World.hero.gainExperience(GraphicsUtil.expTable[1]);
		Game.canvas.hideNotify();
		assertEquals(17, ForgeScene.getState());
		World.hero.defeated(World.hero);
		Game.canvas.hideNotify();
		assertEquals(20, ForgeScene.getState());
	}

	private static int[] textPixels(int colour, int outline) {
		Image image = Image.createImage(40, 16);
		Graphics g = image.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 40, 16);
		GraphicsUtil.drawTextWithColor(g, "攻击", 2, 2, 20, colour, outline);
		int[] pixels = new int[40 * 16];
		image.getRGB(pixels, 0, 40, 0, 0, 40, 16);
		return pixels;
	}

	private static int[] helpPixels(boolean about) {
		Image image = Image.createImage(240, 320);
		new HelpScreen(about).scroller.paint(image.getGraphics());
		int[] pixels = new int[240 * 320];
		image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
		return pixels;
	}
}
