package com.hf.base;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet: shows the one GameCanvas and starts its loop.
 */
public class GameMidlet extends MIDlet {

	public static GameMidlet instance;
	private GameCanvas canvas;

	public GameMidlet() {
		instance = this;
	}

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
		canvas.startThread();
	}

	// the emulator pauses an iconified app without hiding the canvas
	protected void pauseApp() {
		canvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
	}
}
