package unnamed;

/**
 * One item.bin record; amount is the carried count.
 */
final class ItemRecord {

	public ItemRecord(DataTables dataTables, String name2, String description2, int id2, short[] values2, short[] second, short[] third) {
		name = name2;
		description = description2;
		id = id2;
		values = values2;
	}

	public String name;
	public String description;
	public int id;
	public short values[];
	public int amount;

}
