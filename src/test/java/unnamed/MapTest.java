package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * One walk through the two maps, in order: new game, walking, talking, hide/show,
 * quitting to the title and a second new game, map change and the once switch.
 * Map 1 is 24 x 30 tiles of 16 px (384 x 480), the hero walks 4 px a frame.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MapTest {

	private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, ENTER = -5;

	/** The start map of open.op, the hero at its start, the HUD, and the start's once welcome. */
	@Test
	@Order(1)
	void newGameReachesStartMap() throws Exception {
		Game.toTitle();
		Game.newGame();
		DataInputStream op = new DataInputStream(MapTest.class.getResourceAsStream("/engine/mapGameData/open.op"));
		assertEquals(op.readUTF(), GameMap.title);
		assertEquals(0, ForgeScene.getState());
		assertEquals("新手村", GameMap.instance.mapName);
		assertEquals(3, GameMap.instance.getLayerByType((byte) 3).layer); // the event layer
		assertEquals(-100, World.hero.id);
		assertSame(World.hero, SpriteLayer.findById(-100));
		assertEquals(200, World.hero.shape.x);
		assertEquals(255, World.hero.shape.y);
		Game.until(() -> Engine.instance.window.visible, 5); // map 1 event 1
		Game.until(() -> !PopupDialog.isPlaying(), 20); // the opening transition
		Game.frame();
		assertEquals(0xE02020, Game.pixel(6, 12)); // HP bar
		assertEquals(0x2050E0, Game.pixel(6, 22)); // MP bar
		assertTrue(Game.shows("新手村", 0xFF0000)); // map name
		while (Engine.instance.window.visible) {
			Game.press(ENTER);
		}
	}

	/** The hero walks, a wall and the map edge stop it, the camera follows inside the map. */
	@Test
	@Order(2)
	void walkStopsAtWallsCameraFollows() throws Exception {
		int cameraY = Sprite.cameraOffsetY;
		walk(DOWN, 27); // to row 22
		assertEquals(363, World.hero.shape.y);
		assertTrue(Sprite.cameraOffsetY < cameraY);
		walk(RIGHT, 20); // the wall at columns 16..19, rows 21..23
		assertEquals(248, World.hero.shape.x);
		walk(LEFT, 70); // the map's west wall
		assertEquals(24, World.hero.shape.x);
		assertEquals(0, Sprite.cameraOffsetX);
		assertEquals(-160, Sprite.cameraOffsetY); // bottom of the map: 320 - 480
		walk(UP, 29); // back to row 15
		assertEquals(247, World.hero.shape.y);
		assertEquals(24, World.hero.shape.x);
	}

	/** Enter facing NPC 1 opens its message; confirm turns the page, then closes it. */
	@Test
	@Order(3)
	void talkPagesAndCloses() throws Exception {
		walk(UP, 18);
		walk(RIGHT, 12);
		assertEquals(72, World.hero.shape.x); // under NPC 1 at (72, 143)
		Game.press(UP); // face it
		Game.press(ENTER);
		Game.frame();
		Assets window = Engine.instance.window;
		assertTrue(window.visible);
		int[] first = shot(window);
		Game.press(ENTER);
		Game.frame();
		assertTrue(window.visible);
		assertFalse(java.util.Arrays.equals(first, shot(window)));
		Game.press(ENTER);
		Game.frame();
		assertFalse(window.visible);
		int x = World.hero.shape.x, y = World.hero.shape.y;
		walk(DOWN, 2); // the world runs again
		assertEquals(y + 8, World.hero.shape.y);
		assertEquals(x, World.hero.shape.x);
	}

	/** Hiding clears a held key and opens the system menu at entry 4, so the map waits; showing again finds it. */
	@Test
	@Order(4)
	void hideClearsInputShowOpensMenu() throws Exception {
		int y = World.hero.shape.y;
		Game.canvas.keyPressed(DOWN);
		Game.frame();
		assertEquals(y + 4, World.hero.shape.y);
		Game.canvas.hideNotify();
		assertEquals(7, ForgeScene.getState());
		Game.frames(3);
		assertEquals(y + 4, World.hero.shape.y);
		Game.canvas.keyReleased(DOWN);
		Game.canvas.showNotify();
		Game.frame();
		assertEquals(7, ForgeScene.getState());
		assertEquals(4, ForgeScene.cursorIndex);
	}

	/** System menu entry 3 quits to the title; a new game then starts afresh on map 1. */
	@Test
	@Order(5)
	void quitToTitleAndStartAgain() throws Exception {
		Hero old = World.hero;
		old.changeAttribute(true, true, 0, -50);
		Game.press(UP); // entry 3
		Game.press(ENTER);
		Game.untilScene(MenuScene.class);
		Game.canvas.hideNotify(); // on the title the map's menu cursor is left, not set to the pause menu's 4
		Game.canvas.showNotify();
		assertEquals(0, ForgeScene.cursorIndex);
		Game.newGame();
		assertNotSame(old, World.hero);
		assertEquals(World.hero.getAttribute(0, false), World.hero.getAttribute(0, true));
		assertEquals("1", GameMap.title);
		assertEquals(200, World.hero.shape.x);
		assertEquals(255, World.hero.shape.y);
		assertEquals(0, ForgeScene.getState());
		Game.until(() -> Engine.instance.window.visible, 5); // the welcome again: switches cleared
		while (Engine.instance.window.visible) {
			Game.press(ENTER);
		}
	}

	/** The east exit loads map 2 at its target, and the way back; map 1's welcome stays done. */
	@Test
	@Order(6)
	void changeMapKeepsOnceSwitch() throws Exception {
		boolean[] tip = new boolean[1];
		Game.hold(RIGHT, () -> Game.gameState() == 2);
		Game.until(() -> {
			tip[0] |= Game.shows("游戏小提示", 0xFFC3CD);
			return Game.gameState() == 3;
		}, 200);
		assertTrue(tip[0]);
		assertEquals("2", GameMap.title);
		assertEquals("野外", GameMap.instance.mapName);
		assertEquals(40, World.hero.shape.x);
		assertEquals(239, World.hero.shape.y);
		assertEquals(1, storedState(1, 1));

		Game.hold(LEFT, () -> Game.gameState() == 2);
		Game.until(() -> Game.gameState() == 3, 200);
		assertEquals("1", GameMap.title);
		assertEquals(344, World.hero.shape.x);
		assertEquals(239, World.hero.shape.y);
		walk(LEFT, 36); // through the start area of event 1
		assertEquals(200, World.hero.shape.x);
		Game.frames(3);
		assertFalse(Engine.instance.window.visible);
	}

	/** The message window's text: the widths of $n and $tNN text, the line after $n, a menu with one option. */
	@Test
	@Order(7)
	void messageMarkup() throws Exception {
		assertArrayEquals(new int[] { 60, 24 }, TextRenderer.measureText("AB$nCDEFG".toCharArray(), 200, 12));
		assertArrayEquals(new int[] { 48, 12 }, TextRenderer.measureText("A$t03".toCharArray(), 200, 12));
		// four chars fill the 48 px line after $n, so the two rows hold the whole text
		assertEquals(8, TextRenderer.drawRichText(Game.screen.getGraphics(), "AB$nCDEF".toCharArray(), 0, 0, 48, 24, 0, 12, 0));
		assertDoesNotThrow(() -> Engine.instance.window.init("", (byte) 9, (byte) 0, -100, (byte) 0, "A", "5"));
	}

	/** Holds a key for some frames; the camera stays inside the map and keeps the hero on screen. */
	private static void walk(int key, int frames) throws Exception {
		Game.canvas.keyPressed(key);
		for (int i = 0; i < frames; i++) {
			Game.frame();
			assertTrue(Sprite.cameraOffsetX <= 0 && Sprite.cameraOffsetX >= 240 - TileLayer.getWidth(), "camera x " + Sprite.cameraOffsetX);
			assertTrue(Sprite.cameraOffsetY <= 0 && Sprite.cameraOffsetY >= 320 - TileLayer.getHeight(), "camera y " + Sprite.cameraOffsetY);
			int x = World.hero.getScreenX(), y = World.hero.getScreenY();
			assertTrue(x >= 0 && x < 240 && y >= 0 && y < 320, "hero on screen " + x + "," + y);
		}
		Game.canvas.keyReleased(key);
		Game.frame();
	}

	/** The state stored for an event id in a map's "maprecord" record (int n; n x {int id; byte state}). */
	private static int storedState(int map, int id) throws Exception {
		RecordStore store = RecordStore.openRecordStore("maprecord", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(map)));
		store.closeRecordStore();
		for (int n = in.readInt(); n > 0; n--) {
			int key = in.readInt();
			byte state = in.readByte();
			if (key == id) {
				return state;
			}
		}
		return -1;
	}

	private static int[] shot(Assets window) {
		int[] px = new int[window.width * window.height];
		Game.screen.getRGB(px, 0, window.width, window.x, window.y, window.width, window.height);
		return px;
	}
}
