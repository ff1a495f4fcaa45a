package unnamed;

/**
 * An actor's switches: an inactive actor is off the map.
 */
public final class ActorFlag {

	public boolean active = true;
}
