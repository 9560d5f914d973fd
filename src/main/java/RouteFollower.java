/**
 * ルート上のNPCの行動ごとの移動とアニメーション。
 */
class RouteFollower {
	LevelData level;
	int action;
	int phase;
	int frame;
	int frameCount;
	int animMode;
	int shape;
	int tileIndex;
	int x;
	int y;
	int vx;
	int vy;
	int leadX;
	int groundTile;
	int originX;
	int originY;
	int subPhase;
	int subTimer;
	int jumpDx;
	int jumpDy;
	/**
	 * carryState 0 leaves the item still in moveShot. Values 1 and 3 move it at a constant speed,
	 * and 2 also adds accel to itemVy.
	 */
	int carryState;
	int itemX;
	int itemY;
	int itemVx;
	int itemVy;
	int accel;
	/**
	 * Jump actions track the position as an offset from playerX and the surface under it, not as
	 * absolute coordinates.
	 */
	boolean isJump;

	RouteFollower(LevelData level) {
		this.level = level;
	}

	/** タイルobjの位置から行動actを開始する。lenは行動のフレーム数。 */
	void initAction(int act, int tile) {
		int len = 20;
		phase = 0;
		action = act;
		tileIndex = tile;
		shape = level.cellIconType(level.cellIcons[tile]);
		if(level.stageDirection == 1) {
			// In direction 1, shapes 0 and 2 swap and 1 stays, so the velocity tables only need
			// one orientation.
			shape = 2 - shape;
		}
		frameCount = 0;
		frame = 0;
		animMode = 1;
		carryState = 0;
		isJump = false;

		x = level.cellOffsetX(tile) + (20 >> 1);
		y = level.cellHeights[tile] - (LevelData.rowHeights[level.cellIcons[tile]] >> 1);
		// act - 20 indexes the tables, so act must be at least 20; the actions handled here run
		// from 20 to 38.
		vx = LevelData.startVelocityX[shape][act - 20];
		vy = LevelData.startVelocityY[shape][act - 20];

		// 行動ごとのフレーム数と初期値
		if(action == 24 || action == 34) {
			isJump = true; len = 35;
		}
		else if(action == 25 || action == 35) {
			isJump = true; len = 25;
		}
		else if(action == 23) {
			animMode = 2; frame = 4;
		}
		else if(action == 26) {
			animMode = 2; frame = 4; isJump = true; len = 40;
		}
		else if(action == 27) {
			len = 29;
			if(shape == 1) {
				itemVx = (level.game.screenWidth <= 180 ? 5 : 6); itemVy = 0;
			} else {
				itemVx = (level.game.screenWidth <= 180 ? 3 : 4); itemVy = itemVx;
				if(shape == 2) itemVy = -itemVy;
			}
		}
		else if(action == 28) {
			len = 30;
			if(shape == 1) {
				itemVx = 3; itemVy = 5;
			} else if(shape == 0) {
				itemVx = 0; itemVy = 7;
			} else {
				itemVx = 7; itemVy = 0;
			}
		}
		else if(action == 29) {
			itemVx = 5; itemVy = -14; accel = 2;
			// This counts frames for itemVy to climb and return: (13 / 2 + 1) * 2 is 14 for itemVy
			// -14 with accel 2.
			len = ((Math.abs(itemVy) - 1) / accel + 1) * 2;
		}
		else if(action == 30) {
			accel = 6;
			len = ((Math.abs(vy) - 1) / accel + 1) * 2;
		}
		else if(action == 31) {
			originY = y; originX = x; len = 30;
		}
		else if(action == 32) {
			len = 7;
		}
		else if(action == 33) {
			len = 7;
		}
		else if(action == 36) {
			len = 30;
			if(shape == 1) {
				itemVx = 3; itemVy = -5;
			} else if(shape == 0) {
				itemVx = 7; itemVy = 0;
			} else {
				itemVx = 0; itemVy = -7;
			}
		}
		else if(action == 37) {
			// y is shifted by vy * vy / (2 * accel) before the deceleration in update; for vy 10
			// and accel 5 that shift is 10.
			len = 7; accel = 5; this.y -= vy * vy / (2 * accel);
		}
		else if(action == 38) {
			len = 31; accel = 5;
		}

		if(isJump) {
			// ジャンプは基準点からの相対移動量で管理する
			this.jumpDx = vx * len; this.jumpDy = -(vy * len);
		} else {
			if(level.stageDirection == 0) {
				// x starts len steps ahead, and update moves it back vx per frame, so it arrives
				// at the tile centre after len frames; the y shift below works the same way.
				x += vx * len;
			} else {
				x -= vx * len;
			}

			// For flat motion and for actions 30 and 38, y is placed on the ground at the shifted
			// x instead.
			if(vy == 0 || action == 30 || action == 38) {
				// 地形の高さに合わせる
				groundTile = level.tileAt(x);
				y = level.groundY(groundTile, x - level.cellOffsetX(groundTile), 0);
				if(action == 20) {
					y -= 5;
				}
			} else if(action != 37) {
				y -= vy * len;
			}
		}

		// leadX starts at the tile centre. It is then moved back by a per-action offset and
		// stepped len times, using 7 on cells of icon type 1 and 5 on other cells.
		this.leadX = level.cellOffsetX(tileIndex) + (20 >> 1);

		if(action == 29) {
			int step = len * itemVx;
			if(level.stageDirection == 0) leadX -= step; else leadX += step;
			// These len changes come after the offsets, so they only change how many steps the
			// loop below takes.
			len += 2;
		} else if(action == 23) {
			int step = (shape == 1 ? 51 : 36);
			if(level.stageDirection == 0) leadX -= step; else leadX += step;
			len -= 3;
		} else if(action == 26) {
			int step = (shape == 1 ? 30 : 21);
			if(level.stageDirection == 0) leadX -= step; else leadX += step;
			len -= 3;
		}

		// 通過するタイルの形に応じた歩幅でlenフレーム分進める
		for(int i = 0; i < len; i++) {
			// leadX / 20 picks the cell under leadX, matching the 20-pixel cell width used
			// throughout.
			int step = (level.cellIconType(level.cellIcons[leadX / 20]) == 1 ? 7 : 5);
			if(level.stageDirection == 0) leadX -= step; else leadX += step;
		}
	}

	/** 1フレーム分、行動を進める。 */
	void update() {
		if(action == 27) {
			// Frames run 1 for counts 1 to 3, then 2 for counts 4 to 7, then 0. At count 6 the
			// item is released from an offset that depends on the shape.
			if(++frameCount <= 3) frame = 1; else if(frameCount <= 7) frame = 2; else frame = 0;
			if(frameCount == 6) {
				frame = 2; carryState = 1;
				if(shape == 1) {
					if(level.stageDirection == 0) {
						itemX = x - 35;
					} else {
						itemX = x + 14;
					}
					itemY = y - 30;
				} else {
					if(level.stageDirection == 0) {
						itemX = x - 28;
					} else {
						itemX = x + 7;
					}
					if(shape == 0) itemY = y - 13; else itemY = y - 47;
				}
			}
		} else if(action == 28 || action == 36) {
			if(carryState == 0) {
				// The first update shows frame 4 and the second shows 5 and picks up the item;
				// after that 5 wraps to 0 and frames cycle 0 to 3.
				if(frame != 4) frame = 4; else frame = 5;
				if(frame == 5) {
					carryState = 1; itemX = x - 8; itemY = y - 22;
				}
			} else {
				frame++; if(frame >= 4) frame = 0;
			}
		} else if(action == 29) {
			if(carryState == 0) {
				// After two updates the item is launched from 30 above with carryState 2, so
				// moveShot adds gravity to it.
				frame++; if(frame >= 2) { carryState = 2; itemX = x; itemY = y - 30; }
			} else {
				frame = 0;
			}
		} else if(action == 32) {
			frame = 1 - frame;
		} else if(action == 33) {
			frame++; if(frame > 3) frame = 3;
		} else {
			if(animMode <= 1) {
				frame++; if(frame >= 4) frame = 0;
			} else {
				frame++; if(frame < 4 || frame >= 8) frame = 4;
			}
		}
		// This frame setting overrides the frame chosen above. vy grows by accel each frame until
		// y reaches the ground, where motion stops.
		if(action == 30) {
			if(level.stageDirection == 0) x -= vx; else x += vx;
			groundTile = level.tileAt(x);
			int ground = level.groundY(groundTile, x - level.cellOffsetX(groundTile), 0);
			y += vy;
			vy += accel;
			if(y >= ground) {
				y = ground; vx = vy = 0;
				if(++frame >= 2) frame = 0;
			} else {
				frame = 2;
			}
		} else if(action == 31) {
			if(level.stageDirection == 0) {
				// y swings around originY by sinDeg((x - originX) * 12) * 35 >> 10, and direction
				// 1 flips the sign of that offset.
				x -= vx; y = originY + (GameMain.sinDeg((x - originX) * 12) * 35 >> 10);
			} else {
				x += vx; y = originY - (GameMain.sinDeg((x - originX) * 12) * 35 >> 10);
			}
		} else if(action == 37) {
			if(level.stageDirection == 0) x -= vx; else x += vx;
			// vy shrinks by accel each frame; once it is not positive, both are zeroed, so the
			// rise stops.
			y += vy; vy -= accel; if(vy <= 0) { vy = accel = 0; }
		} else if(action == 38) {
			groundTile = level.tileAt(x);
			int ground = level.groundY(groundTile, x - level.cellOffsetX(groundTile), 0);
			y += vy;
			if(y >= ground) {
				// 着地して跳ね返る
				y = ground; vy = LevelData.startVelocityY[shape][action - 20]; frame = 3;
				level.game.sound.play(GameConstants.PIERROT_SOUND_PATH, 8);
			} else {
				if(vy < -5) frame = 0; else if(vy > 5) frame = 2; else frame = 1;
			}
			vy += accel;
		} else {
			if(isJump) {
				jumpDx -= vx; this.jumpDy += vy;
				if(level.stageDirection == 0) {
					x = level.playerX + jumpDx;
				} else {
					x = level.playerX - jumpDx;
				}
				// y follows the surface under the player plus jumpDy, so the jump arc moves with
				// the terrain.
				int surface = level.surfaceY(level.cellIndex, level.playerX - level.cellOffsetX(level.cellIndex));
				y = surface - (20 >> 1) + this.jumpDy;
			} else {
				if(level.stageDirection == 0) x -= vx; else x += vx;
				if(vy == 0) {
					groundTile = level.tileAt(x);
					y = level.groundY(groundTile, x - level.cellOffsetX(groundTile), 0);
					if(action == 20) y -= 5;
				} else {
					y += vy;
				}
			}
		}
	}

	/** 持ち物の位置を速度に従って動かす(carryStateが2のときは加速度も加える)。 */
	void moveShot() {
		// With carryState 0 the item is not moved.
		if(carryState == 1 || carryState == 3) {
			if(level.stageDirection == 0) itemX -= itemVx; else itemX += itemVx;
			itemY += itemVy;
		} else if(carryState == 2) {
			if(level.stageDirection == 0) itemX -= itemVx; else itemX += itemVx;
			itemY += itemVy;
			itemVy += accel;
		}
	}
}
