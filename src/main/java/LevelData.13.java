/*
 * Holds the state of one level laid out as a strip of 20-pixel cells, described by the parallel
 * arrays cellTypes, cellHeights and cellYs, along with the actors, objects, routes, items and
 * images drawn for it. scroll shifts every stored pixel and cell position when the view moves by
 * whole cells, so all coordinates stay relative to the scrolled origin. seekCell finds the next
 * significant cell ahead, records turnCell and landCell, and calls placeEffect, which uses
 * surfaceY to place the guide effect; pickAction then reads topType and turnCell to choose the
 * next action. The release methods drop the level's arrays and images, and releaseAll also clears
 * the actors.
 */
import javax.microedition.lcdui.Image;

class LevelData implements Constants {
	Game game;
	CursorTracker[] actors;
	ObjectLayout[] objects;
	RouteFollower[] routes;
	ChickSprite[] items;
	int counter;
	/**
	 * Indexes into stageKeys searched in order by findStage; a negative entry ends the list.
	 */
	int[] stageSlots = new int[2];
	int baseX;
	int baseY;
	/**
	 * 0 means moving toward higher cell indexes and 1 toward lower ones; seekCell, placeEffect and
	 * pickAction mirror every offset on it.
	 */
	int direction;
	int directionChangeTimer;
	int markerX;
	int hitX;
	int hitY;
	int action;
	int playerX;
	int cellIndex;
	int effectType;
	int effectEndX;
	int effectStartX;
	int effectY2;
	int effectFrame;
	int edgeX;
	int stageCount;
	int myStatus;
	int aiState;
	int limitX;
	int failed;
	int topType;
	int hasGuide;
	int turnCell;
	int landCell;
	int hint;
	int turnCount;
	int savedTurnCell;
	int savedLandCell;
	int lastIndex;
	int objectCount;
	int routeCount;
	int itemCount;
	int bonusNumber;
	int bonusCount;
	int bestCombo;
	int angle2;
	int bounceCount;
	int mapStage;
	int comboCount;
	int comboTimer;
	int trailFrame;
	int stageCombo;
	boolean showGuide;
	static final int MAX_ITEMS = 24;
	/**
	 * Parallel per-cell arrays, indexed by cell number (pixel x / 20), valid up to lastIndex.
	 */
	byte[] cellTypes;
	byte[] cellHeights;
	int[] cellYs;
	/**
	 * Indexed by a cell's cellHeights value; surfaceY uses half of the entry as a vertical offset.
	 */
	static final int[] rowHeights = {20, 16, 20, 16, 18, 16, 12, 20, 12};
	// stage id in the high 16 bits, cell index in the low 16 bits
	static final int[] stageKeys = {10, 1048907, 2097284, 3145738, 16777337, 19922954, 23068682};
	Image titleImg;
	Image[] blockImg = new Image[9];
	Image[] arrowImgs = new Image[2];
	Image enemyMousePic;
	Image frameImg;
	Image enemyImg2;
	Image panelImg;
	Image scoreImg;
	Image mousePic;
	Image numberImg;
	Image spawnImg;
	Image timeImg;
	Image comboImg;
	Image gaugeImg;
	Image gaugeFillImg;
	Image lifeImg;
	Image starImg;
	Image hintImg;
	Image arrowImg;
	Image cursorImg;
	Image markImg;
	Image shadowImg;
	Image effectImg;
	Image effectImg2;
	Image guideImg;
	Image guideArrowImg;
	Image jumpImg;
	Image slideImg;
	Image turnImg;
	Image landImg;
	Image[] objectImgs = new Image[19];
	Image[] objectShadowImgs = new Image[19];
	Image bossImg;
	Image deathImg;
	Image explodeImg;
	Image bulletImg;
	Image logoImg;
	Image cloudImg;
	Image cloudImg2;
	Image skyImg;
	Image groundImg;
	Image groundImg2;
	Image wallImg;
	Image stairImg;
	Image bridgeImg;
	Image poleImg;
	Image ropeImg;
	Image boxImg;
	Image flagImg;
	Image doorImg;
	Image coinImg;
	Image gemImg;
	Image keyImg;
	Image trapImg;
	Image spikeImg;
	Image holeImg;
	Image waterImg;
	Image waveImg;
	Image rockImg;
	Image treeImg;
	Image bushImg;
	Image signImg;
	Image goalImg;
	Image badgeImg;
	Image resultImg;
	Image rankImg;
	Image rankStarImg;
	Image messageImg;
	Image overlayImg;
	Image buttonImg;

	/**
	 * Moves the origin by whole cells: pixel fields drop by tileDelta * 20 and cell fields by
	 * tileDelta, while baseX rises by the same amount. With tileDelta 2, playerX 300 becomes 260
	 * and cellIndex 13. The saved turn and land cells are shifted too, so a later restore still
	 * points at the same cells.
	 */
	void scroll(int tileDelta) {
		int d = tileDelta * 20;
		baseX += d;
		playerX -= d;
		cellIndex = playerX / 20;
		markerX -= d;
		hitX -= d;
		edgeX -= d;
		limitX -= d;
		turnCell -= tileDelta;
		landCell -= tileDelta;
		savedTurnCell -= tileDelta;
		savedLandCell -= tileDelta;
		effectEndX -= d;
		effectStartX -= d;
		for(int k = 0; k < 4; k++) {
			actors[k].pos -= d;
			// seg is recomputed through clampIndex so it stays a valid cell index after the shift.
			actors[k].seg = clampIndex(actors[k].pos);
		}
		for(int k = 0; k < itemCount; k++) {
			items[k].baseY -= d;
		}
	}
	
	void setLevelAll(int state) {
		for(int k = 0; k < 4; k++) {
			actors[k].span = state;
		}
	}
	
	void triggerDeath(int mode) {
		// Either guard makes the method run at most once until action or failed is reset
		// elsewhere.
		if (action == 70) return;
		if (failed == 70)
			return;
		
		failed = 70;
		// The current turn and land cells are kept so they can be restored after the death
		// sequence; scroll keeps these copies shifted as well.
		savedTurnCell = turnCell;
		savedLandCell = landCell;
		aiState = mode;
		myStatus = -3;
		for(int k = 0; k < 4; k++) {
			actors[k].dist = -3;
		}
		bonusNumber = 0;
		bonusCount = 0;
	}
	
	int cellToX(int a) {
		return a * 20;
	}
	
	int laneOf(int row) {
		return row % 3;
	}
	
	// Lane (row % 3): 0 and 2 are slopes, 1 is flat.
	int surfaceY(int pos, int idx, int baseline) {
		int row = laneOf(cellHeights[pos]);
		int ty = cellYs[pos];
		int h = rowHeights[cellHeights[pos]] >> 1;
		if(cellTypes[pos] == 0 || cellTypes[pos] == 6) {
			return game.groundY - baseY + 100;
		}
		
		if(row == 0) ty -= 20 * idx / 20 - h;
		else if(row == 1) ty -= h;
		else if(row == 2) ty -= 20 * (20 - idx) / 20 - h;
		if(ty < cellYs[pos] - 10) ty = cellYs[pos] - 10;
		if(pos > 1 && pos < lastIndex - 2 && cellTypes[pos] == 2) {
			int w = 10;
			// Unless baseline is 1, a cell of type 2 takes its height from the first cell of its
			// run, using the lane of the cell it started on.
			if(baseline != 1) {
				// walk back to the first cell of this run
				while(cellTypes[pos - 1] == 2) pos--;
				ty = cellYs[pos];
				if(row == 0) ty += 20 + w;
				else if(row == 1) ty += 20 + w;
				else if(row == 2) ty += 40 + w;
			}
		}
		return ty;
	}
	
	// Surface Y from the pixel offset within a cell.
	int baseSurfaceY(int pos, int sub) {
		int row = laneOf(cellHeights[pos]);
		int baseY2 = cellYs[pos];
		if(cellTypes[pos] != 6) {
			if(row == 0) baseY2 -= 20 * sub / 20 - 20;
			else if(row == 2) baseY2 -= 20 * (20 - sub) / 20 - 20;
		}
		return baseY2;
	}
	
	/**
	 * Starts dir cells ahead of cellIndex and skips types 0, 1 and 100. If the scan reaches either
	 * end, the method returns and leaves topType, turnCell and landCell unchanged. Example:
	 * direction 0, cellIndex 10, dir 1, cells 11 and 12 of type 1 and cell 13 of type 4 in lane 1
	 * give turnCell 13 and landCell 19.
	 */
	void seekCell(int dir) {
		
		int pos;
		if (direction == 0) {
			for (pos = cellIndex + dir; pos < lastIndex - 1; pos++) {
				if (cellTypes[pos] == 1 || cellTypes[pos] == 0
						|| cellTypes[pos] == 100) {
					continue;
				}
				break;
			}
			if (pos >= lastIndex - 1)
				return;
		} else {
			for (pos = cellIndex - dir; pos > 0; pos--) {
				if (cellTypes[pos] == 1 || cellTypes[pos] == 0
						|| cellTypes[pos] == 100) {
					continue;
				}
				break;
			}
			if (pos <= 0)
				return;
		}

		topType = cellTypes[pos];
		turnCell = pos;
		int row = laneOf(cellHeights[pos]);
		// landCell lies a fixed number of cells past the turn cell, set by the type and by whether
		// the lane is flat (1).
		if (topType == 2) {
			if (row == 1) {
				if (direction == 0) {
					landCell = pos + 3;
				} else {
					landCell = pos - 3;
				}
				hint = 15;
			} else {
				if (direction == 0) {
					landCell = pos + 2;
				} else {
					landCell = pos - 2;
				}
				hint = 10;
			}
			if (showGuide) {
				placeEffect(0, row, 4);
			}
		} else if (topType == 3) {
			if (direction == 0) {
				landCell = pos + 1;
			} else {
				landCell = pos - 1;
			}
			if (showGuide) {
				placeEffect(0, row, 4);
			}
		} else if (topType == 4) {
			if (row == 1) {
				if (direction == 0) {
					landCell = pos + 6;
				} else {
					landCell = pos - 6;
				}
			} else {
				if (direction == 0) {
					landCell = pos + 4;
				} else {
					landCell = pos - 4;
				}
			}
			if (showGuide) {
				placeEffect(0, row, 3);
			}
		} else if (topType == 5) {
			if (row == 1) {
				if (direction == 0) {
					landCell = pos + 4;
				} else {
					landCell = pos - 4;
				}
			} else {
				if (direction == 0) {
					landCell = pos + 3;
				} else {
					landCell = pos - 3;
				}
			}
			if (showGuide) {
				placeEffect(0, row, 4);
			}
		} else if (topType == 6) {
			if (direction == 0) {
				landCell = pos + 1;
			} else {
				landCell = pos - 1;
			}
			if (showGuide) {
				placeEffect(1, row, 3);
			}
		} else if (topType == 10) {
			if (direction == 0) {
				landCell = pos + 1;
			} else {
				landCell = pos - 1;
			}
			if (showGuide) {
				placeEffect(2, 0, 4);
			}
		} else if (topType == 11) {
			if (direction == 0) {
				landCell = pos + 3;
			} else {
				landCell = pos - 3;
			}
			if (showGuide) {
				placeEffect(2, 1, 4);
			}
		} else if (topType == 12) {
			if (direction == 0) {
				landCell = pos + 1;
			} else {
				landCell = pos - 1;
			}
			if (showGuide) {
				placeEffect(2, 2, 4);
			}
		} else if (topType == 13) {
			if (direction == 0) {
				landCell = pos + 1;
			} else {
				landCell = pos - 1;
			}
			// Facing direction 1 swaps lanes 0 and 2, so the effect frame matches the slope as
			// seen from that side.
			int e = row;
			if (direction == 1) {
				e = 2 - row;
			}
			if (showGuide) {
				placeEffect(3, e, 3);
			}
		} else if (topType >= 20 && topType <= 38) {
			if (direction == 0) {
				landCell = pos + 1;
			} else {
				landCell = pos - 1;
			}
			if (showGuide) {
				effectType = 6;
			}
		} else {
			if (direction == 0) {
				landCell = pos + 1;
			} else {
				landCell = pos - 1;
			}
			// Cell types not matched above always set effectType 6, even when showGuide is off.
			effectType = 6;
		}
		turnCount = 0;
	}
	
	/**
	 * effectStartX starts at the near edge of turnCell (the far edge when direction is 1), moves
	 * back by a per-kind offset and then by initialSteps steps; effectEndX continues back by steps
	 * more. Example: kind 0, lane 1, direction 0, turnCell 10, flat cells throughout: start 200,
	 * then 172; end 144; midpoint 158, so surfaceY is read in cell 7 at offset 18.
	 */
	void placeEffect(int kind, int lane, int steps) {
		int initialSteps = 4;
		effectType = kind;
		effectFrame = 1;
		effectStartX = cellToX(turnCell);
		if (direction == 1) {
			effectStartX += 20;
		}

		// Kinds 1 and 2 use lane as the frame; the other kinds keep frame 1.
		if (kind == 1) {
			effectFrame = lane;
			int d;
			if (lane == 1) {
				d = 47;
			} else {
				d = 27;
			}
			if (direction == 0) {
				effectStartX -= d;
			} else {
				effectStartX += d;
			}
		} else if (kind == 2) {
			effectFrame = lane;
			if (lane == 1) {
				initialSteps = 11;
			} else {
				initialSteps = 10;
			}
		} else if (kind == 3) {
			int d;
			if (lane == 0) {
				d = 42;
			} else if (lane == 1) {
				d = 48;
			} else {
				d = 20;
			}
			if (direction == 0) {
				effectStartX -= d;
			} else {
				effectStartX += d;
			}
		}

		// step back from the turn cell; flat cells take longer steps
		for (int k = 0; k < initialSteps; k++) {
			int d;
			if (kind == 1 || kind == 2) {
				d = 7;
			} else if (laneOf(cellHeights[effectStartX / 20]) == 1) {
				d = 7;
			} else {
				d = 5;
			}
			if (direction == 0) {
				effectStartX -= d;
			} else {
				effectStartX += d;
			}
		}
		effectEndX = effectStartX;

		if (kind == 0 && lane != 1) {
			if (direction == 0) {
				effectEndX -= 5;
			} else {
				effectEndX += 5;
			}
		}

		for (int k = 0; k < steps; k++) {
			int d;
			if (laneOf(cellHeights[effectEndX / 20]) == 1) {
				d = 7;
			} else {
				d = 5;
			}
			if (direction == 0) {
				effectEndX -= d;
			} else {
				effectEndX += d;
			}
		}

		int highPos = (effectStartX + effectEndX >> 1) / 20;
		effectY2 = surfaceY(highPos, (effectStartX + effectEndX >> 1) - cellToX(highPos), 1);
		// When the midpoint lands on a type 0 or 6 cell, surfaceY returns its below-ground marker
		// and a kind 1 effect becomes type 4.
		if (kind == 1 && effectY2 == game.groundY - baseY + 100) {
			effectType = 4;
		}
	}
	
	/**
	 * True only when the direction timer has run out (negative), action is 1, stageCount is not
	 * negative and all four actors have span 1, 6 or 70.
	 */
	boolean isReady() {
		if (directionChangeTimer >= 0) return false;
		if (action != 1) return false;
		if (stageCount < 0) return false;
		
		for(int k = 0; k < 4; k++) 
			if(actors[k].span != 1 && actors[k].span != 70 && actors[k].span != 6)
				return false;
		
		return true;
	}
	
	/**
	 * Returns 20 unless the upcoming cell calls for something else. Types 2 to 6 trigger once the
	 * player is within 200 pixels of the turn cell's centre: with direction 0 and turnCell 30 the
	 * centre is 610, so playerX 420 qualifies. Types 4 and 5 only trigger when hasGuide is 1.
	 * Types 10 to 13 trigger at once, and types 50, 51, 90 and 91 return 1 within 50 pixels.
	 */
	int pickAction() {
		int ret = 20;
		if (topType >= 2 && topType <= 6) {
			int pos = cellToX(turnCell) + 10;

			if (direction == 0) {
				pos -= 200;
			} else {
				pos += 200;
			}

			if ((topType == 5 || topType == 4) && hasGuide != 1) {
			} else if ((direction == 0 && playerX >= pos)
					|| (direction == 1 && playerX <= pos))
				ret = topType;
		} else if (topType >= 10 && topType <= 13) {
			ret = topType;
		} else if (topType == 50 || topType == 51 || topType == 90
				|| topType == 91) {
			int pos = cellToX(turnCell) + 10;
			if (direction == 0) {
				pos -= 50;
			} else {
				pos += 50;
			}
			if ((direction == 0 && playerX >= pos)
					|| (direction == 1 && playerX <= pos))
				ret = 1;
		}
		return ret;
	}
	
	/**
	 * Only type 100 cells can hold a stage. The key packs stageCombo above the cell index, so
	 * stageCombo 1 at cell 5 gives 65541; the matching slot's stageKeys index is returned and a
	 * negative slot gives -1.
	 */
	int findStage() {

		if (cellTypes[cellIndex] != 100)
			return -1;
		int j = 0;
		int value = stageCombo << 16 | cellIndex & 0xffff;
		while (value != stageKeys[stageSlots[j]]) {
			j++;
			if (j >= stageSlots.length)
				break;
			if (stageSlots[j] < 0)
				return -1;
		}
		return stageSlots[j];
	}
		
	/**
	 * When hitY is less than y, only horizontal distance counts (under 30); otherwise the point
	 * must lie within a radius of 30, since 900 is 30 squared. Hit (100,50) and point (120,40)
	 * give 500, so true.
	 */
	boolean isNear(int x, int y) {
		if(hitY < y) {
			if(Math.abs(hitX - x) < 30) return true;
		} else {
			if((hitX - x) * (hitX - x) + (hitY - y) * (hitY - y) <= 900) return true;
		}
		return false;
	}
	
	/**
	 * Converts a pixel position to a cell in the range 0 to lastIndex - 2; -25 gives -1 and is
	 * raised to 0.
	 */
	int clampIndex(int pos) {
		int idx = pos / 20;
		if(idx > lastIndex - 2) {
			idx = lastIndex - 2;
		} else if(idx < 0) {
			idx = 0;
		}
		return idx;
	}
	
	// 1-5 star rating from two percentages and the best combo.
	int computeRating() {
		// Each ratio is rounded to a whole percent by scaling to tenths and adding 5. angle2 and
		// comboCount must be nonzero or the division throws ArithmeticException.
		mapStage = (bounceCount * 1000 / angle2 + 5) / 10;

		int sc = 0;
		// The first part has a floor of 25 but no cap; the second is held between 25 and 50.
		if (mapStage - 50 < 25) {
			sc = 25;
		} else {
			sc = mapStage - 50;
		}

		int m = 0;
		trailFrame = (comboTimer * 1000 / comboCount + 5) / 10;
		if (trailFrame - 45 > 50) {
			m = 50;
		} else if (trailFrame - 45 < 25) {
			m = 25;
		} else {
			m = trailFrame - 45;
		}

		int stars = sc + m;

		int h = 0;
		if (bestCombo >= 50) {
			h = 40;
		} else if (bestCombo >= 40) {
			h = 20;
		} else if (bestCombo >= 30) {
			h = 10;
		} else if (bestCombo >= 20) {
			h = 5;
		} else {
			h = 0;
		}

		// Example: bounceCount 45 of 50 gives 90 and sc 40; comboTimer 30 of 40 gives 75 and m 30;
		// bestCombo 35 adds 10; (70 + 10 - 40) / 10 gives 4 stars.
		int h2 = (stars + h - 40) / 10;
		if (h2 > 5) {
			h2 = 5;
		} else if (h2 < 1) {
			h2 = 1;
		}

		return h2;
	}
	
	/**
	 * Elements are cleared only up to the stored counts before each array is dropped; seekCell,
	 * surfaceY and the other cell readers need the arrays loaded again first.
	 */
	void releaseArrays() {
		cellTypes = null;
		cellHeights = null;
		cellYs = null;
		if(objects != null) {
			for(int k = 0; k < objectCount; k++) objects[k] = null;
			objects = null;
		}
		if(routes != null) {
			for(int k = 0; k < routeCount; k++) routes[k] = null;
			routes = null;
		}
		if(items != null) {
			for(int k = 0; k < itemCount; k++) items[k] = null;
			items = null;
		}
	}
	
	void releaseImages() {
		titleImg = null;
		for(int k = 0; k < 2; k++) {
			arrowImgs[k] = null;
		}
		frameImg = null;
		panelImg = null;
		scoreImg = null;
		numberImg = null;
		timeImg = null;
		comboImg = null;
		gaugeImg = null;
		gaugeFillImg = null;
		lifeImg = null;
		starImg = null;
		hintImg = null;
		arrowImg = null;
		cursorImg = null;
		markImg = null;
		guideImg = null;
		shadowImg = null;
		guideArrowImg = null;
		jumpImg = null;
		slideImg = null;
		turnImg = null;
		landImg = null;
		for(int k = 0; k < 19; k++) {
			objectImgs[k] = null;
		}
		for(int k = 0; k < 19; k++) {
			objectShadowImgs[k] = null;
		}
		bossImg = null;
		logoImg = null;
		deathImg = null;
		explodeImg = null;
		bulletImg = null;
		effectImg = null;
		effectImg2 = null;
		cloudImg = null;
		cloudImg2 = null;
		skyImg = null;
		groundImg = null;
		groundImg2 = null;
		wallImg = null;
		stairImg = null;
		bridgeImg = null;
		poleImg = null;
		ropeImg = null;
		boxImg = null;
		flagImg = null;
		doorImg = null;
		coinImg = null;
		gemImg = null;
		keyImg = null;
		trapImg = null;
		spikeImg = null;
		holeImg = null;
		waterImg = null;
		waveImg = null;
		rockImg = null;
		treeImg = null;
		bushImg = null;
		signImg = null;
		goalImg = null;
		badgeImg = null;
		
		// Images held by game are cleared here too, so game must load them again before drawing.
		game.pImg = null;
		game.iconImg = null;
		game.handImg = null;
		overlayImg = null;
		game.playerImg = null;
		game.bgImg = null;
		
		for(int k = 0; k < 11; k++) {
			game.layer[k] = null;
		}
		
		resultImg = null;
		rankImg = null;
		rankStarImg = null;
		messageImg = null;
		buttonImg = null;
	}
	
	/**
	 * Also clears the actors, block images and game's garbage and propImg entries, which
	 * releaseImages keeps. After this, scroll, setLevelAll, isReady and triggerDeath need the
	 * actors created again.
	 */
	void releaseAll() {
		releaseArrays();
		releaseImages();
		
		for(int k = 0; k < 4; k++) {
			actors[k] = null;
		}
		
		for(int k = 0; k < game.garbage.length; k++)
			game.garbage[k] = null;
		
		for(int k = 0; k < game.propImg.length; k++)
			game.propImg[k] = null;
		
		for(int k = 0; k < 9; k++) 
			blockImg[k] = null;
		
		enemyMousePic = null;
		enemyImg2 = null;
		mousePic = null;
		spawnImg = null;
	}
	
}
