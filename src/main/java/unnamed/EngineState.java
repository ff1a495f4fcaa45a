package unnamed;

/**
 * The engine's run state: paused while a message window waits for the player.
 */
public final class EngineState {

	public boolean paused;
}
