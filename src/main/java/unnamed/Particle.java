package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Actor whose AI, idle and render steps all do nothing: an invisible marker.
 */
public final class Particle extends Actor {

	protected final void updateAi() {
	}

	public final void idle() {
	}

	protected final void render(Graphics g) {
	}

	public Particle(short type, int id) {
		super(type, id);
	}
}
