package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The forge (ForgeScene state 5). The second test goes on with the first one's game. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ForgeTest {

	/** In an item list of the forge: moves to the item and takes it. */
	static void pick(int item) throws Exception {
		int index = Game.canvas.gameScene.candidates.indexOf(Integer.valueOf(item));
		assertTrue(index >= 0, "item " + item + " listed");
		while (ForgeScene.pageIndex > index) {
			Game.press(-3);
		}
		while (ForgeScene.pageIndex < index) {
			Game.press(-4);
		}
		Game.press(-5);
	}

	/** From the weapon position: weapon, stone, then the cursor on the forge position. */
	static void load(int weapon, int stone) throws Exception {
		Game.press(-5);
		pick(weapon);
		Game.press(-4);
		Game.press(-5);
		pick(stone);
		Game.press(-2);
		Game.press(-3);
	}

	static String message() {
		return (String) Engine.messages.elementAt(0);
	}

	@Test
	@Order(1)
	void forgesWithTheCharm() throws Exception {
		Game.toMap();
		Game.press(-7); // equipment
		Game.press(-3); // shop
		Game.press(-3); // tasks
		Game.press(-3); // forge
		assertEquals(5, ForgeScene.state);
		Game.press(-5);
		Game.press(-5); // the charm position lists kind 3
		pick(0);
		Game.press(-2);
		load(1, 180);
		Game.press(-5);
		assertEquals(DataTables.getString(-9), message());
		assertEquals(1, DataTables.getItemValue(4));
		assertEquals(0, DataTables.getItemValue(1));
		assertEquals(1, DataTables.getItemValue(180));
		assertEquals(0, DataTables.getItemValue(0));
		assertTrue(World.hero.items.contains(Integer.valueOf(4)));
	}

	@Test
	@Order(2)
	void refusalsAndTheRoll() throws Exception {
		Actor hero = World.hero;
		Game.press(-5);
		assertEquals(DataTables.getString(-19), message()); // no weapon

		hero.changeItem(1, 2, true);
		Game.press(-1);
		Game.press(-5);
		pick(1);
		Game.press(-2);
		Game.press(-5);
		assertEquals(DataTables.getString(-20), message()); // no stone
		Game.press(-1);
		Game.press(-4);
		Game.press(-5);
		pick(153);
		assertEquals(DataTables.getString(-22), message()); // not a stone: the list stays open
		pick(180);
		Game.press(-2);
		Game.press(-3);
		hero.changeAttribute(false, false, 11, 299);
		Game.press(-5);
		assertEquals(DataTables.getString(-21), message()); // less than 300 gold
		assertEquals(2, DataTables.getItemValue(1));

		// without the charm the roll decides: 600 of 1000 fails, 599 succeeds
		hero.changeAttribute(false, false, 11, 500);
		Field field = GraphicsUtil.class.getDeclaredField("random");
		field.setAccessible(true);
		Random random = (Random) field.get(null);
		int[] roll = { 600 };
		field.set(null, new Random() {
			public int nextInt() {
				return roll[0];
			}
		});
		try {
			Game.press(-5);
			assertEquals(DataTables.getString(-10), message());
			assertEquals(1, DataTables.getItemValue(1)); // the weapon is lost
			assertEquals(1, DataTables.getItemValue(180)); // the stone is kept
			assertEquals(1, DataTables.getItemValue(4));

			roll[0] = 599;
			Game.press(-1);
			load(1, 180);
			Game.press(-5);
			assertEquals(DataTables.getString(-9), message());
			assertEquals(0, DataTables.getItemValue(1));
			assertEquals(0, DataTables.getItemValue(180));
			assertEquals(2, DataTables.getItemValue(4));
		} finally {
			field.set(null, random);
		}

		// the forged sword (grade 1, stone 181) can be forged no further
		hero.changeItem(181, 1, true);
		Game.press(-1);
		load(4, 181);
		Game.press(-5);
		assertEquals(DataTables.getString(-13), message());
		assertEquals(2, DataTables.getItemValue(4));
	}

	/** Paused on the layout, back to the map and at the forge again: the choices are gone. */
	@Test
	@Order(3)
	void pauseDropsTheChoices() throws Exception {
		Game.canvas.hideNotify();
		Game.canvas.showNotify();
		Game.press(-7); // from the system menu back to the map
		assertEquals(0, ForgeScene.state);
		Game.press(-7);
		Game.press(-3);
		Game.press(-3);
		Game.press(-3);
		Game.press(-5); // the layout, on the charm position
		Game.press(-2);
		Game.press(-2); // the forge position
		Game.press(-5);
		assertEquals(DataTables.getString(-19), message()); // no weapon
	}
}
