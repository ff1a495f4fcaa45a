package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Runs the map's events: an event started by the hero runs its commands in order, waiting while
 * a message window is open. messages holds menu notices, newest first; counters and variables are
 * the game's switches, saved with the game.
 */
public final class Engine {

	public static Engine instance;
	public static GameCanvas canvas;
	public static boolean active;
	public static boolean paused;
	public static boolean hasPending;
	public static Vector messages = new Vector();
	public static int[] counters = new int[200];
	public static int[] variables = new int[200];
	public static Sprite currentScreen;

	public EngineView uiState = new EngineView();
	public EngineState state = new EngineState();
	public Assets window;
	private Vector queue = new Vector();
	private Text running;
	private int step;
	private int targetX;
	private int targetY;

	public static void loadResources() {
		try {
			// the quick bar's skill icons, which ForgeScene takes from the cache
			GameMap.tileCache.put("jineng.png", Image.createImage("/engine/systemimg/jineng.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		instance = new Engine();
		instance.window = new Assets();
		SpiritData.reset();
	}

	public static void initState() {
		counters = new int[200];
		variables = new int[200];
		messages.removeAllElements();
		active = true;
	}

	/**
	 * True while a map change waits for its load.
	 */
	public static boolean isSuspended() {
		return hasPending;
	}

	/**
	 * True once the engine is stopped.
	 */
	public static boolean isBusy() {
		return !active;
	}

	public void start(Text event) {
		queue.addElement(event);
	}

	/**
	 * One step a frame. A message window keeps the world paused until the frame after it closes.
	 */
	public void update() {
		uiState.finished = false;
		if (window.visible) {
			uiState.finished = window.update();
			return;
		}
		state.paused = false;
		while (running != null || queue.size() > 0) {
			if (running == null) {
				running = (Text) queue.elementAt(0);
				queue.removeElementAt(0);
				step = 0;
				if (running.once) {
					if (running.state != 0) {
						running = null;
						continue;
					}
					running.state = 1;
				}
			}
			if (step >= running.script.size()) {
				running = null;
			} else if (!run((Object[]) running.script.elementAt(step++))) {
				return;
			}
		}
	}

	/**
	 * Runs one command; false when the script has to wait.
	 */
	private boolean run(Object[] command) {
		switch (((Integer) command[0]).intValue()) {
		case 0:
			GameMap.title = (String) command[1];
			targetX = ((Integer) command[2]).intValue();
			targetY = ((Integer) command[3]).intValue();
			hasPending = true;
			GameCanvas.enterLoadingTip(2);
			return false;
		case 1:
			window.init((String) command[1], (byte) ((Integer) command[2]).intValue(), (byte) 0, -100, (byte) 0, "", "");
			window.visible = true;
			state.paused = true;
			return false;
		case 2:
			fill(ForgeScene.itemSlots, (short[]) command[1]);
			ForgeScene.menuAnim.play(8, 0);
			ForgeScene.setState((byte) 9);
			return true;
		case 3:
			fill(ForgeScene.equipSlots, (short[]) command[1]);
			ForgeScene.setState((byte) 14);
			return true;
		case 4:
			ForgeScene.recipeIndex = ((Integer) command[1]).intValue();
			ForgeScene.setState((byte) 15);
			return true;
		case 5:
			counters[((Integer) command[1]).intValue()] = ((Integer) command[2]).intValue();
			return true;
		case 6:
			((SpiritData) (((Integer) command[1]).intValue() == 0 ? SpiritData.mainList : SpiritData.branchList)
					.elementAt(((Integer) command[2]).intValue())).state = ((Integer) command[3]).intValue();
			return true;
		case 7:
			World.hero.changeItem(((Integer) command[1]).intValue(), ((Integer) command[2]).intValue(), true);
			return true;
		default:
			ForgeScene.canSave = false;
			return true;
		}
	}

	private static void fill(short[] slots, short[] ids) {
		for (int i = 0; i < slots.length; i++) {
			slots[i] = i < ids.length ? ids[i] : -1;
		}
	}

	/**
	 * Called when a map has loaded: a pending map change puts the start at its target, and the
	 * camera follows the hero.
	 */
	public void refresh() {
		active = true;
		running = null;
		queue.removeAllElements();
		if (hasPending) {
			GameMap.startX = targetX;
			GameMap.startY = targetY;
			hasPending = false;
		}
		GameMap.instance.setViewRole();
	}

	public void stop() {
		running = null;
		queue.removeAllElements();
		window.visible = false;
		state.paused = false;
	}

	public static void save(DataOutputStream out) throws IOException {
		for (int i = 0; i < counters.length; i++) {
			out.writeInt(counters[i]);
		}
		for (int i = 0; i < variables.length; i++) {
			out.writeInt(variables[i]);
		}
	}

	public static void load(DataInputStream in) throws IOException {
		for (int i = 0; i < counters.length; i++) {
			counters[i] = in.readInt();
		}
		for (int i = 0; i < variables.length; i++) {
			variables[i] = in.readInt();
		}
	}
}
