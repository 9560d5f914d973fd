/**
 * 地形に沿って移動するカーソルの位置管理。
 */
class CursorTracker {
	LevelData level;

	int followMode;
	int pos;
	int y;
	int frame;
	int minStep;
	int maxStep;
	int velocity;
	int accel;
	int dist;
	int tileIndex;
	int bound;
	/** nudgeで地表より下に置かれた後の移動中か */
	boolean searching;

	CursorTracker(LevelData level) {
		this.level = level;
	}

	/** 位置startPosの地面の上にカーソルを置く */
	void start(int startPos) {
		followMode = 80;
		// Starting at -1 makes the first landed frame in advance become 0.
		frame = -1;
		pos = startPos;
		// 現在タイル設定
		tileIndex = level.tileAt(pos);

		// 現在タイルのY座標
		y = level.groundY(tileIndex, pos - level.cellOffsetX(tileIndex), 0);

		// velocity is subtracted from y, so -2 moves y down by 2. Each frame velocity then drops
		// by accel, which alternates between 2 and 1 (3 - accel), so the fall speeds up by 3 every
		// two frames.
		velocity = -2;
		accel = 2;
		dist = -3;
		searching = false;
	}

	/** カーソルをposToへ向けて1フレーム分移動させる */
	void advance(int posTo) {
		// In stageDirection 0 pos moves up toward posTo, and the step is clamped to the range
		// minStep to maxStep. For example, with maxStep 10, minStep -4 and pos 100, a posTo of 130
		// gives pos 110 and a posTo of 90 gives 96. Direction 1 mirrors this using pos - posTo.
		// setLimits must run first: with both limits at 0, pos never moves unless posTo equals
		// pos.
		if(level.stageDirection == 0) {
			if(posTo - pos > maxStep) { pos += maxStep; }
			else { if(posTo - pos < minStep) { pos += minStep; } else { pos = posTo; } }
		} else {
			if(pos - posTo > maxStep) { pos -= maxStep; }
			else { if(pos - posTo < minStep) { pos -= minStep; } else { pos = posTo; } }
		}
		tileIndex = level.tileAt(pos);

		// 着地の下限
		if(level.aiState == 0 || level.aiState == 1 || level.state == 1005) {
			// In these states the landing limit comes from the screen height rather than the
			// terrain, so the cursor is not stopped by the ground.
			bound = level.game.screenHeight - level.baseY2 + 200;
		} else {
			bound = level.groundY(tileIndex, pos - level.cellOffsetX(tileIndex), level.throwResult);
		}
		int type = level.cellIconType(level.cellIcons[tileIndex]);

		// While boostTimer is non-negative, y is snapped to 16 above the surface each frame and
		// velocity is chosen from the tile shape.
		if(level.boostTimer >= 0) {
			y = level.surfaceY(tileIndex, pos - level.cellOffsetX(tileIndex)) - (20 >> 1) - 6;
			if((level.stageDirection == 0 && type == 0) || (level.stageDirection == 1 && type == 2)) {
				velocity = 14;
			} else if(type == 1) {
				velocity = 5;
			} else {
				velocity = -2;
			}
			accel = 2;
		} else if(searching) {
			// A tile of kind 6 is treated as shape type 1 while searching.
			if(level.cellKinds[tileIndex] == 6) type = 1;
			if((level.stageDirection == 0 && type == 0) || (level.stageDirection == 1 && type == 2)) {
				if(velocity < 6) { velocity = 9; accel = 2; }
			} else if(type == 1) {
				if(velocity < 1) { velocity = 4; accel = 2; }
			} else {
				if(velocity < -2) { velocity = 1; accel = 2; }
			}
			// y is measured with larger values lower down, so subtracting velocity raises it.
			y -= velocity;
			velocity -= accel;
			accel = 3 - accel;
			// Searching ends once y is above bound, except on a tile of kind 2.
			if(y < bound) {
				if(level.cellKinds[tileIndex] != 2) { searching = false; }
			}
		} else if((y -= velocity) >= bound) {
			y = bound;
			velocity = -2;
			accel = 2;
		} else {
			velocity -= accel;
			accel = 3 - accel;
		}

		// アニメーション: 着地中は0～3、移動中は9～12を繰り返す
		if(y == bound && velocity <= 0) {
			if(++frame >= 4) frame = 0;
		} else {
			frame++; if(frame < 9 || frame >= 13) frame = 9;
		}
	}

	/** カーソルを指定位置へ置き直す。地表より下ならsearchingにする */
	void nudge(int cursorPos, int cursorY) {
		pos = cursorPos;
		// 現在タイル設定
		tileIndex = level.tileAt(pos);
		int threshold = level.surfaceY(tileIndex, pos - level.cellOffsetX(tileIndex)) - (20 >> 1);
		y = cursorY;

		// threshold is 10 above the surface, so a larger y means the cursor was placed below that
		// line.
		if(y > threshold) { searching = true; }
		frame++;
		if(frame < 9 || frame >= 13) frame = 9;
	}

	/** type 0なら相対移動、1なら指定位置へ移動 */
	void moveBy(int deltaPos, int deltaY, int type) {
		if(type == 0) {
			pos += deltaPos;
			y += deltaY;
		} else if(type == 1) {
			pos = deltaPos;
			y = deltaY;
		}
		// 現在タイル設定
		tileIndex = level.tileAt(pos);
		frame++;
		if(frame < 9 || frame >= 13) frame = 9;
	}

	/** 指定位置へ置いてアニメーションを2にする */
	void placeAt(int newPos, int newY) {
		pos = newPos;
		y = newY;
		tileIndex = level.tileAt(pos);
		// Frame 2 sits inside the landed cycle, so the next landed advance shows 3.
		frame = 2;
	}

	/** 現在のタイルの形に応じた1フレームの移動量の上限と下限 */
	void setLimits() {
		if(level.cellIconType(level.cellIcons[tileIndex]) == 1) {
			maxStep = 14; minStep = -6;
		} else {
			maxStep = 10; minStep = -4;
		}
		// The boost doubles only maxStep, for example 10 to 20, and leaves minStep unchanged.
		if(level.boostTimer >= 0) {
			maxStep *= 2;
		}
	}
}
