package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Actor whose enter, update and paint steps all do nothing.
 */
public final class Particle extends Actor {

	protected final void onEnter() {
	}

	public final void update() {
	}

	protected final void paint(Graphics g) {
	}

	public Particle(short tag, int depth) {
		super(tag, depth);
	}
}
