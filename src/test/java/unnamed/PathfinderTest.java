package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PathfinderTest {

	/** 5 x 5 cells; column 2 is a wall except in the bottom row. */
	static final byte[] GRID = new byte[25];
	static {
		for (int r = 0; r < 4; r++) {
			GRID[5 * r + 2] = 1;
		}
	}

	/** Follows the steps from the sprite's cell to the target; the number of steps taken. */
	static int follow(int targetRow, int targetCol) {
		int r = Pathfinder.row, c = Pathfinder.column, steps = 0;
		while ((r != targetRow || c != targetCol) && steps < 25) {
			switch (Pathfinder.cells[r][c][4]) {
			case 1: r--; break;
			case 2: r++; break;
			case 3: c--; break;
			case 4: c++; break;
			default: fail("no step at " + r + "," + c);
			}
			assertEquals(0, GRID[5 * r + c], "into the wall at " + r + "," + c);
			steps++;
		}
		return steps;
	}

	@Test
	void stepsTowardTheTargetAroundAWall() {
		// target (row 0, column 0), sprite (row 0, column 4): round the wall through row 4
		Pathfinder.findPath((short) 5, (short) 5, GRID, (byte) 8, (byte) 8, (short) 0, (short) 0, (short) 4, (short) 0);
		assertEquals(12, follow(0, 0));
	}

	@Test
	void clampsCellsOutsideTheGrid() {
		// sprite above and right of the grid, target left of and below it
		Pathfinder.findPath((short) 5, (short) 5, GRID, (byte) 8, (byte) 8, (short) -3, (short) 9, (short) 7, (short) -1);
		assertEquals(0, Pathfinder.row);
		assertEquals(4, Pathfinder.column);
		assertEquals(8, follow(4, 0));
	}
}
