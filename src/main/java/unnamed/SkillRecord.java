/*
 * Holds one skill's name, description, type byte and row of values as given to the constructor.
 */
package unnamed;

/**
 * One skill of magic.bin.
 */
final class SkillRecord {

	public SkillRecord(DataTables dataTables, byte id, String name, String description, byte type, short[] values) {
		this.name = name;
		this.description = description;
		this.type = type;
		this.values = values;
	}

	public String name;
	public String description;
	public byte type;
	public short values[];

}
