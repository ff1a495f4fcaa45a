/*
 * Holds one unit's type byte and its short values, both set by the constructor.
 */
package unnamed;

/**
 * One unit of magic.bin.
 */
final class UnitRecord {

	/**
	 * Only type and values are stored; the array is kept as passed, not copied.
	 */
	public UnitRecord(DataTables dataTables, byte id, byte type, byte b2, short[] values) {
		this.type = type;
		this.values = values;
	}

	public byte type;
	public short values[];

}
