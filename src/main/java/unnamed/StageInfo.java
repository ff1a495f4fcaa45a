package unnamed;

/**
 * The stage the game screen is in: the ForgeScene state.
 */
public final class StageInfo {

	public static int getCurrentStage() {
		return ForgeScene.getState();
	}
}
