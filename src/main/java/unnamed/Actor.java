package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A character on the map. Attributes come from property.bin by type plus the stat row of its
 * level: 0 HP and 1 MP (current and maximum), 2 to 9 attack, defence, magic attack, magic
 * defence, hit, dodge and the two critical values, 10 experience, 11 gold, 12 level, 13 speed,
 * 14 motion mode, 15 sight, 16 attack cooldown. shape is its one Animation; its x and y are the
 * feet in map pixels. Actions: 0 to 2 stand, 3 to 5 walk, 12 to 14 attack (up, side, down).
 */
public class Actor {

	public static Actor currentActor;

	public short type;
	public int id;
	public ActorFlag flag = new ActorFlag();
	public Text record;
	public Animation shape;
	public String resourceName;
	public int spriteId;
	public Motion motion = new Motion();
	public byte action = 2;
	public byte direction;
	public int stateCode;
	public int mode;
	public short[] slots = { -1, -1, -1, -1 };
	public Vector items = new Vector();
	public int[][] baseAttributes = new int[10][1];
	int[][] attributes = new int[17][2];
	byte facing = 2;
	private boolean playingOnce;
	private int wanderTimer;
	private byte wanderWay = 3;

	public Actor(short type, int id) {
		this.type = type;
		this.id = id;
		this.record = new Text(id);
		int[] base = DataTables.getPropertyValues(type, 1);
		int[] row = DataTables.getStatRow(base[12]);
		for (int k = 0; k < attributes.length; k++) {
			attributes[k][0] = attributes[k][1] = base[k] + (k < 10 ? row[k] : 0);
			if (k < 10) {
				baseAttributes[k][0] = attributes[k][1];
			}
		}
		motion.speed = base[13];
		motion.mode = base[14];
	}

	public static int countItem(int id) {
		return DataTables.getItemValue(id);
	}

	/**
	 * The attacker's damage is taken from the target's HP. An actor brought to 0 HP is defeated.
	 */
	public static void attack(Actor attacker, Actor target, boolean showHit) {
		target.changeAttribute(true, true, 0, -attacker.damage(target));
		if (showHit) {
			Overlay.add("shoushangtexiao.ani", target.shape.x, target.shape.y);
		}
		if (target.getAttribute(0, true) <= 0) {
			target.defeated(attacker);
		}
	}

	/**
	 * Attack less the target's defence, at least 1.
	 */
	int damage(Actor target) {
		return Math.max(1, getAttribute(2, true) - target.getAttribute(3, true));
	}

	/**
	 * The hero's defeat ends the game. Any other actor leaves the map for good (its record is
	 * switched) and gives the winner its experience and gold.
	 */
	void defeated(Actor winner) {
		if (this == World.hero) {
			ForgeScene.setState((byte) 20);
			return;
		}
		flag.active = false;
		record.state = 1;
		Overlay.add("xiaoguaisiwangtexiao.ani", shape.x, shape.y);
		winner.changeAttribute(false, true, 11, getAttribute(11, false));
		winner.gainExperience(getAttribute(10, false));
	}

	/**
	 * Each time experience reaches GraphicsUtil.expTable[level], the level rises by one with the
	 * gains of DataTables.getLevelGains, HP and MP are refilled and the level-up panel opens.
	 */
	void gainExperience(int amount) {
		changeAttribute(false, true, 10, amount);
		int level;
		while (getAttribute(10, false) >= GraphicsUtil.expTable[level = getAttribute(12, false)]) {
			changeAttribute(false, true, 10, -GraphicsUtil.expTable[level]);
			changeAttribute(false, false, 12, level + 1);
			int[] gains = DataTables.getLevelGains(level + 1);
			for (int k = 0; k < 10; k++) {
				baseAttributes[k][0] += gains[k];
				changeAttribute(false, true, k, gains[k]);
			}
			changeAttribute(true, false, 0, getAttribute(0, false));
			changeAttribute(true, false, 1, getAttribute(1, false));
			ForgeScene.setState((byte) 17);
		}
	}

	/**
	 * current picks the current value of HP or MP instead of the maximum; other attributes have
	 * one value.
	 */
	public int getAttribute(int index, boolean current) {
		return attributes[index][current && index < 2 ? 0 : 1];
	}

	/**
	 * add adds value, otherwise value replaces the attribute. A lower maximum also lowers the
	 * current value; the current value stays between 0 and the maximum.
	 */
	public void changeAttribute(boolean current, boolean add, int index, int value) {
		int[] pair = attributes[index];
		int slot = current && index < 2 ? 0 : 1;
		pair[slot] = add ? pair[slot] + value : value;
		pair[0] = index < 2 ? Math.max(0, Math.min(pair[0], pair[1])) : pair[1];
	}

	/**
	 * Adds (add true) or sets the carried amount of an item; items lists the ids carried.
	 */
	public void changeItem(int id, int amount, boolean add) {
		DataTables.setItemValue(id, amount, add);
		Integer key = new Integer(id);
		if (DataTables.getItemValue(id) > 0) {
			if (!items.contains(key)) {
				items.addElement(key);
			}
		} else {
			items.removeElement(key);
		}
	}

	/**
	 * A positive id equips the item in the slot of its kind, taking off what was there; a negative
	 * id takes the item's bonuses off. Columns 1 to 10 of an item add to attributes 0 to 9.
	 */
	public void applyItem(int id) {
		int sign = id < 0 ? -1 : 1;
		short[] item = DataTables.getItemShorts(id * sign, 1);
		if (sign > 0) {
			if (slots[item[12]] != -1) {
				applyItem(-slots[item[12]]);
			}
			slots[item[12]] = (short) id;
		}
		for (int k = 0; k < 10; k++) {
			changeAttribute(false, true, k, sign * item[k + 1]);
		}
	}

	public void setAnimation(String name) {
		resourceName = name;
		setViewRole((byte) 0, (byte) 0);
	}

	/**
	 * Role 0 shows the actor's own animation; another role shows name_role+variant.ani, where
	 * that file exists.
	 */
	public void setViewRole(byte role, byte variant) {
		Animation view = Animation.load(role == 0 ? resourceName : resourceName.substring(0, resourceName.length() - 4) + "_" + role + variant + ".ani", (byte) 0);
		if (view != null) {
			if (shape != null) {
				view.x = shape.x;
				view.y = shape.y;
			}
			shape = view;
			setAction(action, direction);
		}
	}

	public void setX(int x, boolean checked) {
		if (!checked || !blocked(x, shape.y)) {
			shape.x = x;
		}
	}

	public void setY(int y, boolean checked) {
		if (!checked || !blocked(shape.x, y)) {
			shape.y = y;
		}
	}

	public void moveX(int dx, boolean checked) {
		int x = shape.x;
		setX(x + dx, checked);
		if (checked && shape.x == x) {
			slide(true, x + dx, Math.abs(dx));
		}
	}

	public void moveY(int dy, boolean checked) {
		int y = shape.y;
		setY(y + dy, checked);
		if (checked && shape.y == y) {
			slide(false, y + dy, Math.abs(dy));
		}
	}

	/**
	 * A step to 'to' was stopped by a wall. When the feet straddle two rows (a step along x) or two
	 * columns (along y), the actor moves up to 'step' toward the lane of the one the step can pass,
	 * so that it slips around corners.
	 */
	private void slide(boolean alongX, int to, int step) {
		int size = alongX ? TileLayer.getTileHeight() : TileLayer.getTileWidth();
		int at = alongX ? shape.y : shape.x;
		for (int k = 0; k < 2; k++) {
			// the feet span y-6..y-1 and x-6..x+5; a lane puts them inside one row (column)
			int lane = alongX ? (at - 6 + 5 * k) / size * size + size - 1 : (at - 6 + 11 * k) / size * size + size / 2;
			if (lane != at && !(alongX ? blocked(to, lane) : blocked(lane, to))) {
				int next = at + Math.max(-step, Math.min(step, lane - at));
				if (alongX) {
					setY(next, true);
				} else {
					setX(next, true);
				}
				return;
			}
		}
	}

	/**
	 * The feet (12 by 6 pixels) may not leave the map or touch a blocked cell.
	 */
	private static boolean blocked(int x, int y) {
		return x - 6 < 0 || y - 6 < 0 || x + 6 >= TileLayer.getWidth() || y >= TileLayer.getHeight()
				|| GameMap.instance.isPixelBlocked(x - 6, y - 6) || GameMap.instance.isPixelBlocked(x + 5, y - 6)
				|| GameMap.instance.isPixelBlocked(x - 6, y - 1) || GameMap.instance.isPixelBlocked(x + 5, y - 1);
	}

	public int getScreenX() {
		return shape.x + Sprite.cameraOffsetX;
	}

	public int getScreenY() {
		return shape.y + Sprite.cameraOffsetY;
	}

	/**
	 * Loops action: facing 0 up, 1 side, 2 down; direction 1 faces left.
	 */
	public void setAction(byte action, byte direction) {
		this.action = action;
		this.direction = direction;
		this.playingOnce = false;
		shape.play(action, direction);
	}

	/**
	 * Plays action once, then the actor stands facing the same way. An attack action strikes when
	 * it ends.
	 */
	public void playAction(short action, byte once, byte facing, byte direction) {
		this.facing = facing;
		setAction((byte) action, direction);
		this.playingOnce = once == 1;
	}

	public boolean isReady() {
		return !playingOnce;
	}

	/**
	 * Walks at half its speed in a random direction, or stands, choosing again every 20 ticks.
	 */
	public void wander(Actor actor) {
		if (--actor.wanderTimer < 0) {
			actor.wanderTimer = 20;
			actor.wanderWay = (byte) GraphicsUtil.randomIntRange(0, 4);
			if (actor.wanderWay < 3) {
				actor.facing = actor.wanderWay;
				actor.direction = (byte) GraphicsUtil.randomIntRange(0, 1);
			}
			actor.setAction((byte) (actor.wanderWay < 3 ? actor.facing + 3 : actor.facing), actor.direction);
		}
		int speed = actor.motion.speed / 2;
		if (actor.wanderWay == 1) {
			actor.moveX(actor.direction == 1 ? -speed : speed, true);
		} else if (actor.wanderWay != 3 && actor.wanderWay != 4) {
			actor.moveY(actor.wanderWay == 0 ? -speed : speed, true);
		}
	}

	/**
	 * The world moves only on the map screen with no message waiting.
	 */
	protected boolean frozen() {
		return ForgeScene.getState() != 0 || Engine.instance.state.paused || !flag.active || record.state != 0;
	}

	public void prepare() {
		if (frozen()) {
			return;
		}
		shape.advance();
		if (playingOnce && shape.isFinished()) {
			if (action >= 12 && action <= 14) {
				strike();
			}
			setAction(facing, direction);
		}
	}

	/**
	 * Hits every opponent whose hurt box (3) meets this actor's reach (1): the hero hits enemies,
	 * enemies hit the hero.
	 */
	private void strike() {
		for (int i = 0; i < World.actors.size(); i++) {
			Actor target = (Actor) World.actors.elementAt(i);
			if ((this == World.hero ? target instanceof ChaserSprite : target == World.hero) && !target.frozen()
					&& GraphicsUtil.checkSpriteHit(shape, 1, true, target.shape, 3, true)) {
				attack(this, target, true);
			}
		}
	}

	public void move() {
		if (frozen()) {
			idle();
		} else {
			updateAi();
		}
	}

	protected void paint(Graphics g) {
		if (flag.active && record.state == 0) {
			shape.draw(g, getScreenX(), getScreenY());
			render(g);
		}
	}

	/**
	 * The step taken while the world stands still.
	 */
	public void idle() {
	}

	/**
	 * The step taken each tick on the map.
	 */
	protected void updateAi() {
	}

	/**
	 * Drawn over the actor.
	 */
	protected void render(Graphics g) {
	}
}
