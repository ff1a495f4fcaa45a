package unnamed;

/**
 * One group (spirit) of magic.bin.
 */
final class GroupRecord {

	public GroupRecord(DataTables dataTables, byte id, String name2, String description, byte b, short[] values2) {
		name = name2;
		values = values2;
	}

	public String name;
	public short values[];

}
