package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Layer type 2: the map's events. Each is a Text record with an area in map pixels, a trigger
 * (0 when the hero steps in, 1 when the hero acts facing into it) and a script of commands; an
 * event marked once runs only while its state is 0. The layer draws a frame on each map exit.
 * Body: short count, then per event int id, short x, y, width, height, byte trigger, byte once
 * (1 or 0), byte command count and the commands.
 */
public final class GroundLayer extends Sprite {

	public static Vector items = new Vector();
	private static Vector entered = new Vector();

	public GroundLayer() {
		Engine.currentScreen = this;
	}

	public final void load(DataInputStream stream) throws IOException {
		items.removeAllElements();
		entered.removeAllElements();
		int count = stream.readShort();
		for (int i = 0; i < count; i++) {
			Text event = new Text(stream.readInt());
			event.x = stream.readShort();
			event.y = stream.readShort();
			event.width = stream.readShort();
			event.height = stream.readShort();
			event.trigger = stream.readByte();
			event.once = stream.readByte() == 1;
			int commands = stream.readByte();
			for (int j = 0; j < commands; j++) {
				event.script.addElement(readCommand(stream));
			}
			items.addElement(event);
		}
	}

	/**
	 * A command is a byte op code and its arguments, kept as Integer, String or short[]: 0 change
	 * map (UTF name, short x, short y), 1 say (UTF text, byte window mode), 2 shop stock and
	 * 3 equipment shop (byte count, shorts item ids), 4 recipe list (short row), 5 set counter
	 * (short index, int value), 6 quest state (byte list, short index, byte state), 7 give item
	 * (short id, short count), 8 no saving on this map.
	 */
	private static Object[] readCommand(DataInputStream stream) throws IOException {
		byte op = stream.readByte();
		switch (op) {
		case 0:
			return new Object[] { new Integer(op), stream.readUTF(), new Integer(stream.readShort()), new Integer(stream.readShort()) };
		case 1:
			return new Object[] { new Integer(op), stream.readUTF(), new Integer(stream.readByte()) };
		case 2:
		case 3:
			short[] ids = new short[stream.readByte()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = stream.readShort();
			}
			return new Object[] { new Integer(op), ids };
		case 4:
			return new Object[] { new Integer(op), new Integer(stream.readShort()) };
		case 5:
			return new Object[] { new Integer(op), new Integer(stream.readShort()), new Integer(stream.readInt()) };
		case 6:
			return new Object[] { new Integer(op), new Integer(stream.readByte()), new Integer(stream.readShort()), new Integer(stream.readByte()) };
		case 7:
			return new Object[] { new Integer(op), new Integer(stream.readShort()), new Integer(stream.readShort()) };
		default:
			return new Object[] { new Integer(op) };
		}
	}

	/**
	 * The event of the given trigger whose area holds the point, if it may run.
	 */
	public static Text find(int x, int y, byte trigger) {
		for (int i = 0; i < items.size(); i++) {
			Text event = (Text) items.elementAt(i);
			if (event.trigger == trigger && (!event.once || event.state == 0)
					&& GraphicsUtil.rectsIntersect(event.x, event.y, event.width, event.height, x, y, 0, 0)) {
				return event;
			}
		}
		return null;
	}

	/**
	 * Called where the hero moved or was placed: a step event runs when the hero enters its area.
	 */
	public static void stepOn(int x, int y) {
		for (int i = 0; i < items.size(); i++) {
			Text event = (Text) items.elementAt(i);
			boolean in = event.trigger == 0 && GraphicsUtil.rectsIntersect(event.x, event.y, event.width, event.height, x, y, 0, 0);
			if (in && !entered.contains(event)) {
				Engine.instance.start(event);
				entered.addElement(event);
			} else if (!in) {
				entered.removeElement(event);
			}
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0xFFFF00);
		for (int i = 0; i < items.size(); i++) {
			Text event = (Text) items.elementAt(i);
			if (event.trigger == 0 && event.script.size() > 0 && ((Object[]) event.script.elementAt(0))[0].equals(new Integer(0))) {
				g.drawRect(event.x + Sprite.cameraOffsetX, event.y + Sprite.cameraOffsetY, event.width - 1, event.height - 1);
			}
		}
	}

	public final void update() {
	}

	public final void reset() {
		items.removeAllElements();
	}
}
