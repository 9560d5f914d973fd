/**
 * 敵オブジェクトの配置位置と寸法の計算。
 */
class ObjectLayout {
	LevelData level;
	int kind;
	int index;
	int stepCount;
	int startX;
	int startY;
	int width;
	int height;
	/**
	 * Target coordinates are only set for kinds 6, 10, 11 and 12; for other kinds they keep
	 * earlier values.
	 */
	int targetX;
	int targetY;
	/** 種類ごとの補助値 */
	int kindValue;

	ObjectLayout(LevelData level) {
		this.level = level;
	}

	/** 種類kindの敵をタイルindexに配置したときの位置と寸法を求める */
	void layout(int kind, int index) {
		this.kind = kind;
		this.index = index;

		stepCount = 0;
		// kindValue is reset here because kind 6 uses it as a flag, while kinds 10 and 12 store a
		// Y value in it.
		kindValue = 0;

		// Kinds other than 5, 6 and 10 to 13 leave the size and position from the previous call.
		if(kind == 5) {
			width = 30; height = 78;
			// This centres the width on a 20-pixel cell: (20 - 30) >> 1 is -5, so startX is 5
			// pixels left of the cell.
			startX = level.cellOffsetX(index) + ((20 - width) >> 1);
			startY = level.cellHeights[index] - (LevelData.rowHeights[level.cellIcons[index]] >> 1) - height;
			// Cells whose icon type is not 1 sit the object 20 pixels lower.
			if(level.cellIconType(level.cellIcons[index]) != 1) startY += 20;
		} else if(kind == 6) {
			width = 24; height = 24;
			startX = level.cellOffsetX(index) + ((20 - width) >> 1);
			if(level.cellIcons[index] == 0) {
				startY = level.cellHeights[index] - 78;
				// In direction 0 the target is 15 pixels left of centre because of the extra -1;
				// in direction 1 it is 14 to the right.
				if(level.stageDirection == 0) {
					targetX = startX + (width >> 1) - 1 - 14;
				} else {
					targetX = startX + (width >> 1) + 14;
				}
				targetY = startY + (height >> 1) + 14;
			} else if(level.cellIcons[index] == 1) {
				startY = level.cellHeights[index] - 36;
				if(level.stageDirection == 0) {
					targetX = startX + (width >> 1) - 1 - 20;
				} else {
					targetX = startX + (width >> 1) + 20;
				}
				targetY = startY + (height >> 1);
			} else {
				startY = level.cellHeights[index] + 12;
				if(level.stageDirection == 0) {
					targetX = startX + (width >> 1) - 1 - 14;
				} else {
					targetX = startX + (width >> 1) + 14;
				}
				targetY = startY + (height >> 1) - 14;
			}

			// 後方のタイルのオブジェクトが6ならフラグを立てる
			int offset = (level.cellIcons[index] == 1 ? 6 : 5);
			if(level.stageDirection == 1) offset = -offset;
			offset = index - offset;
			// Only indices strictly inside 0 and cellCount-1 are read, so the array is not read
			// out of range at either end.
			if(offset > 0 && offset < level.cellCount - 1) {
				if(level.cellKinds[offset] == 6) kindValue = 1;
			}
		} else if(kind == 10) {
			width = 20; height = 57;
			startX = level.cellOffsetX(index) + ((20 - width) >> 1);
			// (20 >> 1) is 10, so the bottom of the object is 10 above the cell height.
			startY = level.cellHeights[index] - (20 >> 1) - height;

			// For kind 10, kindValue holds a height 50 pixels above the top.
			kindValue = startY - 50;

			if(level.stageDirection == 0) {
				targetX = level.cellOffsetX(index) - 18;
			} else {
				targetX = level.cellOffsetX(index) + 20 + 18;
			}
			// This works out to 65 above the cell height.
			targetY = level.cellHeights[index] - 20 - 20 - 20 - 5;
		} else if(kind == 11) {
			width = 40; height = 40;
			startX = level.cellOffsetX(index) + ((20 - width) >> 1);
			startY = level.cellHeights[index] - (height >> 1);
			if(level.stageDirection == 0) {
				targetX = level.cellOffsetX(index) - 7;
			} else {
				// Direction 1 puts the target 67 pixels right of the cell start, which mirrors 7
				// to the left across the 60-pixel span.
				targetX = level.cellOffsetX(index) + 20 + 20 + 20 + 7;
			}
			targetY = level.cellHeights[index] - 20 - 5;
		} else if(kind == 12) {
			width = 20; height = 53;
			startX = level.cellOffsetX(index) + ((20 - width) >> 1);
			startY = level.cellHeights[index] - height;
			// For kind 12, kindValue holds the tile's Y coordinate, not a flag.
			kindValue = level.cellHeights[index];

			if(level.stageDirection == 0) {
				targetX = level.cellOffsetX(index) - 18;
			} else {
				targetX = level.cellOffsetX(index) + 20 + 18;
			}
			targetY = level.cellHeights[index] + 20 + 3;
		} else if(kind == 13) {
			width = 41; height = 41;
			// Kind 13 is not centred on the cell; fixed offsets chosen by direction and slope
			// place it. For example, direction 0 with slope 1 gives startX - 10 and startY - 37.
			startX = level.cellOffsetX(index);
			startY = level.cellHeights[index] - (LevelData.rowHeights[level.cellIcons[index]] >> 1);
			int slope = level.cellIconType(level.cellIcons[index]);
			if(level.stageDirection == 0) {
				if(slope == 0) {
					startX += -22; startY += -24;
				} else if(slope == 1) {
					startX += -10; startY += -37;
				} else {
					startX += 3; startY += -23;
				}
			} else {
				if(slope == 0) {
					startX += -24; startY += -23;
				} else if(slope == 1) {
					startX += -11; startY += -37;
				} else {
					startX += 1; startY += -24;
				}
			}
		}
	}
}
