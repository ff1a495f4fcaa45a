/*
 * Holds one group's name and row of values, the only arguments the constructor stores.
 */
package unnamed;

/**
 * One group (spirit) of magic.bin.
 */
final class GroupRecord {

	public GroupRecord(DataTables dataTables, byte id, String name, String description, byte b, short[] values) {
		this.name = name;
		this.values = values;
	}

	public String name;
	public short values[];

}
