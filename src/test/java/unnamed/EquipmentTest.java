package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The equipment page (ForgeScene states 1, 2, 3, 16). The later tests go on with the first one's game. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EquipmentTest {

	static List<?> candidates() {
		return Game.canvas.gameScene.candidates;
	}

	/** From the slot row (state 1, row focused): list, comparison, equip. */
	static void equipFirst() throws Exception {
		Game.press(-5);
		assertEquals(2, ForgeScene.state);
		Game.press(-5);
		assertEquals(3, ForgeScene.state);
		Game.press(-5);
	}

	@Test
	@Order(1)
	void equipsTheSetAndTakesAPieceOff() throws Exception {
		Game.toMap();
		Actor hero = World.hero;
		Game.press(-7);
		assertEquals(1, ForgeScene.state);
		Game.press(-5); // focus the slot row
		Game.press(-5);
		assertEquals(2, ForgeScene.state);
		assertEquals(Arrays.asList(1), candidates()); // the carried weapons
		Game.press(-5);
		assertEquals(3, ForgeScene.state);
		// the comparison shows the higher attack (12 + 5) in red
		assertTrue(Game.count(0xFF3030, 77, 74, 30, 10) > 0);
		Game.press(-5);
		assertEquals(1, ForgeScene.state);
		assertEquals(1, hero.slots[0]);
		assertEquals(17, hero.getAttribute(2, false));
		assertEquals(0, DataTables.getItemValue(1));

		Game.press(-4);
		equipFirst(); // armour 2
		assertEquals(8, hero.getAttribute(3, false));
		assertEquals(-1, hero.slots[3]);
		Game.press(-4);
		equipFirst(); // accessory 3: set 1 complete, taozhuang.bin row 1 added
		assertEquals(1, hero.slots[3]);
		assertEquals(140, hero.getAttribute(0, false));
		assertEquals(50, hero.getAttribute(1, false));
		assertEquals(20, hero.getAttribute(2, false));
		assertEquals(11, hero.getAttribute(3, false));
		assertEquals(9, hero.getAttribute(6, false));

		Game.press(-4);
		Game.press(-5);
		assertEquals(16, ForgeScene.state); // the set page
		assertTrue(Game.shows("生命20", 0xFFF6DD)); // HP 20 of row 1
		assertTrue(Game.shows("攻击3", 0xFFF6DD)); // attack 3
		Game.press(-7);
		assertEquals(1, ForgeScene.state);

		// an empty cell of the accessory list takes the accessory off and breaks the set
		Game.press(-3);
		Game.press(-5);
		assertEquals(0, candidates().size());
		Game.press(-5);
		assertEquals(2, ForgeScene.state);
		assertEquals(-1, hero.slots[2]);
		assertEquals(-1, hero.slots[3]);
		assertEquals(1, DataTables.getItemValue(3));
		assertEquals(Arrays.asList(3), candidates());
		assertEquals(120, hero.getAttribute(0, false));
		assertEquals(17, hero.getAttribute(2, false));
		assertEquals(8, hero.getAttribute(3, false));
		assertEquals(5, hero.getAttribute(6, false));
	}

	@Test
	@Order(2)
	void levelCheckAndSetBrokenBySwap() throws Exception {
		Actor hero = World.hero;
		Game.press(-5); // the accessory again, from the list it came back to: the set forms
		Game.press(-5);
		assertEquals(1, hero.slots[3]);
		assertEquals(20, hero.getAttribute(2, false));

		hero.changeItem(5, 1, true); // the heavy sword, level 20, set 2
		Game.press(-3);
		Game.press(-3);
		Game.press(-5);
		assertEquals(Arrays.asList(5), candidates());
		Game.press(-5);
		Game.press(-5);
		assertEquals(DataTables.getString(-26), Engine.messages.elementAt(0));
		assertEquals(3, ForgeScene.state);
		assertEquals(1, hero.slots[0]);
		assertEquals(20, hero.getAttribute(2, false));

		hero.changeAttribute(false, false, 12, 20);
		Game.press(-5);
		assertEquals(5, hero.slots[0]);
		assertEquals(1, DataTables.getItemValue(1)); // the iron sword is back in the bag
		assertEquals(-1, hero.slots[3]); // sets 2, 1, 1: the bonus is gone
		assertEquals(32, hero.getAttribute(2, false));
		assertEquals(120, hero.getAttribute(0, false));

		// without a set, slot 3 does not open the set page
		Game.press(-3);
		Game.press(-5);
		assertEquals(1, ForgeScene.state);
	}

	/** A set piece swapped for another piece of the same set: the bonus stays, once. */
	@Test
	@Order(3)
	void swapWithinTheSetKeepsOneBonus() throws Exception {
		Actor hero = World.hero;
		Game.press(-3);
		Game.press(-3);
		Game.press(-3);
		equipFirst(); // the iron sword back: set 1 again
		assertEquals(1, hero.slots[3]);
		assertEquals(140, hero.getAttribute(0, false));

		hero.changeItem(4, 1, true); // the forged sword, also set 1
		Game.press(-5);
		for (int i = candidates().indexOf(4); i > 0; i--) {
			Game.press(-4);
		}
		Game.press(-5);
		Game.press(-5);
		assertEquals(4, hero.slots[0]);
		assertEquals(1, hero.slots[3]);
		assertEquals(140, hero.getAttribute(0, false));
		assertEquals(12 + 10 + 3, hero.getAttribute(2, false));
	}
}
