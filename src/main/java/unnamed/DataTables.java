/*
 * Loads game data from binary resources into static Hashtables keyed by Integer ids, and answers
 * lookups through static getters. The three instance loaders each read one resource in a fixed
 * field order: properties with stat rows and strings, items, and skills with units and groups.
 * They share one static reader, and on a read error they print the error and keep whatever records
 * they had already stored. Item amounts are the only values changed after loading. saveState and
 * loadState write and read them together with ForgeScene's slot arrays, so loadItems must run
 * before loadState, setItemValue or getItemValue.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class DataTables {

	/**
	 * The resource holds a signed byte record count, then the property records, then exactly 255
	 * stat rows, then a string section. Each property record begins with a UTF tag. If the tag is
	 * "skip", nothing more is read for that record. Otherwise the record holds a short key, a UTF
	 * name and three int arrays, each preceded by a byte length.
	 */
	public final void loadProperties(String path) {
		InputStream stream = getClass().getResourceAsStream(path);
		if (stream == null) {
			System.out.println("缺少属性文件！");
			return;
		} else {
			reader = new DataInputStream(stream);
			// Clearing first makes a reload replace the earlier data rather than merge with it.
			// The string table is cleared later, just before its own section is read.
			statTable.clear();
			propertyTable.clear();
			int i = 0;
			try {
				// A byte count limits the section to 127 records, and a negative count reads none.
				byte propertyCount = reader.readByte();
				System.out.println((new StringBuffer("loadProperty Count:")).append(propertyCount).toString());
				for (i = 0; i < propertyCount; i++) {
					if (!reader.readUTF().equals("skip")) {
						short key = reader.readShort();
						String name = reader.readUTF();
						int primary[] = null;
						int secondary[] = null;
						int tertiary[] = null;
						short primaryLength = reader.readByte();
						// A zero length leaves the array null instead of empty, so
						// getPropertyValues can return null even for a known key.
						if (primaryLength != 0) {
							primary = new int[primaryLength];
							for (int j = 0; j < primaryLength; j++)
								primary[j] = reader.readInt();

						}
						short secondaryLength = reader.readByte();
						if (secondaryLength != 0) {
							secondary = new int[secondaryLength];
							for (int j = 0; j < secondaryLength; j++)
								secondary[j] = reader.readInt();

						}
						short tertiaryLength = reader.readByte();
						if (tertiaryLength != 0) {
							tertiary = new int[tertiaryLength];
							for (int j = 0; j < tertiaryLength; j++)
								tertiary[j] = reader.readInt();

						}
						// A repeated key replaces the earlier record.
						propertyTable.put(new Integer(key), new ActionRecord(this, name, primary, secondary, tertiary));
					}
				}

				// 255 stat rows of 12 ints each; column 10 is also copied into GraphicsUtil.expTable
				for (i = 0; i < 255; i++) {
					int row[] = new int[12];
					for (int j = 0; j < 12; j++) {
						row[j] = reader.readInt();
						// GraphicsUtil.expTable needs at least 255 entries, or this throws and the
						// string section is never read.
						if (j == 10)
							GraphicsUtil.expTable[i] = row[j];
					}

					// Rows are keyed 0 to 254, so getStatRow returns null for any other index.
					statTable.put(new Integer(i), new StatRow(this, row));
				}

				stringTable.clear();
				byte stringCount = reader.readByte();
				for (i = 0; i < stringCount; i++) {
					byte key = reader.readByte();
					String text = reader.readUTF();
					stringTable.put(new Integer(key), new String(text));
				}

				reader.close();
				stream.close();
			} catch (Exception exception) {
				// The same i counts through all three sections, so the printed index is the
				// position within whichever section failed.
				System.out.println((new StringBuffer("loadProperty:")).append(exception).append(" index=").append(i)
						.toString());
			}
			return;
		}
	}

	/**
	 * The stored array itself is returned, so writing into it changes the table.
	 */
	public static int[] getStatRow(int i) {
		if (!statTable.containsKey(new Integer(i)))
			return null;
		else
			return ((StatRow) statTable.get(new Integer(i))).values;
	}

	/**
	 * j picks the array: 1 is primary, 2 is secondary and 3 is tertiary, and any other j gives
	 * null. With j from 1 to 3, a key that was never loaded throws NullPointerException. For
	 * example, getPropertyValues(5, 2) returns the secondary array of the record with key 5.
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
		// Row 0 has no previous row, so its gains are its own values. An i with no row throws
		// NullPointerException. For example, attribute 0 at 120 in row 5 and 100 in row 4 gives a
		// gain of 20.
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
	 * The resource starts with an int count. Each record has a UTF tag, and "skip" means nothing
	 * more is read for it. Otherwise the record holds an unsigned byte id from 0 to 255, a name, a
	 * description and three short arrays, each preceded by a short length. A zero length leaves
	 * that array null.
	 */
	public final void loadItems(String path) {
		InputStream stream = getClass().getResourceAsStream(path);
		if (stream == null) {
			System.out.println("缺少物品文件！");
			return;
		} else {
			reader = new DataInputStream(stream);
			itemTable.clear();
			int i = 0;
			try {
				int count = reader.readInt();
				System.out.println((new StringBuffer("loadItem Count:")).append(count).toString());
				for (i = 0; i < count; i++) {
					if (!reader.readUTF().equals("skip")) {
						int itemId = reader.readUnsignedByte();
						String name = reader.readUTF();
						String description = reader.readUTF();
						short valuesLength = reader.readShort();
						short values[] = null;
						if (valuesLength != 0) {
							values = new short[valuesLength];
							for (int j = 0; j < valuesLength; j++)
								values[j] = reader.readShort();

						}
						short secondLength = reader.readShort();
						short second[] = null;
						if (secondLength != 0) {
							second = new short[secondLength];
							for (int j = 0; j < secondLength; j++)
								second[j] = reader.readShort();

						}
						short thirdLength = reader.readShort();
						short third[] = null;
						if (thirdLength != 0) {
							third = new short[thirdLength];
							for (int j = 0; j < thirdLength; j++)
								third[j] = reader.readShort();

						}
						// A repeated id replaces the earlier record.
						itemTable.put(new Integer(itemId), new ItemRecord(this, name, description, itemId, values, second, third));
					}
				}

				reader.close();
				stream.close();
			} catch (Exception exception) {
				System.out.println((new StringBuffer("loadItem:")).append(exception).append(" index=").append(i)
						.toString());
			}
			return;
		}
	}

	public static short[] getItemShorts(int i, int j) {
		// An unknown id throws NullPointerException, unlike the name and description getters,
		// which return null.
		return ((ItemRecord) itemTable.get(new Integer(i))).values;
	}

	public static String getItemName(int i) {
		if (!itemTable.containsKey(new Integer(i))) {
			return null;
		} else {
			return ((ItemRecord) itemTable.get(new Integer(i))).name;
		}
	}

	public static String getItemDescription(int i) {
		if (!itemTable.containsKey(new Integer(i))) {
			return null;
		} else {
			return ((ItemRecord) itemTable.get(new Integer(i))).description;
		}
	}

	/**
	 * If add is true, j is added to the amount; otherwise j replaces it. The result is clamped at
	 * 0, so amount 3 plus -5 leaves 0. An unknown id throws NullPointerException.
	 */
	public static void setItemValue(int i, int j, boolean add) {
		if (add)
			((ItemRecord) itemTable.get(new Integer(i))).amount += j;
		else
			((ItemRecord) itemTable.get(new Integer(i))).amount = j;
		if (((ItemRecord) itemTable.get(new Integer(i))).amount < 0)
			((ItemRecord) itemTable.get(new Integer(i))).amount = 0;
	}

	/**
	 * An unknown id throws NullPointerException.
	 */
	public static int getItemValue(int i) {
		return ((ItemRecord) itemTable.get(new Integer(i))).amount;
	}

	public static void clearItemValues() {
		ItemRecord item;
		// The body fetches the next record, and the update clause then sets that record's amount
		// to 0. hasMoreElements is checked before each fetch, so every item is reset and an empty
		// table does nothing.
		for (Enumeration enumeration = itemTable.elements(); enumeration.hasMoreElements(); item.amount = 0)
			item = (ItemRecord) enumeration.nextElement();

	}

	/**
	 * The resource has three sections, each with a byte count: skills, units, then groups. A skill
	 * has a byte id, name, description, byte type and a short array. A unit has a byte id, byte
	 * type, one more byte and a short array. A group has a byte id, name, description, one more
	 * byte and a short array. Each array is preceded by a byte length and is always allocated, so
	 * a zero length gives an empty array, not null.
	 */
	public final void loadSkills(String path) {
		InputStream stream = getClass().getResourceAsStream(path);
		if (stream == null) {
			System.out.println("缺少物品文件！");
			return;
		} else {
			reader = new DataInputStream(stream);
			skillTable.clear();
			unitTable.clear();
			groupTable.clear();
			int i = 0;
			try {
				byte skillCount = reader.readByte();
				for (i = 0; i < skillCount; i++) {
					byte id = reader.readByte();
					String name = reader.readUTF();
					String description = reader.readUTF();
					byte type = reader.readByte();
					byte length = reader.readByte();
					short values[] = new short[length];
					for (int k = 0; k < length; k++)
						values[k] = reader.readShort();

					skillTable.put(new Integer(id), new SkillRecord(this, id, name, description, type, values));
				}

				byte unitCount = reader.readByte();
				for (i = 0; i < unitCount; i++) {
					byte id = reader.readByte();
					byte type = reader.readByte();
					byte byte6 = reader.readByte();
					byte length = reader.readByte();
					short values[] = new short[length];
					for (int k = 0; k < length; k++)
						values[k] = reader.readShort();

					unitTable.put(new Integer(id), new UnitRecord(this, id, type, byte6, values));
				}

				byte groupCount = reader.readByte();
				for (i = 0; i < groupCount; i++) {
					byte id = reader.readByte();
					String name = reader.readUTF();
					String description = reader.readUTF();
					byte byte9 = reader.readByte();
					byte length = reader.readByte();
					short values[] = new short[length];
					for (int k = 0; k < length; k++)
						values[k] = reader.readShort();

					groupTable.put(new Integer(id), new GroupRecord(this, id, name, description, byte9, values));
				}

				reader.close();
				stream.close();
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
			return ((SkillRecord) skillTable.get(new Integer(i))).name;
		}
	}

	public static String getSkillDescription(int i) {
		if (!skillTable.containsKey(new Integer(i))) {
			return null;
		} else {
			return ((SkillRecord) skillTable.get(new Integer(i))).description;
		}
	}

	/**
	 * An unknown id returns -1 rather than throwing, and getUnitType does the same.
	 */
	public static byte getSkillType(int i) {
		if (!skillTable.containsKey(new Integer(i))) {
			return -1;
		} else {
			return ((SkillRecord) skillTable.get(new Integer(i))).type;
		}
	}

	public static short[] getSkillShorts(int i) {
		if (!skillTable.containsKey(new Integer(i))) {
			return null;
		} else {
			return ((SkillRecord) skillTable.get(new Integer(i))).values;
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

	public static byte getUnitType(int i) {
		if (!unitTable.containsKey(new Integer(i)))
			return -1;
		else
			return ((UnitRecord) unitTable.get(new Integer(i))).type;
	}

	/**
	 * Writes the item count, an id and amount pair for each item, and then each ForgeScene slot
	 * array as a short length followed by its values. loadState reads in exactly this order.
	 */
	public static void saveState(DataOutputStream out) throws IOException {
		out.writeInt(itemTable.size());
		for (Enumeration enumeration = itemTable.elements(); enumeration.hasMoreElements();) {
			ItemRecord item = (ItemRecord) enumeration.nextElement();
			out.writeInt(item.id);
			out.writeInt(item.amount);
		}

		out.writeShort(ForgeScene.itemSlots.length);
		for (int i = 0; i < ForgeScene.itemSlots.length; i++)
			out.writeShort(ForgeScene.itemSlots[i]);

		out.writeShort(ForgeScene.equipSlots.length);
		for (int j = 0; j < ForgeScene.equipSlots.length; j++)
			out.writeShort(ForgeScene.equipSlots[j]);

	}

	/**
	 * Every saved id must already be in itemTable, or this throws NullPointerException. A saved
	 * slot count larger than ForgeScene's array throws ArrayIndexOutOfBoundsException. A smaller
	 * count leaves the remaining slots unchanged.
	 */
	public static void loadState(DataInputStream in) throws IOException {
		int count = in.readInt();
		for (int j = 0; j < count; j++) {
			int id = in.readInt();
			int amount = in.readInt();
			((ItemRecord) itemTable.get(new Integer(id))).amount = amount;
		}

		short itemSlotCount = in.readShort();
		for (int i = 0; i < itemSlotCount; i++)
			ForgeScene.itemSlots[i] = in.readShort();

		short equipSlotCount = in.readShort();
		for (int j = 0; j < equipSlotCount; j++)
			ForgeScene.equipSlots[j] = in.readShort();

	}

	/**
	 * The tables are static so the getters need no instance, but only the instance loaders fill
	 * them. Keys are Integer objects built from ints.
	 */
	private static Hashtable propertyTable = new Hashtable();
	private static Hashtable statTable = new Hashtable();
	private static Hashtable stringTable = new Hashtable();
	private static Hashtable itemTable = new Hashtable();
	private static Hashtable skillTable = new Hashtable();
	private static Hashtable unitTable = new Hashtable();
	private static Hashtable groupTable = new Hashtable();
	/**
	 * Shared by all three loaders, so two loads must not run at the same time.
	 */
	private static DataInputStream reader = null;

}
