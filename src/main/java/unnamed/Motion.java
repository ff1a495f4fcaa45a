package unnamed;

/**
 * How an actor moves: mode 0 stands still, any other mode chases; speed is pixels per tick.
 */
public final class Motion {

	public int mode;
	public int speed;
}
