package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The system menu over the map (F1): sound, help, the message of entry 4 on screen, and quit.
 * Saving (entry 0) is in SaveTest.
 */
class SystemMenuTest {

	@Test
	void systemMenu() throws Exception {
		Game.toMap();
		Game.press(-6);
		assertEquals(7, ForgeScene.state);

		// Entry 4's message is queued and drawn on the screen, white on the notice strip.
		entry(4);
		String message = DataTables.getString(-29);
		assertEquals(message, Engine.messages.firstElement());
		Game.frame();
		assertTrue(Game.shows(message, 0xFFFFFF));
		assertFalse(Game.shows(DataTables.getString(-28), 0xFFFFFF));

		// The sound page, F1 turns the flag off and F2 on, each back to the system menu.
		entry(1);
		assertEquals(6, ForgeScene.state);
		Game.press(-6);
		assertFalse(Game.canvas.uiState.getFlag());
		assertEquals(7, ForgeScene.state);
		entry(1);
		Game.press(-7);
		assertTrue(Game.canvas.uiState.getFlag());
		assertEquals(7, ForgeScene.state);

		// Help: the text scrolls while down is held, F1 closes it back to the menu.
		entry(2);
		assertEquals(18, ForgeScene.state);
		Game.frame();
		assertTrue(Game.shows("这是一款小型角色扮演游戏", 0xFFCC5A));
		int[] before = helpBox();
		Game.canvas.keyPressed(-2);
		Game.frames(10);
		Game.canvas.keyReleased(-2);
		Game.frame();
		assertFalse(java.util.Arrays.equals(before, helpBox()));
		Game.press(-6);
		Game.frame();
		assertEquals(7, ForgeScene.state);
		assertFalse(Game.shows("这是一款小型角色扮演游戏", 0xFFCC5A));
		// a tap on its back button closes it the same way
		entry(2);
		Game.canvas.pointerPressed(200, 300);
		Game.frame();
		assertEquals(7, ForgeScene.state);

		// Quit: back to the title scene.
		entry(3);
		Game.untilScene(MenuScene.class);
	}

	/** Moves the system menu cursor to the entry (wrapping down) and confirms it. */
	private static void entry(int index) throws Exception {
		while (ForgeScene.cursorIndex != index) {
			Game.press(-2);
		}
		Game.press(-6);
	}

	private static int[] helpBox() {
		int[] pixels = new int[200 * 200];
		Game.screen.getRGB(pixels, 0, 200, 20, 60, 200, 200);
		return pixels;
	}
}
