package unnamed;

/**
 * Player settings kept by the canvas: the sound flag, and the name and two numbers the save
 * writes.
 */
public final class UiState {

	public String name = "";
	public int silver;
	public int level;
	private boolean sound = true;

	public boolean getFlag() {
		return sound;
	}

	public void setFlag(boolean on) {
		sound = on;
	}
}
