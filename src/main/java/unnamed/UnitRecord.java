package unnamed;

/**
 * One unit of magic.bin.
 */
final class UnitRecord {

	public UnitRecord(DataTables dataTables, byte id, byte type2, byte b2, short[] values2) {
		type = type2;
		values = values2;
	}

	public byte type;
	public short values[];

}
