package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Static lookup tables filled from binary resources. Every loader clears its own tables before
 * reading, so a reload replaces the old entries instead of merging with them. Only the loaders
 * need an instance; all getters are static.
 */
public final class DataTables {

	/**
	 * Layout: a byte count of property records, then exactly 255 stat rows of 12 ints, then a byte
	 * count of (byte key, UTF string) pairs. The counts are signed bytes, so at most 127 entries
	 * per section are read.
	 */
	public final void loadProperties(String s) {
		InputStream inputstream = getClass().getResourceAsStream(s);
		if (inputstream == null) {
			System.out.println("缺少属性文件！");
			return;
		} else {
			reader = new DataInputStream(inputstream);
			statTable.clear();
			propertyTable.clear();
			int i = 0;
			try {
				byte byte0 = reader.readByte();
				System.out.println((new StringBuffer("loadProperty Count:")).append(byte0).toString());
				for (i = 0; i < byte0; i++) {
					// A record tagged "skip" carries nothing after the tag, and the next record
					// starts right after it.
					if (!reader.readUTF().equals("skip")) {
						// A short key comes next, then a name and three int arrays, each prefixed
						// by a byte length. A zero length leaves that array null, not empty, and
						// getPropertyValues returns it as null.
						short word0 = reader.readShort();
						String s1 = reader.readUTF();
						int ai[] = null;
						int ai1[] = null;
						int ai2[] = null;
						short word1 = (short) reader.readByte();
						if (word1 != 0) {
							ai = new int[word1];
							for (int l = 0; l < word1; l++)
								ai[l] = reader.readInt();

						}
						short word2 = (short) reader.readByte();
						if (word2 != 0) {
							ai1 = new int[word2];
							for (int j1 = 0; j1 < word2; j1++)
								ai1[j1] = reader.readInt();

						}
						short word3 = (short) reader.readByte();
						if (word3 != 0) {
							ai2 = new int[word3];
							for (int k1 = 0; k1 < word3; k1++)
								ai2[k1] = reader.readInt();

						}
						// Keys come from the file, not from the position, so a repeated key
						// overwrites the earlier record.
						propertyTable.put(new Integer(word0), new ActionRecord(this, s1, ai, ai1, ai2));
					}
				}

				// 255 stat rows of 12 ints each; column 10 is also copied into GraphicsUtil.values
				for (i = 0; i < 255; i++) {
					int ai3[] = new int[12];
					for (int i2 = 0; i2 < 12; i2++) {
						ai3[i2] = reader.readInt();
						// GraphicsUtil.values needs at least 255 entries, or this throws and the
						// string section is never read.
						if (i2 == 10)
							GraphicsUtil.values[i] = ai3[i2];
					}

					statTable.put(new Integer(i), new StatRow(this, ai3));
				}

				// The string table is cleared only once the stat rows are read, so a failure
				// earlier keeps the previous strings.
				stringTable.clear();
				byte one = reader.readByte();
				for (i = 0; i < one; i++) {
					byte byte1 = reader.readByte();
					String s2 = reader.readUTF();
					stringTable.put(new Integer(byte1), new String(s2));
				}

				reader.close();
				inputstream.close();
			} catch (Exception exception) {
				System.out.println((new StringBuffer("loadProperty:")).append(exception).append(" index=").append(i)
						.toString());
			}
			return;
		}
	}

	/**
	 * Returns the stored array itself, so a caller that changes it changes the table.
	 */
	public static int[] getStatRow(int i) {
		if (!statTable.containsKey(new Integer(i)))
			return null;
		else
			return ((StatRow) statTable.get(new Integer(i))).values;
	}

	/**
	 * j chooses the first, second or third array. Any other j returns null. An unknown key i
	 * throws NullPointerException.
	 */
	public static int[] getPropertyValues(int i, int j) {
		switch (j) {
		case 1:
			return ((ActionRecord) propertyTable.get(new Integer(i))).primaryValues;

		case 2:
			return ((ActionRecord) propertyTable.get(new Integer(i))).secondaryValues;

		case 3:
			return ((ActionRecord) propertyTable.get(new Integer(i))).tertiaryValues;
		}
		return null;
	}

	/**
	 * What reaching level i adds to attributes 0 to 9: stat row i less stat row i - 1.
	 */
	public static int[] getLevelGains(int i) {
		int[] row = getStatRow(i);
		int[] previous = getStatRow(i - 1);
		int[] gains = new int[10];
		for (int k = 0; k < 10; k++)
			gains[k] = row[k] - (previous == null ? 0 : previous[k]);
		return gains;
	}

	public static String getString(int i) {
		return (String) stringTable.get(new Integer(i));
	}

	/**
	 * Item layout: an int count, then per record either a "skip" tag or an unsigned byte id
	 * (0..255), a name, a description and three short arrays, each prefixed by a short length. A
	 * zero length gives null.
	 */
	public final void loadItems(String s) {
		InputStream inputstream = getClass().getResourceAsStream(s);
		if (inputstream == null) {
			System.out.println("缺少物品文件！");
			return;
		} else {
			reader = new DataInputStream(inputstream);
			itemTable.clear();
			int i = 0;
			try {
				int j = reader.readInt();
				System.out.println((new StringBuffer("loadItem Count:")).append(j).toString());
				for (i = 0; i < j; i++) {
					if (!reader.readUTF().equals("skip")) {
						int itemId = reader.readUnsignedByte();
						String s1 = reader.readUTF();
						String s2 = reader.readUTF();
						short word0 = reader.readShort();
						short aword1[] = null;
						if (word0 != 0) {
							aword1 = new short[word0];
							for (int i1 = 0; i1 < word0; i1++)
								aword1[i1] = reader.readShort();

						}
						short word1 = reader.readShort();
						short aword2[] = null;
						if (word1 != 0) {
							aword2 = new short[word1];
							for (int j1 = 0; j1 < word1; j1++)
								aword2[j1] = reader.readShort();

						}
						short word2 = reader.readShort();
						short aword3[] = null;
						if (word2 != 0) {
							aword3 = new short[word2];
							for (int k1 = 0; k1 < word2; k1++)
								aword3[k1] = reader.readShort();

						}
						// Items are keyed by the id read from the file, and a repeated id
						// overwrites the earlier item.
						itemTable.put(new Integer(itemId), new ItemRecord(this, s1, s2, itemId, aword1, aword2, aword3));
					}
				}

				reader.close();
				inputstream.close();
			} catch (Exception exception) {
				System.out.println((new StringBuffer("loadItem:")).append(exception).append(" index=").append(i)
						.toString());
			}
			return;
		}
	}

	/**
	 * j is not used. An unknown id throws NullPointerException.
	 */
	public static short[] getItemShorts(int i, int j) {
		return ((ItemRecord) itemTable.get(new Integer(i))).values;
	}

	public static String getItemName(int i) {
		if (!itemTable.containsKey(new Integer(i))) {
			return null;
		} else {
			String s = ((ItemRecord) itemTable.get(new Integer(i))).name;
			return s;
		}
	}

	public static String getItemDescription(int i) {
		if (!itemTable.containsKey(new Integer(i))) {
			return null;
		} else {
			String s = ((ItemRecord) itemTable.get(new Integer(i))).description;
			return s;
		}
	}

	/**
	 * If flag is true, j is added to the amount; otherwise j replaces it. The result is clamped at
	 * 0, so amount 3 plus -5 leaves 0. An unknown id throws NullPointerException.
	 */
	public static void setItemValue(int i, int j, boolean flag) {
		if (flag)
			((ItemRecord) itemTable.get(new Integer(i))).amount += j;
		else
			((ItemRecord) itemTable.get(new Integer(i))).amount = j;
		if (((ItemRecord) itemTable.get(new Integer(i))).amount < 0)
			((ItemRecord) itemTable.get(new Integer(i))).amount = 0;
	}

	public static int getItemValue(int i) {
		return ((ItemRecord) itemTable.get(new Integer(i))).amount;
	}

	public static void clearItemValues() {
		ItemRecord item;
		// The loop's update clause zeroes each item right after it is fetched, so every amount
		// ends at 0.
		for (Enumeration enumeration = itemTable.elements(); enumeration.hasMoreElements(); item.amount = 0)
			item = (ItemRecord) enumeration.nextElement();

	}

	/**
	 * Three sections, each with a byte count: skills (id, name, description, type, shorts), units
	 * (id, two bytes, shorts) and groups (id, name, description, byte, shorts). There are no
	 * "skip" tags here, and a zero length gives an empty array rather than null.
	 */
	public final void loadSkills(String s) {
		InputStream inputstream = getClass().getResourceAsStream(s);
		if (inputstream == null) {
			System.out.println("缺少物品文件！");
			return;
		} else {
			reader = new DataInputStream(inputstream);
			skillTable.clear();
			unitTable.clear();
			groupTable.clear();
			int i = 0;
			try {
				byte byte0 = reader.readByte();
				for (i = 0; i < byte0; i++) {
					byte byte1 = reader.readByte();
					String s1 = reader.readUTF();
					String s2 = reader.readUTF();
					byte byte2 = reader.readByte();
					byte byte3 = reader.readByte();
					// A negative length byte throws NegativeArraySizeException, which ends the
					// whole load.
					short aword1[] = new short[byte3];
					for (int k = 0; k < byte3; k++)
						aword1[k] = reader.readShort();

					skillTable.put(new Integer(byte1), new SkillRecord(this, byte1, s1, s2, byte2, aword1));
				}

				byte byte1 = reader.readByte();
				for (i = 0; i < byte1; i++) {
					byte byte4 = reader.readByte();
					byte byte5 = reader.readByte();
					byte byte6 = reader.readByte();
					byte byte7 = reader.readByte();
					short aword2[] = new short[byte7];
					for (int l = 0; l < byte7; l++)
						aword2[l] = reader.readShort();

					unitTable.put(new Integer(byte4), new UnitRecord(this, byte4, byte5, byte6, aword2));
				}

				byte byte2 = reader.readByte();
				for (i = 0; i < byte2; i++) {
					byte byte8 = reader.readByte();
					String s3 = reader.readUTF();
					String s4 = reader.readUTF();
					byte byte9 = reader.readByte();
					byte byte10 = reader.readByte();
					short aword3[] = new short[byte10];
					for (int i1 = 0; i1 < byte10; i1++)
						aword3[i1] = reader.readShort();

					groupTable.put(new Integer(byte8), new GroupRecord(this, byte8, s3, s4, byte9, aword3));
				}

				reader.close();
				inputstream.close();
			} catch (Exception exception) {
				System.out.println((new StringBuffer("loadItem:")).append(exception).append(" index=").append(i)
						.toString());
			}
			return;
		}
	}

	public static String getSkillName(int i) {
		if (!skillTable.containsKey(new Integer(i))) {
			return null;
		} else {
			String s = ((SkillRecord) skillTable.get(new Integer(i))).name;
			return s;
		}
	}

	public static String getSkillDescription(int i) {
		if (!skillTable.containsKey(new Integer(i))) {
			return null;
		} else {
			String s = ((SkillRecord) skillTable.get(new Integer(i))).description;
			return s;
		}
	}

	/**
	 * -1 means the id is not loaded.
	 */
	public static byte getSkillType(int i) {
		if (!skillTable.containsKey(new Integer(i))) {
			return -1;
		} else {
			byte byte0 = ((SkillRecord) skillTable.get(new Integer(i))).type;
			return byte0;
		}
	}

	public static short[] getSkillShorts(int i) {
		if (!skillTable.containsKey(new Integer(i))) {
			return null;
		} else {
			short aword0[] = ((SkillRecord) skillTable.get(new Integer(i))).values;
			return aword0;
		}
	}

	public static String getGroupName(int i) {
		if (!groupTable.containsKey(new Integer(i)))
			return null;
		else
			return ((GroupRecord) groupTable.get(new Integer(i))).name;
	}

	public static short[] getGroupShorts(int i) {
		if (!groupTable.containsKey(new Integer(i)))
			return null;
		else
			return ((GroupRecord) groupTable.get(new Integer(i))).values;
	}

	public static short[] getUnitShorts(int i) {
		if (!unitTable.containsKey(new Integer(i)))
			return null;
		else
			return ((UnitRecord) unitTable.get(new Integer(i))).values;
	}

	/**
	 * -1 means the id is not loaded.
	 */
	public static byte getUnitType(int i) {
		if (!unitTable.containsKey(new Integer(i)))
			return -1;
		else
			return ((UnitRecord) unitTable.get(new Integer(i))).type;
	}

	/**
	 * Writes an int count, then (id, amount) int pairs in Hashtable enumeration order, then both
	 * slot arrays, each prefixed by a short length. loadState reads this exact order.
	 */
	public static void saveState(DataOutputStream dataoutputstream) throws IOException {
		dataoutputstream.writeInt(itemTable.size());
		for (Enumeration enumeration = itemTable.elements(); enumeration.hasMoreElements();) {
			ItemRecord itemrecord = (ItemRecord) enumeration.nextElement();
			dataoutputstream.writeInt(itemrecord.id);
			dataoutputstream.writeInt(itemrecord.amount);
		}

		dataoutputstream.writeShort(ForgeScene.itemSlots.length);
		for (int i = 0; i < ForgeScene.itemSlots.length; i++)
			dataoutputstream.writeShort(ForgeScene.itemSlots[i]);

		dataoutputstream.writeShort(ForgeScene.equipSlots.length);
		for (int j = 0; j < ForgeScene.equipSlots.length; j++)
			dataoutputstream.writeShort(ForgeScene.equipSlots[j]);

	}

	/**
	 * Every saved id must already be in itemTable, so loadItems has to run first; an unknown id
	 * throws NullPointerException. A saved slot count larger than the current array throws
	 * ArrayIndexOutOfBoundsException. A smaller count leaves the trailing slots unchanged.
	 */
	public static void loadState(DataInputStream datainputstream) throws IOException {
		int i = datainputstream.readInt();
		for (int j = 0; j < i; j++) {
			int k = datainputstream.readInt();
			int l = datainputstream.readInt();
			((ItemRecord) itemTable.get(new Integer(k))).amount = l;
		}

		short word0 = datainputstream.readShort();
		for (int i1 = 0; i1 < word0; i1++)
			ForgeScene.itemSlots[i1] = datainputstream.readShort();

		short word1 = datainputstream.readShort();
		for (int j1 = 0; j1 < word1; j1++)
			ForgeScene.equipSlots[j1] = datainputstream.readShort();

	}

	/**
	 * These tables are static and shared by every instance. A loader called on any instance
	 * replaces their contents.
	 */
	private static Hashtable propertyTable = new Hashtable();
	private static Hashtable statTable = new Hashtable();
	private static Hashtable stringTable = new Hashtable();
	private static Hashtable itemTable = new Hashtable();
	private static Hashtable skillTable = new Hashtable();
	private static Hashtable unitTable = new Hashtable();
	private static Hashtable groupTable = new Hashtable();
	private static DataInputStream reader = null;

}
