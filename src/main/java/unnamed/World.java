package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The actors of the current map, the hero among them, and what a load hands on to the next map.
 * settings maps an actor id (as a string) to its saved active flag ("0" or "1").
 */
public final class World {

	public static Hero hero;
	public static Vector actors = new Vector();
	public static int cameraX;
	public static int cameraY;
	public static Overlay overlay = new Overlay();
	public static Hashtable settings = new Hashtable();
	public static boolean loaded;
}
