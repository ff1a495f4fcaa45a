/*
 * Holds one item's name, description, id and row of values; amount is not set by the constructor
 * and starts at 0.
 */
package unnamed;

/**
 * One item.bin record; amount is the carried count.
 */
final class ItemRecord {

	public ItemRecord(DataTables dataTables, String name, String description, int id, short[] values, short[] second, short[] third) {
		this.name = name;
		this.description = description;
		this.id = id;
		this.values = values;
	}

	public String name;
	public String description;
	public int id;
	public short values[];
	public int amount;

}
