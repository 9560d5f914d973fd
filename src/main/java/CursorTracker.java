/**
 * 地形に沿って移動するカーソルの位置管理。
 */
class CursorTracker {
	LevelData game;

	int span;
	int pos;
	int cost;
	int cycle;
	int minStep;
	int maxStep;
	int velocity;
	int accel;
	int dist;
	int seg;
	int bound;
	/** nudgeで地表より下に置かれた後の移動中か */
	boolean searching;

	CursorTracker(LevelData game) {
		this.game = game;
	}

	/** 位置startPosの地面の上にカーソルを置く */
	void start(int startPos) {
		span = 80;
		cycle = -1;
		pos = startPos;
		// 現在タイル設定
		seg = game.tileAt(pos);

		// 現在タイルのY座標
		cost = game.groundY(seg, pos - game.cellOffsetX(seg), 0);

		velocity = -2;
		accel = 2;
		dist = -3;
		searching = false;
	}

	/** カーソルをposToへ向けて1フレーム分移動させる */
	void advance(int posTo) {
		if(game.stageDirection == 0) {
			// minStep is negative, so a target behind the cursor pulls it back by at most that
			// amount per frame.
			if(posTo - pos > maxStep) { pos += maxStep; }
			else { if(posTo - pos < minStep) { pos += minStep; } else { pos = posTo; } }
		} else {
			if(pos - posTo > maxStep) { pos -= maxStep; }
			else { if(pos - posTo < minStep) { pos -= minStep; } else { pos = posTo; } }
		}
		seg = game.tileAt(pos);

		// 着地の下限
		if(game.aiState == 0 || game.aiState == 1 || game.state == 1005) {
			// In these modes the landing floor lies 200 pixels below the screen, so the cursor can
			// fall off the terrain.
			bound = game.game.screenHeight - game.baseY2 + 200;
		} else {
			bound = game.groundY(seg, pos - game.cellOffsetX(seg), game.throwResult);
		}
		int type = game.cellIconType(game.cellIcons[seg]);

		if(game.boostTimer >= 0) {
			cost = game.surfaceY(seg, pos - game.cellOffsetX(seg)) - (20 >> 1) - 6;
			// A downhill slope in the facing direction gives the largest upward kick.
			if((game.stageDirection == 0 && type == 0) || (game.stageDirection == 1 && type == 2)) {
				velocity = 14;
			} else if(type == 1) {
				velocity = 5;
			} else {
				velocity = -2;
			}
			accel = 2;
		} else if(searching) {
			if(game.cellKinds[seg] == 6) type = 1;
			if((game.stageDirection == 0 && type == 0) || (game.stageDirection == 1 && type == 2)) {
				if(velocity < 6) { velocity = 9; accel = 2; }
			} else if(type == 1) {
				if(velocity < 1) { velocity = 4; accel = 2; }
			} else {
				if(velocity < -2) { velocity = 1; accel = 2; }
			}
			// cost is measured with larger values lower down, so subtracting velocity raises it.
			cost -= velocity;
			velocity -= accel;
			// accel alternates between 2 and 1, so it averages 1.5 per frame.
			accel = 3 - accel;
			if(cost < bound) {
				// Searching ends once the cursor is above the floor, but not over a type-2 object.
				if(game.cellKinds[seg] != 2) { searching = false; }
			}
		} else if((cost -= velocity) >= bound) {
			cost = bound;
			velocity = -2;
			accel = 2;
		} else {
			velocity -= accel;
			accel = 3 - accel;
		}

		// アニメーション: 着地中は0～3、移動中は9～12を繰り返す
		if(cost == bound && velocity <= 0) {
			if(++cycle >= 4) cycle = 0;
		} else {
			cycle++; if(cycle < 9 || cycle >= 13) cycle = 9;
		}
	}

	/** カーソルを指定位置へ置き直す。地表より下ならsearchingにする */
	void nudge(int cursorPos, int cursorCost) {
		pos = cursorPos;
		// 現在タイル設定
		seg = game.tileAt(pos);
		int threshold = game.surfaceY(seg, pos - game.cellOffsetX(seg)) - (20 >> 1);
		cost = cursorCost;

		// If the cursor is below the surface it rises in advance until it clears the floor.
		if(cost > threshold) { searching = true; }
		cycle++;
		if(cycle < 9 || cycle >= 13) cycle = 9;
	}

	/** type 0なら相対移動、1なら指定位置へ移動 */
	void moveBy(int deltaPos, int deltaCost, int type) {
		if(type == 0) {
			pos += deltaPos;
			cost += deltaCost;
		} else if(type == 1) {
			pos = deltaPos;
			cost = deltaCost;
		}
		// 現在タイル設定
		seg = game.tileAt(pos);
		cycle++;
		if(cycle < 9 || cycle >= 13) cycle = 9;
	}

	/** 指定位置へ置いてアニメーションを2にする */
	void placeAt(int newPos, int newCost) {
		pos = newPos;
		cost = newCost;
		seg = game.tileAt(pos);
		cycle = 2;
	}

	/** 現在のタイルの形に応じた1フレームの移動量の上限と下限 */
	void setLimits() {
		if(game.cellIconType(game.cellIcons[seg]) == 1) {
			maxStep = 14; minStep = -6;
		} else {
			maxStep = 10; minStep = -4;
		}
		if(game.boostTimer >= 0) {
			// While boost is active only the forward limit doubles.
			maxStep *= 2;
		}
	}
}
