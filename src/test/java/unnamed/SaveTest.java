package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Saving from the system menu (state 8) and continuing from the title. The methods run in order
 * on one game.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SaveTest {

	static final int F1 = -6, F2 = -7, ENTER = -5, UP = -1, DOWN = -2, RIGHT = -4;

	@BeforeAll
	static void start() throws Exception {
		Game.toMap();
	}

	/** A once step event that has run (the welcome, on the start spot) stays done after continuing there. */
	@Test
	@Order(0)
	void continueOnOnceEventArea() throws Exception {
		// saved in the third slot, continued from it
		Game.press(F1);
		Game.press(F1);
		Game.press(DOWN);
		Game.press(DOWN);
		Game.press(F1);
		assertEquals(DataTables.getString(-25), Engine.messages.firstElement());
		quitToTitle();
		Game.press(DOWN);
		Game.press(ENTER);
		Game.press(DOWN);
		Game.press(DOWN);
		Game.press(ENTER);
		Game.until(() -> !atTitle() && onMap(), 500);
		Game.frames(5);
		assertEquals(255, World.hero.shape.y);
		assertFalse(Engine.instance.window.visible);

		// out of its area (rows 15..17) and back in
		Game.hold(UP, () -> World.hero.shape.y < 224);
		Game.hold(DOWN, () -> World.hero.shape.y >= 240);
		Game.frames(5);
		assertFalse(Engine.instance.window.visible);
	}

	@Test
	@Order(1)
	void saveAndContinue() throws Exception {
		// a changed game: moved hero, accepted quest, counter, items, event switch (from the quest
		// giver), and upgraded skill and spirit, quick bar, gold, HP, equipment, variables
		Game.talkToQuestGiver();
		ids("skillIds")[0] = 12;
		ids("spiritIds")[0] = 8;
		Hero hero = World.hero;
		hero.skillBar[2] = 3;
		hero.changeAttribute(false, false, 11, 1234);
		hero.changeAttribute(true, true, 0, -20);
		hero.applyItem(1);
		Engine.counters[9] = 77;
		Engine.variables[4] = 6;

		// the save page lists the three slots by date, the second is saved
		Game.press(F1);
		Game.press(F1);
		assertEquals(8, ForgeScene.state);
		assertTrue(Game.shows(GraphicsUtil.dateStrings[1], 0xFFFF00));
		Game.press(DOWN);
		Game.press(F1);
		assertEquals(DataTables.getString(-25), Engine.messages.firstElement());
		assertTrue(GraphicsUtil.dateStrings[1].matches("\\d{4}/\\d+/\\d+ \\d+:\\d\\d"));
		assertTrue(Game.shows(GraphicsUtil.dateStrings[1], 0xFFFF00));

		// quit to the title: the game is reset
		quitToTitle();
		assertEquals(0, Engine.counters[0]);

		// continue, second slot (labelled with its date)
		Game.press(DOWN);
		Game.press(ENTER);
		assertTrue(Game.shows(GraphicsUtil.dateStrings[1], 0xFFFFFF));
		Game.press(DOWN);
		Game.press(ENTER);
		Game.until(() -> !atTitle() && onMap(), 500);

		hero = World.hero;
		assertEquals("1", GameMap.title);
		assertEquals(136, hero.shape.x);
		assertEquals(175, hero.shape.y);
		assertEquals(8, Actor.countItem(153));
		assertEquals(8, Actor.countItem(154));
		assertTrue(hero.items.contains(new Integer(154)));
		assertEquals(12, ids("skillIds")[0]);
		assertEquals(8, ids("spiritIds")[0]);
		assertEquals(3, hero.skillBar[2]);
		assertEquals(1234, hero.getAttribute(11, false));
		assertEquals(hero.getAttribute(0, false) - 20, hero.getAttribute(0, true));
		assertEquals(1, hero.slots[0]);
		assertEquals(2, ((SpiritData) SpiritData.mainList.elementAt(0)).state);
		assertEquals(15, Engine.counters[0]);
		assertEquals(77, Engine.counters[9]);
		assertEquals(6, Engine.variables[4]);
		// the quest giver's event has run (once)
		assertEquals(1, event(4).state);
	}

	@Test
	@Order(2)
	void saveRefusedAndEmptySlot() throws Exception {
		// map 2 forbids saving: -24, slot 1 stays empty
		Game.hold(DOWN, () -> World.hero.shape.y >= 255);
		Game.hold(RIGHT, () -> "2".equals(GameMap.title) && onMap());
		Game.until(() -> !ForgeScene.canSave, 20);
		Game.press(F1);
		Game.press(F1);
		Game.press(F1);
		assertEquals(DataTables.getString(-24), Engine.messages.firstElement());
		RecordStore store = RecordStore.openRecordStore("record", false);
		assertEquals(0, store.getRecordSize(1));
		store.closeRecordStore();

		// continuing the empty first slot stays on the title with a notice
		quitToTitle();
		Game.press(DOWN);
		Game.press(ENTER);
		Game.press(ENTER);
		Game.frames(5);
		assertTrue(atTitle());
		assertTrue(Game.shows(DataTables.getString(-30), 0xFF0000));
	}

	/** Back from the save page, system menu entry 3: the title. */
	private static void quitToTitle() throws Exception {
		Game.press(F2);
		for (int i = 0; i < 3; i++) {
			Game.press(DOWN);
		}
		Game.press(F1);
		Game.until(SaveTest::atTitle, 500);
	}

	private static boolean atTitle() {
		return Game.gameState() == 3 && Game.currentScene() instanceof MenuScene;
	}

	private static boolean onMap() {
		return Game.gameState() == 3 && Game.currentScene() instanceof ForgeScene && ForgeScene.state == 0;
	}

	private static short[] ids(String name) throws Exception {
		Field field = ForgeScene.class.getDeclaredField(name);
		field.setAccessible(true);
		return (short[]) field.get(Game.canvas.gameScene);
	}

	private static Text event(int id) {
		for (int i = 0; i < GroundLayer.items.size(); i++) {
			Text text = (Text) GroundLayer.items.elementAt(i);
			if (text != null && text.id == id) {
				return text;
			}
		}
		throw new AssertionError("no event " + id);
	}
}
