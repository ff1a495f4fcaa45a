package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * A quest of task.bin. state: 0 not accepted, 1 available, 2 and 3 under way, 4 done.
 */
public final class SpiritData {

	public static Vector mainList = new Vector();
	public static Vector branchList = new Vector();

	public String title;
	public String detail;
	public int state;

	/**
	 * list 0 is the main quests, any other the branch quests.
	 */
	public static int countFor(int list) {
		return (list == 0 ? mainList : branchList).size();
	}

	/**
	 * Reads the quests again, every one not accepted.
	 */
	public static void reset() {
		mainList.removeAllElements();
		branchList.removeAllElements();
		try {
			DataInputStream in = new DataInputStream(SpiritData.class.getResourceAsStream("/engine/systemdata/task.bin"));
			int count = in.readByte();
			for (int i = 0; i < count; i++) {
				SpiritData quest = new SpiritData();
				byte list = in.readByte();
				quest.title = in.readUTF();
				quest.detail = in.readUTF();
				(list == 0 ? mainList : branchList).addElement(quest);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
