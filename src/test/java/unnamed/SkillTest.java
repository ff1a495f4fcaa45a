package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The skill page (state 12), the spirit tree (13) and the task page (4), reached from the map
 * with F2 and the page arrows. The methods run in order on one game.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SkillTest {

	static final int F1 = -6, F2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	@BeforeAll
	static void start() throws Exception {
		Game.toMap();
	}

	@Test
	@Order(1)
	void skillUpgradeAssignDetails() throws Exception {
		Game.frames(10);
		assertEquals(Game.pixel(70, 295), Game.pixel(90, 295));
		page(RIGHT, 2, 12);
		// upgrade skill 1 (level 1 of 3) for one item 153
		option(12, 0);
		assertEquals(DataTables.getString(-11), Engine.messages.firstElement());
		assertEquals(2, DataTables.getSkillShorts(skillIds()[0])[8]);
		assertEquals(4, Actor.countItem(153));
		// assign it to quick slot 0, then read its details
		option(12, 1);
		Game.press(F1);
		assertEquals(skillIds()[0], World.hero.skillBar[0]);
		Game.press(DOWN);
		Game.press(F1);
		Game.until(() -> Game.shows("斩击：消耗", 0x0FF000), 80);
		for (int i = 0; i < 3; i++) {
			Game.press(F2);
		}
		assertEquals(0, ForgeScene.state);
		Game.frames(10);
		// the HUD bar shows the skill's icon in slot 0, slot 1 stays empty
		assertNotEquals(Game.pixel(70, 295), Game.pixel(90, 295));
	}

	@Test
	@Order(2)
	void skillUpgradeRefusals() throws Exception {
		page(RIGHT, 2, 12);
		// skill 1 at level 2 needs hero level 2
		option(12, 0);
		refused(-16, 4);
		// skill 10 is not learned: it cannot go on the quick bar
		option(21, 1);
		assertEquals(DataTables.getString(-17), Engine.messages.firstElement());
		// skill 10 needs the skill at position 1 learned (on the shipped data it always is)
		short[] ids = skillIds();
		ids[0] = 11;
		option(21, 0);
		refused(-15, 4);
		ids[0] = 12;
		World.hero.changeAttribute(false, false, 12, 5);
		option(21, 0);
		assertEquals(DataTables.getString(-11), Engine.messages.firstElement());
		assertEquals(3, Actor.countItem(153));
		// skill 1 to level 3 for two, then it is at its maximum; its quick slot follows the new id
		option(12, 0);
		assertEquals(1, Actor.countItem(153));
		assertArrayEquals(new short[] { ids[0], -1, -1, -1, -1 }, World.hero.skillBar);
		option(12, 0);
		refused(-13, 1);
		assertEquals(3, DataTables.getSkillShorts(ids[0])[8]);
		// skill 2 to level 2 for one; level 3 costs two more than are left
		option(13, 0);
		assertEquals(0, Actor.countItem(153));
		World.hero.changeItem(153, 1, true);
		option(13, 0);
		refused(-14, 1);
		assertEquals(2, DataTables.getSkillShorts(ids[1])[8]);
		leave();
	}

	@Test
	@Order(3)
	void spiritTree() throws Exception {
		page(RIGHT, 3, 13);
		Game.press(F1);
		assertEquals(DataTables.getString(-27), Engine.messages.firstElement());
		leave();
		Game.talkToQuestGiver();
		assertEquals(15, Engine.counters[0]);
		assertEquals(8, Actor.countItem(154));

		page(RIGHT, 3, 13);
		int hp = World.hero.getAttribute(0, false);
		int rate = World.hero.baseAttributes[0][0];
		Game.press(F1);
		Game.press(F1);
		Game.press(F1);
		assertEquals(DataTables.getString(-11), Engine.messages.firstElement());
		assertEquals(hp + 10 * rate / 100, World.hero.getAttribute(0, false));
		assertEquals(7, Actor.countItem(154));
		// spirit 1 is now at its maximum
		Game.press(F1);
		Game.press(F1);
		assertEquals(DataTables.getString(-13), Engine.messages.firstElement());
		assertEquals(hp + 10 * rate / 100, World.hero.getAttribute(0, false));
		// spirit 2 with no item 154 left
		World.hero.changeItem(154, 0, false);
		int mp = World.hero.getAttribute(1, false);
		Game.press(F2);
		Game.press(RIGHT);
		Game.press(F1);
		Game.press(F1);
		assertEquals(DataTables.getString(-18), Engine.messages.firstElement());
		assertEquals(mp, World.hero.getAttribute(1, false));
		leave();
	}

	@Test
	@Order(4)
	void tasks() throws Exception {
		// the main quest was accepted from the quest giver in spiritTree
		page(LEFT, 2, 4);
		assertTrue(Game.shows("拜见村长", 0));
		Game.press(F1);
		Game.press(F1);
		Game.until(() -> Game.shows("村长请你", 0), 80);
		// the branch quests are not accepted: their titles stay hidden
		Game.press(F2);
		Game.press(DOWN);
		assertTrue(Game.shows("？？？？", 0));
		assertFalse(Game.shows("收集精灵草", 0));
		// down past the fourth row: the page keeps its buttons
		Game.press(F1);
		for (int i = 0; i < 5; i++) {
			Game.press(DOWN);
		}
		assertEquals(3, ForgeScene.pageIndex);
		assertTrue(Game.shows("确定", 0xFFDE99));
		leave();
	}

	/** Paused on a skill's details, back to the map: the skill page opens afresh. */
	@Test
	@Order(5)
	void skillPageAfterAPause() throws Exception {
		page(RIGHT, 2, 12);
		option(12, 2);
		Game.until(() -> Game.shows("斩击：消耗", 0x0FF000), 80);
		Game.canvas.hideNotify();
		Game.canvas.showNotify();
		leave();
		page(RIGHT, 2, 12);
		Game.frame();
		leave();
	}

	/** From the map: F2 opens the equipment page, then the arrow key turns the pages. */
	private static void page(int arrow, int turns, int state) throws Exception {
		Game.press(F2);
		for (int i = 0; i < turns; i++) {
			Game.press(arrow);
		}
		assertEquals(state, ForgeScene.state);
	}

	/** Back out to the map. */
	private static void leave() throws Exception {
		for (int i = 0; i < 6 && ForgeScene.state != 0; i++) {
			Game.press(F2);
		}
		assertEquals(0, ForgeScene.state);
	}

	/** On the skill page: picks the icon with the frame id and confirms the option row. */
	private static void option(int frame, int row) throws Exception {
		Field phase = ForgeScene.class.getDeclaredField("skillPhase");
		phase.setAccessible(true);
		while (phase.getByte(Game.canvas.gameScene) > 1) {
			Game.press(F2);
		}
		if (phase.getByte(Game.canvas.gameScene) == 0) {
			Game.press(F1);
		}
		int[] home = { UP, UP, UP, UP, UP, LEFT, LEFT, UP, UP, UP, UP, UP };
		for (int key : home) {
			Game.press(key);
		}
		assertEquals(12, ForgeScene.pageIndex);
		if (frame != 12) {
			Game.press(RIGHT);
		}
		while (ForgeScene.pageIndex != frame) {
			Game.press(DOWN);
		}
		Game.press(F1);
		for (int i = 0; i < row; i++) {
			Game.press(DOWN);
		}
		Game.press(F1);
	}

	private static void refused(int message, int items153) throws Exception {
		assertEquals(DataTables.getString(message), Engine.messages.firstElement());
		assertEquals(items153, Actor.countItem(153));
	}

	private static short[] skillIds() throws Exception {
		Field field = ForgeScene.class.getDeclaredField("skillIds");
		field.setAccessible(true);
		return (short[]) field.get(Game.canvas.gameScene);
	}
}
