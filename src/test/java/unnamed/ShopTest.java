package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The shop, the equipment shop and recipe list, the bag, and the paid-item parts no route
 * reaches. Each test goes on with the previous one's game.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShopTest {

	/** Along the row below the NPCs of map 1 to the column x, then facing up and acting. */
	static void actAt(int x) throws Exception {
		Game.hold(-1, () -> World.hero.shape.y <= 180);
		if (World.hero.shape.x != x) {
			Game.hold(World.hero.shape.x < x ? -4 : -3, () -> World.hero.shape.x == x);
			Game.press(-1);
		}
		Game.press(-5);
		Game.frame();
	}

	static int gold() {
		return World.hero.getAttribute(11, false);
	}

	@Test
	@Order(1)
	void equipmentShopAndRecipeList() throws Exception {
		Game.toMap();
		actAt(264); // NPC event 6, cell 16,8
		assertEquals(14, ForgeScene.state);
		assertArrayEquals(new short[] { 1, 2, 3, 5, -1 }, Arrays.copyOf(ForgeScene.equipSlots, 5));
		Game.press(-4);
		Game.press(-4);
		Game.press(-4);
		Game.press(-5);
		Game.press(-5); // buy the heavy sword, 300
		assertEquals(DataTables.getString(-23), Engine.messages.elementAt(0));
		assertEquals(200, gold());
		assertEquals(1, DataTables.getItemValue(5));
		Game.press(-5);
		Game.press(-5);
		assertEquals(DataTables.getString(-21), Engine.messages.elementAt(0));
		assertEquals(200, gold());
		assertEquals(1, DataTables.getItemValue(5));
		Game.press(-7);
		Game.press(-7);
		assertEquals(0, ForgeScene.state);

		actAt(328); // NPC event 7, cell 20,8: the names of taozhuang.bin row 0 (items 1, 2, 3)
		assertEquals(15, ForgeScene.state);
		assertEquals(0, ForgeScene.recipeIndex);
		Game.until(() -> Engine.messages.isEmpty(), 100); // the shop's notices cover the list's top
		for (int item = 1; item <= 3; item++) {
			assertTrue(Game.shows(DataTables.getItemName(item), 13770762));
		}
		Game.press(-6);
		assertEquals(0, ForgeScene.state);
	}

	@Test
	@Order(2)
	void shopBuysWithGold() throws Exception {
		actAt(200); // NPC event 5, cell 12,8
		assertEquals(9, ForgeScene.state);
		assertArrayEquals(new short[] { 153, 154, 6, 180, 181, 0, -1 }, Arrays.copyOf(ForgeScene.itemSlots, 7));
		Game.press(-5); // into the grid
		Game.press(-4);
		Game.press(-4);
		Game.press(-5);
		Game.press(-5); // the potion, 40
		assertEquals(DataTables.getString(-23), Engine.messages.elementAt(0));
		assertEquals(160, gold());
		assertEquals(1, DataTables.getItemValue(6));
		Game.press(-4);
		Game.press(-4); // stone 181, 100
		Game.press(-5);
		Game.press(-5);
		assertEquals(60, gold());
		Game.press(-5);
		Game.press(-5);
		assertEquals(DataTables.getString(-21), Engine.messages.elementAt(0));
		assertEquals(60, gold());
		assertEquals(1, DataTables.getItemValue(181));
		Game.press(-7);
		Game.press(-7);
		Game.press(-7);
		assertEquals(0, ForgeScene.state);
	}

	@Test
	@Order(3)
	void bagSellsForAQuarter() throws Exception {
		java.util.Vector<?> list = Game.canvas.gameScene.candidates;
		Game.press(-7);
		Game.press(-4);
		assertEquals(10, ForgeScene.state);
		Game.press(-5); // weapons
		assertEquals(Arrays.asList(1, 5), list);
		Game.press(-2);
		assertEquals(Arrays.asList(2), list);
		Game.press(-2);
		assertEquals(Arrays.asList(3), list);
		Game.press(-2);
		assertEquals(Arrays.asList(153, 154, 0, 180, 6, 181), list);
		Game.press(-5);
		assertEquals(11, ForgeScene.state);
		Game.press(-5);
		Game.press(-5);
		assertEquals(5, DataTables.getItemValue(153)); // kind 3 is not sold
		assertEquals(11, ForgeScene.state);
		assertEquals(60, gold());

		Game.press(-7);
		Game.press(-1);
		Game.press(-1);
		Game.press(-5);
		Game.press(-5);
		Game.press(-5); // sell the armour: 150 / 4
		assertEquals(97, gold());
		assertEquals(0, DataTables.getItemValue(2));
		assertEquals(0, list.size());
	}

	@Test
	@Order(4)
	void paidItemShopIsRefusedAndConfigDraws() throws Exception {
		ShopDialog.open(0, 0, 0, 0, (byte) 1);
		long end = System.currentTimeMillis() + 5000;
		while (MessageSender.getState() != 2 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(2, MessageSender.getState());
		GameConfig.paint(Game.screen.getGraphics());
		assertEquals(0, Game.pixel(0, 0));
		assertTrue(Game.count(0xFFDE99, 40, 60, 160, 120) > 0);
	}
}
