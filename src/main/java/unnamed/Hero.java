package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player's character (id -100). It walks with the arrows or 2/4/6/8; Enter or 5 acts on the
 * event in front of it, or else strikes; 1, 3, 7 and 9 cast the skill of quick slot 0 to 3.
 */
public final class Hero extends Actor {

	private static final int[] QUICK_KEYS = { Input.KEY_1, Input.KEY_3, Input.KEY_7, Input.KEY_9 };

	public short[] skillBar = { -1, -1, -1, -1, -1 };
	// the magic.bin row of the skill the running attack action casts, null for a plain strike
	private short[] casting;
	public int tileX;
	public int tileY;

	public Hero(short type, int id) {
		super(type, id);
		setAnimation("hero.ani");
	}

	protected final void updateAi() {
		if (!isReady()) {
			return;
		}
		if (Input.justPressed(Input.ENTER | Input.SELECT_ALT)) {
			// the point 16 pixels in front of the feet
			int x = shape.x + (facing == 1 ? (direction == 1 ? -16 : 16) : 0);
			int y = shape.y - 8 + (facing == 0 ? -16 : facing == 2 ? 16 : 0);
			Text event = GroundLayer.find(x, y, (byte) 1);
			if (event != null) {
				Engine.instance.start(event);
			} else {
				casting = null;
				playAction((short) (12 + facing), (byte) 1, facing, direction);
			}
			return;
		}
		for (int i = 0; i < QUICK_KEYS.length; i++) {
			if (Input.justPressed(QUICK_KEYS[i])) {
				cast(skillBar[i]);
				return;
			}
		}
		byte way = (byte) (Input.isDown(Input.UP | Input.UP_ALT) ? 0 : Input.isDown(Input.DOWN | Input.DOWN_ALT) ? 2
				: Input.isDown(Input.LEFT | Input.LEFT_ALT) || Input.isDown(Input.RIGHT | Input.RIGHT_ALT) ? 1 : -1);
		if (way < 0) {
			if (action != facing) {
				setAction(facing, direction);
			}
			return;
		}
		byte side = way == 1 ? (byte) (Input.isDown(Input.LEFT | Input.LEFT_ALT) ? 1 : 0) : direction;
		if (action != way + 3 || direction != side) {
			facing = way;
			setAction((byte) (way + 3), side);
		}
		if (way == 1) {
			moveX(side == 1 ? -motion.speed : motion.speed, true);
		} else {
			moveY(way == 0 ? -motion.speed : motion.speed, true);
		}
		tileX = shape.x / TileLayer.getTileWidth();
		tileY = shape.y / TileLayer.getTileHeight();
		GroundLayer.stepOn(shape.x, shape.y);
	}

	/**
	 * A learned skill (column 8, its level, above 0) costs column 2 of MP and strikes like the
	 * attack key; the strike deals the skill's damage.
	 */
	private void cast(short id) {
		short[] skill = DataTables.getSkillShorts(id);
		if (skill == null || skill[8] == 0 || getAttribute(1, true) < skill[2]) {
			return;
		}
		changeAttribute(true, true, 1, -skill[2]);
		casting = skill;
		playAction((short) (12 + facing), (byte) 1, facing, direction);
	}

	/**
	 * An upgraded skill keeps its quick slot under its new id.
	 */
	public final void replaceSkill(short from, short to) {
		for (int i = 0; i < skillBar.length; i++) {
			if (skillBar[i] == from) {
				skillBar[i] = to;
			}
		}
	}

	/**
	 * A skill's damage is its expression (column 0, a string of property.bin) over the attack
	 * (\1), the target's defence (\2) and columns 1 (\3) and 5 (\4), at least 1.
	 */
	int damage(Actor target) {
		if (casting == null) {
			return super.damage(target);
		}
		return Math.max(1, GraphicsUtil.evaluateExpression(DataTables.getString(casting[0]),
				new int[] { 0, getAttribute(2, true), target.getAttribute(3, true), casting[1], casting[5] }));
	}

	/**
	 * After the hero is placed: it stands, and a step event under it runs.
	 */
	public final void reset() {
		setAction(facing, direction);
		GroundLayer.stepOn(shape.x, shape.y);
	}

	public final void dispose() {
		items.removeAllElements();
		shape = null;
	}

	/**
	 * Position, attributes, equipment, quick bar and carried item ids, in that order.
	 */
	public final void save(DataOutputStream out) throws IOException {
		out.writeShort(shape.x);
		out.writeShort(shape.y);
		for (int k = 0; k < attributes.length; k++) {
			out.writeInt(attributes[k][0]);
			out.writeInt(attributes[k][1]);
		}
		for (int k = 0; k < baseAttributes.length; k++) {
			out.writeInt(baseAttributes[k][0]);
		}
		for (int i = 0; i < slots.length; i++) {
			out.writeShort(slots[i]);
		}
		for (int i = 0; i < skillBar.length; i++) {
			out.writeShort(skillBar[i]);
		}
		out.writeShort(items.size());
		for (int i = 0; i < items.size(); i++) {
			out.writeShort(((Integer) items.elementAt(i)).intValue());
		}
	}

	/**
	 * Reads what save wrote; the position goes to ForgeScene.savedHeroX and savedHeroY, where the
	 * next map load places the hero.
	 */
	public final void load(DataInputStream in) throws IOException {
		ForgeScene.savedHeroX = in.readShort();
		ForgeScene.savedHeroY = in.readShort();
		for (int k = 0; k < attributes.length; k++) {
			attributes[k][0] = in.readInt();
			attributes[k][1] = in.readInt();
		}
		for (int k = 0; k < baseAttributes.length; k++) {
			baseAttributes[k][0] = in.readInt();
		}
		for (int i = 0; i < slots.length; i++) {
			slots[i] = in.readShort();
		}
		for (int i = 0; i < skillBar.length; i++) {
			skillBar[i] = in.readShort();
		}
		items.removeAllElements();
		for (int i = in.readShort(); i > 0; i--) {
			items.addElement(new Integer(in.readShort()));
		}
	}
}
