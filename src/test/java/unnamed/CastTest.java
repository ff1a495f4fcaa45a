package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Keys 1, 3, 7 and 9 cast the skill in quick slots 0 to 3. Skill 1 costs 5 MP at level 1
 * and 7 at level 2 (id 12); its damage is attack * 120% + 4 (140% + 7) less the defence
 * (tools/GenData.java). The hero starts with 40 MP and attack 12; the fox has HP 60, defence 4.
 */
class CastTest {

	static void cast(char key) throws Exception {
		Game.press(key);
		Game.until(() -> World.hero.isReady(), 30);
	}

	@Test
	void castSpendsMpAndDefeatsTheFox() throws Exception {
		FightTest.toField();
		Actor fox = FightTest.enemy(13);
		Game.press(-3); // face west
		World.hero.shape.x = fox.shape.x + 16;
		World.hero.shape.y = fox.shape.y;
		int gold = World.hero.getAttribute(11, false);
		World.hero.skillBar[0] = 1;
		cast('1');
		assertEquals(40 - 5, World.hero.getAttribute(1, true));
		assertEquals(60 - (14 + 4 - 4), fox.getAttribute(0, true));
		// the next level hits harder
		World.hero.skillBar[0] = 12;
		cast('1');
		assertEquals(35 - 7, World.hero.getAttribute(1, true));
		assertEquals(46 - (16 + 7 - 4), fox.getAttribute(0, true));
		cast('1');
		cast('1');
		assertEquals(1, fox.record.state);
		assertEquals(gold + 30, World.hero.getAttribute(11, false));
		assertEquals(40, World.hero.getAttribute(10, false));
	}

	/** A damage expression, or a group in one, with no operator is its number. */
	@Test
	void expressionWithoutAnOperator() {
		int[] values = { 0, 17, 5, 40, 100 };
		assertEquals(17, GraphicsUtil.evaluateExpression("\\1", values));
		assertEquals(34, GraphicsUtil.evaluateExpression("(\\1)*2", values));
	}

	@Test
	void tooLittleMpAnEmptyOrUnlearnedSlotDoNothing() throws Exception {
		Game.toMap();
		World.hero.skillBar[0] = 1;
		World.hero.skillBar[2] = 10; // skill 10 starts at level 0
		World.hero.changeAttribute(true, false, 1, 4);
		int messages = Engine.messages.size();
		Game.press('1');
		assertTrue(World.hero.isReady());
		assertEquals(4, World.hero.getAttribute(1, true));
		World.hero.changeAttribute(true, false, 1, 40);
		Game.press('3');
		Game.press('7');
		assertTrue(World.hero.isReady());
		assertEquals(40, World.hero.getAttribute(1, true));
		assertEquals(messages, Engine.messages.size());
	}
}
