package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The title scene: help, continue on an empty slot, exit, in that order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TitleTest {

	private static final int HELP_COLOUR = 0xFFCC5A;

	@BeforeAll
	static void title() throws Exception {
		Game.toTitle();
	}

	/** Help shows helpabout.bin's second text (the title asks for it); down scrolls it; back returns. */
	@Test
	@Order(1)
	void helpShowsTextAndReturns() throws Exception {
		DataInputStream in = new DataInputStream(TitleTest.class.getResourceAsStream("/engine/systemdata/helpabout.bin"));
		String about = in.readUTF();
		String[] lines = in.readUTF().split("\n");
		in.close();
		Game.press(-2);
		Game.press(-2);
		Game.press(-5);
		assertTrue(Game.shows(lines[0], HELP_COLOUR));
		assertFalse(Game.shows(lines[lines.length - 1], HELP_COLOUR));
		assertFalse(Game.shows(about.split("\n")[0], HELP_COLOUR));
		Game.canvas.keyPressed(-2);
		Game.frames(80);
		Game.canvas.keyReleased(-2);
		Game.frame();
		assertTrue(Game.shows(lines[lines.length - 1], HELP_COLOUR));
		assertFalse(Game.shows(lines[0], HELP_COLOUR));
		Game.press(-7);
		assertFalse(Game.shows(lines[0], HELP_COLOUR));
		assertEquals(0x404040, Game.pixel(60, 108)); // entry 0
		assertEquals(0xFFCC00, Game.pixel(60, 164)); // entry 2, still chosen
	}

	/** Continue on an empty slot stays on the title with notice -30; back leaves the slot list. */
	@Test
	@Order(2)
	void continueOnEmptySlot() throws Exception {
		Game.press(-1); // entry 1, continue
		Game.press(-5);
		Game.press(-5); // slot 1, never saved
		Game.frames(3);
		assertEquals(3, Game.gameState());
		assertInstanceOf(MenuScene.class, Game.currentScene());
		assertTrue(Game.shows(DataTables.getString(-30), 0xFF0000));
		Game.press(-7);
		assertInstanceOf(MenuScene.class, Game.currentScene());
		assertEquals(0xFFCC00, Game.pixel(60, 136)); // entry 1
	}

	/** Exit ends the MIDlet. */
	@Test
	@Order(3)
	void exitEndsTheMidlet() throws Exception {
		assertFalse(Game.ended());
		Game.press(-2);
		Game.press(-2); // entry 3
		Game.press(-5);
		assertTrue(Game.ended());
	}
}
