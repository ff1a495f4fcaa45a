package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * On map 2 (野外): wolf 11 (HP 30, attack 9, defence 2, exp 15, gold 10), bandit 12 (HP 40,
 * attack 11, defence 3, exp 20) and fox 13; the hero starts at HP 120, attack 12, defence 5,
 * level 1 (tools/GenData.java). The methods run in order on one game.
 */
@TestMethodOrder(OrderAnnotation.class)
class FightTest {

	static Actor enemy(int id) {
		return SpriteLayer.findById(id);
	}

	static void hold(int key, java.util.function.BooleanSupplier until, int limit) throws Exception {
		Game.canvas.keyPressed(key);
		Game.until(until, limit);
		Game.canvas.keyReleased(key);
	}

	static boolean onMap(String title) {
		return title.equals(GameMap.title) && Game.gameState() == 3 && Game.currentScene() instanceof ForgeScene;
	}

	/** A new game, the welcome message closed, then east along the road to map 2. */
	static void toField() throws Exception {
		if (World.hero != null && onMap("2")) {
			return;
		}
		Game.toTitle();
		Game.newGame();
		Game.until(() -> Engine.instance.window.visible, 10);
		Game.press(-6);
		hold(-4, () -> onMap("2"), 300);
	}

	/** Enter strikes; waits until the attack action has ended. */
	static void strike() throws Exception {
		Game.press(-5);
		Game.until(() -> World.hero.isReady(), 30);
	}

	@Test
	@Order(1)
	void enemyChasesAroundWallAndStrikes() throws Exception {
		toField();
		Actor wolf = enemy(11);
		// west of the wall at columns 6-8, rows 4-6; the wolf is east of it, 7 columns away
		World.hero.shape.x = 5 * 16 + 8;
		World.hero.shape.y = 5 * 16 + 15;
		assertTrue(wolf.shape.x > 9 * 16);
		boolean besideWall = false;
		for (int i = 0; i < 400 && World.hero.getAttribute(0, true) == 120; i++) {
			Game.frame();
			besideWall |= wolf.shape.x >= 6 * 16 && wolf.shape.x < 9 * 16;
		}
		assertTrue(besideWall, "passed the wall's columns");
		assertTrue(Math.abs(wolf.shape.x - World.hero.shape.x) <= 16 && Math.abs(wolf.shape.y - World.hero.shape.y) <= 16);
		assertEquals(120 - (9 - 5), World.hero.getAttribute(0, true));
	}

	@Test
	@Order(2)
	void heroDefeatsEnemyWhichStaysGone() throws Exception {
		toField();
		Actor wolf = enemy(11);
		World.hero.shape.x = wolf.shape.x - 16;
		World.hero.shape.y = wolf.shape.y;
		int gold = World.hero.getAttribute(11, false);
		int exp = World.hero.getAttribute(10, false);
		strike();
		assertEquals(30 - (12 - 2), wolf.getAttribute(0, true));
		strike();
		strike();
		assertEquals(0, wolf.getAttribute(0, true));
		assertFalse(wolf.flag.active);
		assertEquals(1, wolf.record.state);
		assertEquals(gold + 10, World.hero.getAttribute(11, false));
		assertEquals(exp + 15, World.hero.getAttribute(10, false));
		// the death effect (grey) shows where the wolf stood, then the spot is bare ground
		int x = wolf.shape.x, y = wolf.shape.y - 12;
		boolean effect = false;
		for (int i = 0; i < 12; i++) {
			Game.frame();
			effect |= Game.pixel(x + Sprite.cameraOffsetX, y + Sprite.cameraOffsetY) == 0xC0C0C0;
		}
		assertTrue(effect);
		Game.frames(10);
		int ground = Game.pixel(x + Sprite.cameraOffsetX, y + Sprite.cameraOffsetY);
		assertNotEquals(0xC0C0C0, ground);
		assertNotEquals(0xD03030, ground);

		// out by the west exit to map 1 and back by its east exit
		hold(-2, () -> World.hero.shape.y >= 14 * 16 + 15, 100);
		hold(-3, () -> onMap("1"), 200);
		hold(-4, () -> onMap("2"), 200);
		wolf = enemy(11);
		assertEquals(1, wolf.record.state);
		assertEquals(12 * 16 + 8, wolf.shape.x);
		assertNotEquals(0xD03030, Game.pixel(wolf.getScreenX(), wolf.getScreenY() - 12));
		World.hero.shape.x = wolf.shape.x - 16;
		World.hero.shape.y = wolf.shape.y;
		strike();
		assertEquals(gold + 10, World.hero.getAttribute(11, false));
	}

	@Test
	@Order(3)
	void enoughExperienceRaisesTheLevel() throws Exception {
		toField();
		Actor bandit = enemy(12);
		Game.press(-3); // face west
		World.hero.shape.x = bandit.shape.x + 16;
		World.hero.shape.y = bandit.shape.y;
		World.hero.changeAttribute(false, false, 10, GraphicsUtil.expTable[1] - 1);
		for (int i = 0; i < 8 && bandit.flag.active; i++) {
			strike();
		}
		assertEquals(17, ForgeScene.getState());
		assertEquals(2, World.hero.getAttribute(12, false));
		assertEquals(20 - 1, World.hero.getAttribute(10, false));
		// level 2 adds 10 HP and 2 attack; HP is refilled
		assertEquals(130, World.hero.getAttribute(0, false));
		assertEquals(130, World.hero.getAttribute(0, true));
		assertEquals(14, World.hero.getAttribute(2, false));
		Game.press(-6);
		assertEquals(0, ForgeScene.getState());
	}

	@Test
	@Order(4)
	void zeroHpEndsTheGameAndANewGameStartsFresh() throws Exception {
		toField();
		Actor fox = enemy(13);
		World.hero.shape.x = fox.shape.x + 16;
		World.hero.shape.y = fox.shape.y;
		World.hero.changeAttribute(true, false, 0, 1);
		Game.until(() -> ForgeScene.getState() == 20, 200);
		assertEquals(0, World.hero.getAttribute(0, true));
		Game.press(-5);
		Game.untilScene(MenuScene.class);
		Game.newGame();
		assertEquals("1", GameMap.title);
		assertEquals(1, World.hero.getAttribute(12, false));
		assertEquals(0, World.hero.getAttribute(10, false));
		assertEquals(120, World.hero.getAttribute(0, false));
		assertEquals(120, World.hero.getAttribute(0, true));
	}

	@Test
	@Order(5)
	void damageDefeatAndLevelRules() throws Exception {
		if (World.hero == null) {
			Game.toTitle();
		}
		Actor hero = new Actor((short) 100, 901);
		Actor.attack(new Actor((short) 1, 902), hero, false); // attack 1 against defence 5
		assertEquals(119, hero.getAttribute(0, true));
		Actor.attack(new Actor((short) 11, 903), hero, false); // 9 against 5
		assertEquals(115, hero.getAttribute(0, true));

		Actor wolf = new ChaserSprite((short) 11, 904);
		wolf.setAnimation("e_1.ani");
		wolf.changeAttribute(true, false, 0, 5);
		Actor.attack(hero, wolf, false); // 10 against 5 HP left
		assertEquals(0, wolf.getAttribute(0, true));
		assertFalse(wolf.flag.active);
		assertEquals(1, wolf.record.state);
		assertEquals(500 + 10, hero.getAttribute(11, false));
		assertEquals(15, hero.getAttribute(10, false));

		// three levels at once: 50 + 70 + 90 experience (stat rows: +10 HP, +2 attack a level)
		hero.gainExperience(GraphicsUtil.expTable[1] + GraphicsUtil.expTable[2] + GraphicsUtil.expTable[3] - 15 + 5);
		assertEquals(4, hero.getAttribute(12, false));
		assertEquals(5, hero.getAttribute(10, false));
		assertEquals(18, hero.getAttribute(2, false));
		assertEquals(150, hero.getAttribute(0, false));
		assertEquals(150, hero.getAttribute(0, true));
		assertEquals(17, ForgeScene.getState());
		ForgeScene.setState((byte) 0);
	}
}
