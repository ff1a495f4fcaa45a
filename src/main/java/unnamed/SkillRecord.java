package unnamed;

/**
 * One skill of magic.bin.
 */
final class SkillRecord {

	public SkillRecord(DataTables dataTables, byte id, String name2, String description2, byte type2, short[] values2) {
		name = name2;
		description = description2;
		type = type2;
		values = values2;
	}

	public String name;
	public String description;
	public byte type;
	public short values[];

}
