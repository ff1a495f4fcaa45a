package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What the engine draws over every screen: the open message window and the newest notices of
 * Engine.messages, each shown for 30 frames. finished is true in the frame a window closes.
 */
public final class EngineView {

	public boolean finished;
	private int shown;

	public void paint(Graphics g) {
		if (Engine.instance.window.visible) {
			Engine.instance.window.paint(g);
		}
		if (Engine.messages.size() > 0 && ++shown > 30) {
			Engine.messages.removeElementAt(Engine.messages.size() - 1);
			shown = 0;
		}
		int count = Math.min(2, Engine.messages.size());
		if (count == 0) {
			return;
		}
		g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
		g.setColor(0x202020);
		g.fillRect(20, 40, GraphicsUtil.screenWidth - 40, count * 18 + 4);
		GraphicsUtil.setTextColor(0xFFFFFF, -1);
		for (int i = 0; i < count; i++) {
			GraphicsUtil.drawText(g, String.valueOf(Engine.messages.elementAt(i)), GraphicsUtil.screenWidth / 2, 43 + i * 18, 17);
		}
	}
}
