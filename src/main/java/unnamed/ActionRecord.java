package unnamed;

/**
 * One property.bin record: three int arrays, each null when empty.
 */
final class ActionRecord {

	public ActionRecord(DataTables dataTables, String name, int[] primary, int[] secondary, int[] tertiary) {
		primaryValues = primary;
		secondaryValues = secondary;
		tertiaryValues = tertiary;
	}

	public int primaryValues[];
	public int secondaryValues[];
	public int tertiaryValues[];

}
