/**
 * Holds one sprite's type, active flag and pixel position on a level grid. place fills these from
 * a column and row offset, using the column's x offset and height from the shared LevelData.
 */
class ChickSprite {

	// ==================================================================
	// FIELD DECLARATIONS
	// ==================================================================

	LevelData level;
	int type;
	int active;
	int x;
	int y;
	int column;
	int exitFrame;
	int rowOffset;

	// ==================================================================
	// CONSTRUCTORS
	// ==================================================================

	ChickSprite(LevelData level) {
		this.level = level;
	}

	// ==================================================================
	// INSTANCE HELPER METHODS
	// ==================================================================

	void place(int type, int column, int rowOffset) {
		this.type = type;
		this.column = column;
		this.rowOffset = rowOffset;
		active = 1;
		this.x = this.level.cellOffsetX(column);
		// The field keeps the raw offset, and only the local copy is shifted. Offset 5 lands on
		// the column height and each step is 20 pixels. For example, offset 7 gives height + 40,
		// then minus 10 for any type but 7.
		rowOffset -= 5;
		y = this.level.cellHeights[column] + rowOffset * 20;

		if (type == 7) {
			y = y - 12;
		} else {
			y = y - 10;
		}
	}
}
