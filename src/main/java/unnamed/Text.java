package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A record with an id and a switch state. The events of the map's event layer are records with an
 * area, a trigger and a script; an actor's record only switches. cache holds the saved states of
 * the current map, keyed by Integer id.
 */
public final class Text {

	public static Hashtable cache = new Hashtable();

	public int id;
	public byte state;
	public int x;
	public int y;
	public int width;
	public int height;
	public byte trigger;
	public boolean once;
	public Vector script = new Vector();

	public Text(int id) {
		this.id = id;
	}

	/**
	 * Writes the live states of the map's events and actors: int count, then id and state each.
	 */
	public static void save(DataOutputStream out) throws IOException {
		Vector records = new Vector();
		for (int i = 0; i < GroundLayer.items.size(); i++) {
			records.addElement(GroundLayer.items.elementAt(i));
		}
		for (int i = 0; i < World.actors.size(); i++) {
			Text record = ((Actor) World.actors.elementAt(i)).record;
			if (record != null) {
				records.addElement(record);
			}
		}
		out.writeInt(records.size());
		for (int i = 0; i < records.size(); i++) {
			Text record = (Text) records.elementAt(i);
			out.writeInt(record.id);
			out.writeByte(record.state);
		}
	}

	public static void load(DataInputStream in) throws IOException {
		cache.clear();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			cache.put(new Integer(in.readInt()), new Byte(in.readByte()));
		}
	}
}
