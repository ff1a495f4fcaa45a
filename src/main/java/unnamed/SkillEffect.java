/*
 * Builds a skill's animation from its skill data and works out the animation's total length in
 * ticks, which is kept in frameCount. attack tests the animation against a target, and on a hit it
 * stores the computed damage in the damage field for the caller to read. lastX and lastY hold the
 * animation position of the last hit, so a second hit is refused until the animation has moved.
 */
package unnamed;

public final class SkillEffect {
	public Animation animation = null;

	public int frameCount = 0;
	public Actor role;
	public int lastY;
	public int lastX;
	public int level;
	public int skillId;
	public int damage;

	public SkillEffect(int level, int skillId, int direction, int action,
			int x, int y, Actor role) {
		short animationId=0;
		// entry 4 of the skill data picks the animation file; 7 plays animation 6 on a blacked-out map
		if((animationId = GameData.getSkillDate(skillId)[4])==7){
			GameMap.blackout = true;
			animationId = 6;
		}
		animation = Animation.load("magic_" + animationId + ".ani", (byte)0);
		// Direction 3 plays with the frames of direction 1.
		if (direction == 3) {
			animation.setAction(1, action);
		} else {
			animation.setAction(direction, action);
		}
		animation.offsetX = x;
		animation.offsetY = y;
		this.role = role;
		this.level = level;
		this.skillId = skillId;
		// starts holds a start and an end index for each direction, so the pair for direction d is
		// at 2d and 2d + 1.
		int currentDir = animation.getDirection() << 1;
		int i = animation.getFrameData().starts[currentDir];
		while (i < animation.getFrameData().starts[currentDir + 1]) {
			// Each entry is three shorts and the third is the delay; delay 0 counts one tick and
			// delay d counts d + 1, so delays 0, 2, 0 give a frameCount of 5.
			int delay = animation.getFrameData().entries[i * 3 + 2];
			if (delay == 0) {
				frameCount += 1;
			} else {
				frameCount += delay + 1;
			}
			i += 1;
		}
	}

	public final boolean attack(Actor hitTarget) {
		// The caster never hits itself.
		if (role.equals(hitTarget)) {
			return false;
		}
		// lastX/lastY are not tied to a target, so after any hit no target is struck until the
		// animation position changes.
		if (lastX == animation.getX() && lastY == animation.getY()) {
			return false;
		}
		if (GraphicsUtil.checkSpriteHit(animation, 4, false, hitTarget.position, 3,
				true)) {
			System.out.println(animation.getY());
			short[] skillData = GameData.getSkillDate(skillId);
			lastX = animation.getX();
			lastY = animation.getY();
			int[] extraStats = new int[2];
			int equipResult = 0;
			int i;
			short[] itemData;
			for (i = 0; i < role.equipment.length; i++) {
				// Slot column 1 holds the item id, and -1 marks an empty slot.
				if (role.equipment[i][1] != -1) {
					itemData = GameData
							.getUnitShorts1(role.equipment[i][1]);
					// Magnitudes strictly between 10000 and 20000 are flat bonuses, so 10050 adds
					// 50 and -10050 subtracts 50, since Java's % keeps the sign. Other values are
					// percentages of attribute 4: 30 with attribute 200 adds 60, and 20010 reduces
					// to 10 and adds 20.
					if (Math.abs(itemData[2]) > 10000
							&& Math.abs(itemData[2]) < 20000) {
						equipResult += itemData[2] % 10000;
					} else {
						extraStats[0] += role.getAttribute((byte) 4, false)
								* (itemData[2] % 20000) / 100;
					}
				}
			}
			extraStats[0] += equipResult;
			int itemResult = 0;
			for (i = 0; i < role.items.length; i++) {
				if (role.items[i][1] != -1) {
					itemData = GameData
							.getUnitShorts1(role.items[i][1]);
					if (Math.abs(itemData[2]) > 10000
							&& Math.abs(itemData[2]) < 20000) {
						itemResult += itemData[2] % 10000;
					} else {
						extraStats[0] += role.getAttribute((byte) 4, false)
								* (itemData[2] % 20000) / 100;
					}
				}
			}
			extraStats[0] += itemResult;
			equipResult = 0;
			for (i = 0; i < hitTarget.equipment.length; i++) {
				if (hitTarget.equipment[i][1] != -1) {
					itemData = GameData
							.getUnitShorts1(hitTarget.equipment[i][1]);
					// The same scheme applied to the target's defence, using data column 3 and
					// attribute 5.
					if (Math.abs(itemData[3]) > 10000
							&& Math.abs(itemData[3]) < 20000) {
						equipResult += itemData[3] % 10000;
					} else {
						extraStats[1] += hitTarget.getAttribute((byte) 5, false)
								* (itemData[3] % 20000) / 100;
					}
				}
			}
			extraStats[1] += equipResult;
			itemResult = 0;
			for (i = 0; i < hitTarget.items.length; i++) {
				if (hitTarget.items[i][1] != -1) {
					itemData = GameData
							.getUnitShorts1(hitTarget.items[i][1]);
					if (Math.abs(itemData[3]) > 10000
							&& Math.abs(itemData[3]) < 20000) {
						itemResult += itemData[3] % 10000;
					} else {
						extraStats[1] += hitTarget.getAttribute((byte) 5, false)
								* (itemData[3] % 20000) / 100;
					}
				}
			}
			extraStats[1] += itemResult;
			// stats 1 to 4 (attack, defence and two skill data values) are the inputs to the
			// damage expression named by skill entry 0.
			hitTarget.stats[1] = role.getAttribute((byte) 4, false) + extraStats[0];
			hitTarget.stats[2] = hitTarget.getAttribute((byte) 5, false)
					+ extraStats[1];
			hitTarget.stats[3] = skillData[1];
			hitTarget.stats[4] = skillData[5];
			damage = GraphicsUtil.evaluateExpression(
					GameData.getString(skillData[0]), hitTarget.stats);
			// Damage is at least 1 before the random bonus.
			if (damage <= 0) {
				damage = 1;
			}
			// Adds randomInRange(1, 10) percent with integer division, so 50 damage with a roll of
			// 7 becomes 53.
			damage += (damage * GraphicsUtil.randomInRange(1, 10)) / 100;
			return true;
		}
		return false;
	}
}
