package unnamed;

public final class Bullet {

	/**
	 * The bullet animation comes from the char five from the end of actor.aniFile, so "...3.ani"
	 * loads "bullet_3.ani". That char must be a digit or parseInt throws.
	 */
	public Bullet(Actor actor, Actor target, int x, int y, int colorId, int power) {
		moving = false;
		deltaX = 0;
		deltaY = 0;
		angle = 0;
		String frameName;
		int idx = Integer.parseInt((frameName = actor.aniFile).substring(frameName.length() - 5, frameName.length() - 4));
		animation = Animation.load((new StringBuilder("bullet_")).append(idx).append(".ani").toString(), (byte) 0);
		this.target = target;
		this.x = x;
		this.y = y;
		speed = 6;
		this.power = power;
	}

	public final boolean moveTowardTarget() {
		animation.nextFrame();
		// Returns true when the 10x10 box at the bullet's position meets rect 3 of the target's
		// animation.
		short triggerRect[] = target.animation.getRect(3);
		if (GraphicsUtil.rectsIntersect(x, y, 10, 10, triggerRect[0] + target.animation.x, triggerRect[1] + target.animation.y,
				triggerRect[2], triggerRect[3]))
			return true;
		if (moving) {
			x += deltaX;
			y += deltaY;
			return false;
		}
		// The step is computed once on the first move and then reused
		try {
			int x1 = x;
			int y1 = y;
			int x2 = target.animation.x;
			int y2 = target.animation.y;
			int distance = 0;
			int xDist = Math.abs(x1 - x2);
			int yDist = Math.abs(y1 - y2);
			if ((distance = xDist * xDist + yDist * yDist) < 0)
				distance = 0;
			int time = MathUtil.toInt(MathUtil.sqrt(MathUtil.toFixed(distance))) / speed;
			// If the target is closer than speed, time is 0 and this throws. The exception is
			// caught, the bullet stays put, and the step is computed again on the next call.
			int averageSpeedX = xDist / time;
			int averageSpeedY = yDist / time;
			deltaX = x1 <= x2 ? averageSpeedX : -averageSpeedX;
			deltaY = y1 <= y2 ? averageSpeedY : -averageSpeedY;
			x += deltaX;
			y += deltaY;
			moving = true;
		} catch (Exception e) {
		}
		return false;
	}

	public Animation animation;
	public Actor target;
	public int x;
	public int y;
	private int speed;
	public int power;
	private boolean moving;
	private int deltaX;
	private int deltaY;
	public int angle;
}
