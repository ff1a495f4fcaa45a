package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's full-screen canvas, which no Maven registry serves: a plain
 * MIDP 2 Canvas.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
	}
}
