/*
 * Holds one 12-int stat row read by DataTables.loadProperties.
 */
package unnamed;

final class StatRow {

	public StatRow(DataTables dataTables, int[] values) {
		this.values = values;
	}

	public int values[];

}
