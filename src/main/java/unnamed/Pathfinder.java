package unnamed;

/**
 * Breadth-first search over the collision grid, outward from the target cell. Afterwards element
 * 4 of each reached cell is the step that leads one cell closer to the target: 1 up, 2 down,
 * 3 left, 4 right, 0 none. Element 0 marks the cells reached.
 */
public final class Pathfinder {

	public static byte[][][] cells = new byte[0][0][5];
	public static int row;
	public static int column;
	private static int[] queue = new int[0];

	/** grid is indexed cols * row + col; a value above 0 blocks, except in the self cell. */
	public static void findPath(short cols, short rows, byte[] grid, byte halfCols, byte halfRows,
			short targetCol, short targetRow, short selfCol, short selfRow) {
		if (cells.length != rows || (rows > 0 && cells[0].length != cols)) {
			cells = new byte[rows][cols][5];
			queue = new int[rows * cols];
		} else {
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					cells[r][c][0] = 0;
					cells[r][c][4] = 0;
				}
			}
		}
		row = clamp(selfRow, rows);
		column = clamp(selfCol, cols);
		int tr = clamp(targetRow, rows);
		int tc = clamp(targetCol, cols);
		int minC = Math.max(0, tc - halfCols);
		int maxC = Math.min(cols - 1, tc + halfCols);
		int minR = Math.max(0, tr - halfRows);
		int maxR = Math.min(rows - 1, tr + halfRows);
		int head = 0;
		int tail = 0;
		cells[tr][tc][0] = 1;
		queue[tail++] = tr * cols + tc;
		while (head < tail && cells[row][column][0] == 0) {
			int r = queue[head] / cols;
			int c = queue[head++] % cols;
			// Each neighbour stores the step back toward (r, c)
			for (int d = 1; d <= 4; d++) {
				int nr = d == 1 ? r + 1 : d == 2 ? r - 1 : r;
				int nc = d == 3 ? c + 1 : d == 4 ? c - 1 : c;
				if (nr < minR || nr > maxR || nc < minC || nc > maxC || cells[nr][nc][0] != 0
						|| (grid[cols * nr + nc] > 0 && (nr != row || nc != column))) {
					continue;
				}
				cells[nr][nc][0] = 1;
				cells[nr][nc][4] = (byte) d;
				queue[tail++] = nr * cols + nc;
			}
		}
	}

	private static int clamp(int v, int size) {
		return v < 0 ? 0 : v >= size ? size - 1 : v;
	}

}
