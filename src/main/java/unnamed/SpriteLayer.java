package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Layer type 3: the map's actors, kept in World.actors. Body: short start x, short start y (the
 * hero's feet), short count, then per actor int id, short type, byte kind (0 NPC, 1 enemy,
 * 2 invisible marker), short x, short y and a UTF animation name. The hero (id -100) is not in the
 * list: it is made here at the start of a new game and carried from map to map.
 */
public final class SpriteLayer extends Sprite {

	public static void load(DataInputStream stream) throws IOException {
		GameMap.startX = stream.readShort();
		GameMap.startY = stream.readShort();
		World.actors.removeAllElements();
		if (World.hero == null) {
			World.hero = new Hero((short) 100, -100);
			Actor.currentActor = World.hero;
			int[] items = DataTables.getPropertyValues(100, 2);
			for (int i = 0; items != null && i + 1 < items.length; i += 2) {
				World.hero.changeItem(items[i], items[i + 1], true);
			}
		}
		World.actors.addElement(World.hero);
		int count = stream.readShort();
		for (int i = 0; i < count; i++) {
			int id = stream.readInt();
			short type = stream.readShort();
			byte kind = stream.readByte();
			Actor actor = kind == 1 ? new ChaserSprite(type, id) : kind == 2 ? new Particle(type, id) : new Actor(type, id);
			short x = stream.readShort();
			short y = stream.readShort();
			actor.setAnimation(stream.readUTF());
			actor.setX(x, false);
			actor.setY(y, false);
			String saved = (String) World.settings.get(String.valueOf(id));
			if (saved != null) {
				actor.flag.active = saved.equals("1");
			}
			World.actors.addElement(actor);
		}
		World.settings.clear();
	}

	public static Actor findById(int id) {
		for (int i = 0; i < World.actors.size(); i++) {
			Actor actor = (Actor) World.actors.elementAt(i);
			if (actor.id == id) {
				return actor;
			}
		}
		return null;
	}

	/**
	 * Health bars over the enemies that have been hit.
	 */
	public static void paintSprites(Graphics g) {
		for (int i = 0; i < World.actors.size(); i++) {
			Actor actor = (Actor) World.actors.elementAt(i);
			int health = actor.getAttribute(0, true);
			int max = actor.getAttribute(0, false);
			if (actor instanceof ChaserSprite && actor.flag.active && health < max) {
				int x = actor.getScreenX() - 10;
				int y = actor.getScreenY() - actor.shape.getHeight() - 5;
				g.setColor(0);
				g.fillRect(x, y, 20, 3);
				g.setColor(0xFF0000);
				g.fillRect(x, y, 20 * health / max, 3);
			}
		}
	}

	/**
	 * A shadow under each actor on the map, drawn before the actors.
	 */
	public final void paint(Graphics g) {
		g.setColor(0x303030);
		for (int i = 0; i < World.actors.size(); i++) {
			Actor actor = (Actor) World.actors.elementAt(i);
			if (actor.flag.active && actor.shape != null) {
				g.fillArc(actor.getScreenX() - 7, actor.getScreenY() - 3, 14, 6, 0, 360);
			}
		}
	}

	public final void update() {
	}

	public final void reset() {
		World.actors.removeAllElements();
	}
}
