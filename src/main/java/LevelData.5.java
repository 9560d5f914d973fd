/*
 * Loads one stage of a side-scrolling level and the images it needs, in numbered steps that a
 * caller runs one at a time. loadLevel reads the stage file's cell table and trailing item
 * records, and works out cell heights, object counts and scan cursors. loadStep then builds trap
 * and obstacle objects from those counts, pulls the image sets that match the stage's direction
 * and contents, and finally places the player and followers. startPhase and resetPhase run other
 * sequences over the same steps, so arrays sized by the counts must exist before the steps that
 * fill or draw them.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Image;

class LevelData implements GameConstants
{
	GameMain game;
	CursorTracker[] actors;
	ObjectLayout[] traps;
	RouteFollower[] obstacles;
	ChickSprite[] items;
	int tick;
	int variant;
	int bgOffset;
	/**
	 * Indexes into colorMasks of up to two entries whose stage key matches the current stage; -1
	 * marks an unused slot.
	 */
	int[] selectedSlots = new int[2];
	int baseX;
	int baseY2;
	/**
	 * Stage direction read from the file: 0 runs forward from the left, 1 runs in reverse, and it
	 * picks between normal and _rev images.
	 */
	int direction2;
	int actionState;
	int frame;
	int playerX;
	int playerY;
	int cellIndex;
	int phase;
	int effectWidth;
	int effectEdge;
	int currentZone;
	int exitCell;
	int focusIndex;
	int focusEnd;
	/**
	 * Cell count from the file header; cells 1 to lastIndex-2 are processed, so the first and last
	 * cells keep default values.
	 */
	int lastIndex;
	int enemyX;
	int gapCount;
	int obstacleCount;
	int itemCount2;
	int cursorA;
	int cursorB;
	int dialogPage;
	int dialogSpeed;
	int cursor;
	int buttonCount;
	int baseY;
	int cloudY;
	int hitCount;
	int progressWidth;
	int angle2;
	int comboCount;
	int direction;
	int countdown;
	int jumpLimit;
	int currentType;
	int extra;
	int limit;
	int stageKey;
	boolean hasGuide;
	/**
	 * One flag per trap kind 5 to 14 (kind minus 5), set while traps are built and read by step 9
	 * to load or drop each kind's images.
	 */
	boolean[] keyPressed = new boolean[10];
	/**
	 * Use count per monster type 0 to 18, after the obstacle kinds 34, 35 and 36 are folded onto
	 * 24, 25 and 28 and 20 is subtracted.
	 */
	int[] typeCounts = new int[19];
	/**
	 * Up to eight monster types whose images are kept loaded, ending at the first -1.
	 */
	int[] distinctTypes;
	static final int rowHeight = 24;
	byte[] cellKinds;
	byte[] cellIcons;
	int[] cellHeights;
	/**
	 * Only offsets[0] is read here: the gaps between the player and each of the four followers.
	 */
	static final int[][] offsets = {{15, 15, 15, 15,}, {11, 10, 11, 10,}};
	// each entry packs a stage key in the upper bits and a cell index in the lower 16 bits
	static final int[] colorMasks = {10, 1048907, 2097284, 3145738, 16777337, 19922954, 23068682};
	Image[] blockImages = new Image[9];
	Image[] buttonImages = new Image[2];
	Image pigWalkImage;
	Image backgroundImage;
	Image damageImage;
	Image dieImage;
	Image enemyImage;
	Image bulletImage;
	Image chickFly;
	Image background;
	Image cellSheet;
	Image aboutImage;
	Image iconImage;
	Image coinImage;
	Image bodyImage;
	Image cannon;
	Image dotImage;
	Image bannerImage;
	Image handle;
	Image hammer;
	Image doorImage;
	Image lockImage;
	Image arrowImage;
	Image[] monsterImages = new Image[19];
	Image[] monsterHurtImages = new Image[19];
	Image bossImage;
	Image arrowImage3;
	Image monShell;
	Image boostImage;
	Image logoFrameImage;
	Image overlayImage;
	Image badgeImage2;
	Image barImage;
	Image pointIcon;
	Image getItem;
	Image getItem2;
	Image bottomImage;
	Image fontScore;
	Image badgeImage;
	Image bridgeImage;
	Image backgroundImage2;
	Image bubbleImage;
	Image beamImage;
	boolean dirty;

	void loadLevel() {
		Object unusedObj = null;
		byte[] header = new byte[4];
		selectedSlots[0] = -1;
		selectedSlots[1] = -1;
		// Packs three nibbles, so level 1, item 2 and sub-stage 3 give 0x123; the scan keeps at
		// most two entries whose upper bits equal it.
		stageKey = ((game.selectedLevel & 0xf) << 8) | ((game.selectedItem & 0xf) << 4) | (game.unusedBf & 0xf);
		int matchCount = 0;
		for (int idx = 0; idx < colorMasks.length; idx++) {
			if (stageKey == (colorMasks[idx] >> 16)) {
				selectedSlots[matchCount] = idx;
				matchCount++;
				if (matchCount >= selectedSlots.length) {
					break;
				}
			}
		}
		StringBuffer buffer = new StringBuffer();
		// Built from bgOffset, not selectedLevel: bgOffset 0, item 1 and sub-stage 2 give
		// "1_2_3.dat".
		buffer.append(bgOffset + 1).append("_").append(game.selectedItem + 1).append("_").append(game.unusedBf + 1).append(".dat");
		InputStream resourceAsStream;
		try {
			resourceAsStream = getClass().getResourceAsStream(buffer.toString());
		} catch (Exception ex) {
			// A failed lookup or a missing resource sets the same dialog state and result, then
			// returns with the cell arrays left as they were.
			game.dialogState = 2000;
			game.pendingResult = 1;
			return;
		}
		if (resourceAsStream == null) {
			game.dialogState = 2000;
			game.pendingResult = 1;
			return;
		}
		try {
			resourceAsStream.read(header, 0, 4);
			direction2 = resourceAsStream.read();
		} catch (Exception ex) {
		}
		GameMain game = this.game;
		// A failed header read is ignored, so the count comes from whatever the header array
		// holds.
		lastIndex = GameMain.readInt(header, 0, true);
		// Cells are 20 pixels wide, so this is the level length in pixels.
		enemyX = lastIndex * 20;
		Object unusedObj1 = null;
		cellKinds = new byte[lastIndex];
		cellIcons = new byte[lastIndex];
		cellHeights = new int[lastIndex];
		try {
			resourceAsStream.read(cellKinds, 0, lastIndex);
			resourceAsStream.read(cellIcons, 0, lastIndex);
		} catch (Exception ex) {
		}
		gapCount = 0;
		obstacleCount = 0;
		for (int idx = 0; idx < keyPressed.length; idx++) {
			keyPressed[idx] = false;
		}
		for (int idx = 0; idx < typeCounts.length; idx++) {
			typeCounts[idx] = 0;
		}
		if (direction2 == 0) {
			limit = Integer.MIN_VALUE;
		} else {
			limit = Integer.MAX_VALUE;
		}
		// Heights start at the ground line and are tracked in a running y, where a smaller y is
		// higher on screen.
		cellHeights[0] = game.bottomY;
		int y = cellHeights[0];
		for (int k = 1; k < lastIndex - 1; k++) {
			int dir = cellDirection(cellIcons[k]);
			// Kind 6 cells drop 42 or 90 pixels depending on the direction code; in reverse the
			// step is taken before the height is stored, going forward after it, so the drop falls
			// on the matching side of the cell.
			if (cellKinds[k] == 6) {
				if (direction2 == 1) {
					if (dir == 1) {
						y -= 42;
					} else if (dir == 2) {
						y -= 90;
					}
				}
				cellHeights[k] = y;
				if (direction2 == 0) {
					if (dir == 1) {
						y += 42;
					} else if (dir == 2) {
						y += 90;
					}
				}
			} else {
				// Code 0 climbs and code 2 descends 20 pixels. A descending cell stores the height
				// from before the step: from y 200 the running y becomes 220 but the cell records
				// 200.
				if (dir == 0) {
					y -= 20;
				} else if (dir == 2) {
					y += 20;
				}
				cellHeights[k] = y;
				if (dir == 2) {
					cellHeights[k] -= 20;
				}
			}
			// angle2 counts the start of each run of kind 4, 2 or 3 cells, new trap groups and
			// every obstacle. It and comboCount are not reset here, so repeated loads add to them.
			if (cellKinds[k] == 4) {
				cellIcons[k] = (byte) dir;
				if (cellKinds[k - 1] != 4) {
					angle2++;
				}
			} else if (cellKinds[k] == 2 || cellKinds[k] == 3) {
				if (cellKinds[k - 1] != cellKinds[k]) {
					angle2++;
				}
			} else if (cellKinds[k] >= 5 && cellKinds[k] <= 13) {
				if (cellKinds[k - 1] != 11) {
					gapCount++;
					if (cellKinds[k - 1] != 5) {
						angle2++;
					}
				}
			} else if (cellKinds[k] >= 20 && cellKinds[k] <= 38) {
				obstacleCount++;
				angle2++;
			}
			// Goal cells store their distance in pixels from the start end, measured from
			// lastIndex-2 in reverse; kinds 90 and 91 also set limit, which is tied to the screen
			// centre.
			if (cellKinds[k] == 90 || cellKinds[k] == 91) {
				limit = (game.screenWidth >> 1) - cellX(k) - 10;
				if (direction2 == 0) {
					cloudY = k * 20;
				} else {
					cloudY = (lastIndex - 2 - k) * 20;
				}
			} else if (cellKinds[k] == 50 || cellKinds[k] == 51) {
				if (direction2 == 0) {
					cloudY = k * 20;
				} else {
					cloudY = (lastIndex - 2 - k) * 20;
				}
			}
			for (int m = 0; m < selectedSlots.length && selectedSlots[m] >= 0; m++) {
				// Runs after the counting above, so a marked cell is still counted under its file
				// kind but is seen as kind 100 from then on.
				if (((stageKey << 16) | (k & 0xffff)) == colorMasks[selectedSlots[m]]) {
					cellKinds[k] = 100;
				}
			}
		}
		itemCount2 = 0;
		int avail = 0;
		try {
			avail = resourceAsStream.available();
		} catch (Exception ex) {
		}
		if (avail > 0) {
			byte[] records = new byte[avail];
			try {
				resourceAsStream.read(records, 0, avail);
			} catch (Exception ex) {
			}
			// three bytes per record: type/zone nibbles, then a little-endian x
			itemCount2 = avail / 3;
			items = new ChickSprite[itemCount2];
			comboCount += itemCount2;
			for (int m = 0; m < itemCount2; m++) {
				int type = (records[m * 3] >> 4) & 0xf;
				int zone = records[m * 3] & 0xf;
				int x = ((records[m * 3 + 2] & 0xff) << 8) | (records[m * 3 + 1] & 0xff);
				items[m] = new ChickSprite(this);
				items[m].place(type, x, zone);
			}
		}
		try {
			resourceAsStream.close();
		} catch (Exception ex) {
		}
		Object unusedObj2 = null;
		// Each pair of scan cursors starts at the first entry going forward and at the last entry
		// in reverse, matching the side the player starts from.
		if (direction2 == 0) {
			cursorA = 0;
			cursorB = 0;
			dialogPage = 0;
			dialogSpeed = 0;
			cursor = 0;
			buttonCount = 0;
			effectEdge = 0;
			effectWidth = 0;
		} else {
			cursorA = gapCount - 1;
			cursorB = gapCount - 1;
			dialogPage = obstacleCount - 1;
			dialogSpeed = obstacleCount - 1;
			cursor = itemCount2 - 1;
			buttonCount = itemCount2 - 1;
			effectWidth = effectEdge = cellX(lastIndex - 1);
		}
	}

	void loadStep(int step) {
		Object unusedObj = null;
		switch (step) {
		case 0:
			loadLevel();
			break;
		case 1:
		{
			if (gapCount > 0) {
				traps = new ObjectLayout[gapCount];
			}
			if (obstacleCount > 0) {
				obstacles = new RouteFollower[obstacleCount];
			}
			distinctTypes = new int[8];
			for (int slot = 0; slot < distinctTypes.length; slot++) {
				distinctTypes[slot] = -1;
			}
			int ti = 0;
			int oi = 0;
			int dc = 0;
			int k;
			// Uses the same kind tests as loadLevel, so ti and oi end at gapCount and
			// obstacleCount.
			for (k = 1; k < lastIndex - 1; k++) {
				if (cellKinds[k] >= 5 && cellKinds[k] <= 13) {
					if (cellKinds[k - 1] != 11) {
						traps[ti] = new ObjectLayout(this);
						traps[ti].layout(cellKinds[k], k);
						// Kinds 5 to 13 map to flags 0 to 8.
						keyPressed[cellKinds[k] - 5] = true;
						ti++;
					}
				} else if (cellKinds[k] >= 20 && cellKinds[k] <= 38) {
					obstacles[oi] = new RouteFollower(this);
					obstacles[oi].initAction(cellKinds[k], k);
					int t = cellKinds[k];
					if (t == 34) {
						t = 24;
					} else if (t == 35) {
						t = 25;
					} else if (t == 36) {
						t = 28;
					}
					t -= 20;
					// Records each monster type the first time it appears, keeping only the first
					// eight; dc still counts beyond eight, which shows the overflow.
					if (typeCounts[t]++ == 0) {
						if (dc < distinctTypes.length) {
							distinctTypes[dc] = t;
						}
						dc++;
					}
					oi++;
				}
			}
			// With more than eight types in a reverse stage, counts are rebuilt by walking
			// obstacles from last to first, so the eight kept types are those met first from the
			// reverse starting end.
			if (dc > distinctTypes.length && direction2 == 1) {
				for (k = 0; k < typeCounts.length; k++) {
					typeCounts[k] = 0;
				}
				k = obstacleCount - 1;
				int t = 0;
				for (; k >= 0; k--) {
					int action = obstacles[k].action;
					if (action == 34) {
						action = 24;
					} else if (action == 35) {
						action = 25;
					} else if (action == 36) {
						action = 28;
					}
					action -= 20;
					if (typeCounts[action]++ == 0) {
						if (t < distinctTypes.length) {
							distinctTypes[t] = action;
						}
						t++;
					}

				}
			}
			break;
		}
		case 2:
			game.loadBackgrounds(bgOffset, false);
			break;
		case 3:
		{
			String path;
			for (int idx = 0; idx < 9; idx++) {
				path = new StringBuffer("/block_").append(bgOffset)
					.append("_").append(idx).append(".png").toString();
				// Tile set chosen by bgOffset: nine block tiles plus two triangle pieces.
				blockImages[idx] = game.loadImage(path);
			}
			path = new StringBuffer("/block_").append(bgOffset)
				.append("_tri0.png").toString();
			buttonImages[0] = game.loadImage(path);
			String pathTri1 = new StringBuffer("/block_").append(bgOffset)
				.append("_tri1.png").toString();
			buttonImages[1] = game.loadImage(pathTri1);
			break;
		}
		case 4:
			cellSheet = game.loadImage("/flame.png");
			iconImage = game.loadImage("/spine.png");
			aboutImage = game.loadImage("/stream.png");
			break;
		case 5:
			pigWalkImage = game.loadImage("/pig_walk.png");
			enemyImage = game.loadImage("/pig_bump.png");
			// The costume image loads only when a slot is equipped and it holds an id.
			if (game.equippedSlot >= 0 && game.inventoryIds[game.equippedSlot] >= 0) {
				bulletImage = game.loadImage(new StringBuffer().append("/costume_").append(game.inventoryIds[game.equippedSlot]).append(".png").toString());
			}
			chickFly = game.loadImage("/chick_fly.png");
			background = game.loadImage("/chick_damage.png");
			break;
		case 6:
			// Cleared first, so a direction change or a stage without a guide never keeps stale
			// images.
			backgroundImage = null;
			damageImage = null;
			dieImage = null;
			bubbleImage = null;
			if (direction2 == 0) {
				backgroundImage = game.loadImage("/pig_throw.png");
				damageImage = game.loadImage("/pig_damage.png");
				dieImage = game.loadImage("/pig_roll.png");
				if (hasGuide) {
					bubbleImage = game.loadImage("guide.png");
				}
			} else {
				backgroundImage = game.loadImage("/pig_throw_rev.png");
				damageImage = game.loadImage("/pig_damage_rev.png");
				dieImage = game.loadImage("/pig_roll_rev.png");
				if (hasGuide) {
					bubbleImage = game.loadImage("guide_rev.png");
				}
			}
			break;
		case 7:
			game.scoreBackImage = game.loadImage("/score_back.png");
			if (variant == 1) {
				overlayImage = game.loadImage("/position_bar.png");
				badgeImage2 = game.loadImage("/position.png");
				pointIcon = game.loadImage("/point.png");
			} else {
				fontScore = game.loadImage("/font_score.png");
			}
			badgeImage = game.loadImage("/font_combo.png");
			barImage = game.loadImage("/life.png");
			bridgeImage = game.loadImage("/num_point.png");
			game.numScoreImage = game.loadImage("/num_score.png");
			bottomImage = game.loadImage("/post.png");
			game.arrowImage = game.loadImage("/arrow.png");
			break;
		case 8:
			if (hasGuide) {
				beamImage = game.loadImage("/key_info.png");
			}
			game.signImage = game.loadImage("/sign.png");
			getItem = game.loadImage("/get_item.png");
			getItem2 = game.loadImage("/get_item_2.png");
			for (int idx = 0; idx < 11; idx++) {
				if (idx == 9) {
					// Slot 9 reuses the life image loaded in step 7, so step 7 must run before
					// step 8.
					game.itemIcons[idx] = barImage;
				} else {
					game.itemIcons[idx] = game.loadImage(new StringBuffer().append("/item_").append(idx).append(".png").toString());
				}
			}
			break;
		case 9:
			// Each present trap kind loads its images and each absent one releases them, so memory
			// matches the current stage.
			for (int idx = 0; idx < keyPressed.length; idx++) {
				int kind = idx + 5;
				if (!keyPressed[idx]) {
					if (kind == 5) {
						coinImage = null;
						bodyImage = null;
					} else if (kind == 6) {
						arrowImage = null;
					} else if (kind == 10) {
						hammer = null;
					} else if (kind == 11) {
						lockImage = null;
					} else if (kind == 12) {
						doorImage = null;
					} else if (kind == 13) {
						cannon = null;
						dotImage = null;
						bannerImage = null;
					}
				} else {
					if (kind == 5) {
						coinImage = game.loadImage("/rock.png");
						bodyImage = game.loadImage("/rock_destroy.png");
					} else if (kind == 6) {
						arrowImage = game.loadImage("/spot.png");
					} else if (kind == 10) {
						hammer = game.loadImage("/hammer.png");
					} else if (kind == 11) {
						lockImage = game.loadImage("/pike.png");
					} else if (kind == 12) {
						doorImage = game.loadImage("/lance.png");
					} else if (kind == 13) {
						cannon = game.loadImage("/cannon.png");
						dotImage = game.loadImage("/spark.png");
						bannerImage = game.loadImage("/smoke.png");
					}
				}
			}
			// Flags 5, 6 and 7 are trap kinds 10, 11 and 12, which share the handle image.
			if (keyPressed[5] || keyPressed[6] || keyPressed[7]) {
				handle = game.loadImage("/handle.png");
			} else {
				handle = null;
			}
			break;
		case 10:
			// The shared monster images load only once; after that only the images of each kept
			// type are loaded.
			if (bossImage == null) {
				bossImage = game.loadImage("/mon_bump.png");
			}
			if (logoFrameImage == null) {
				logoFrameImage = game.loadImage("/mon_burn.png");
			}
			for (int idx = 0; idx < distinctTypes.length && distinctTypes[idx] != -1; idx++) {
				loadMonster(distinctTypes[idx], false);
			}
			break;
		case 11:
			actionState = 80;
			if (direction2 == 0) {
				// The player starts four cells in from the starting end; in reverse that is
				// lastIndex-5, since the last cell is never processed.
				cellIndex = 3;
			} else {
				cellIndex = lastIndex - 5;
			}
			playerX = cellX(cellIndex);
			playerY = playerYAt(cellIndex, playerX - cellX(cellIndex), 0);
			frame = -1;
			phase = 0;
			hitCount = 0;
			// Progress bar length: the goal distance scaled to 175 and divided by baseY, which is
			// not set in this class, so baseY must be nonzero.
			progressWidth = cloudY * 175 / baseY;
			int x = playerX;
			// Followers trail behind the player 15 pixels apart: going forward, a player at x 60
			// puts them at 45, 30, 15 and 0.
			for (int idx = 0; idx < 4; idx++) {
				if (direction2 == 0) {
					x -= offsets[0][idx];
				} else {
					x += offsets[0][idx];
				}
				actors[idx].start(x);
			}
			if (direction2 == 0) {
				baseX = 0;
				baseY2 = 0;
			} else {
				// In reverse the view scrolls so the last cell lines up with the right screen edge
				// and the player's base height sits on the ground line.
				baseX = game.screenWidth - cellX(lastIndex - 1);
				baseY2 = game.bottomY - baseYAt(cellIndex, playerX - cellX(cellIndex));
			}
			setPhase(0);
			// Copied after setPhase(0), so they hold the zone values present after it runs.
			focusIndex = currentZone;
			focusEnd = exitCell;
			break;
		}
	}

	/**
	 * Loads in a separate order that skips the stage file: steps 0 to 5 reuse the image steps,
	 * step 6 builds the cells by generator, step 7 loads only the images that variant needs and
	 * step 8 places the player.
	 */
	void startPhase(int step) {
		switch (step) {
		case 0:
			loadStep(2);
			break;
		case 1:
			loadStep(3);
			break;
		case 2:
			loadStep(5);
			break;
		case 3:
			loadStep(6);
			break;
		case 4:
			loadStep(7);
			break;
		case 5:
			loadStep(8);
			break;
		case 6:
			// Generated stages always run forward, so the limits and effect edges are reset to
			// their forward values.
			direction2 = 0;
			limit = Integer.MIN_VALUE;
			effectEdge = 0;
			effectWidth = 0;
			if (variant == 2) {
				countdown = 58;
				direction = 1;
				jumpLimit = 14;
				currentType = 1;
				generateGaps(0);
			} else if (variant == 3) {
				countdown = 0;
				direction = 0;
				jumpLimit = 10;
				currentType = 1;
				generateSpikes(0);
			} else if (variant == 4) {
				jumpLimit = 14;
				currentType = 1;
				extra = 1;
				generatePlatforms(0);
			} else if (variant == 5) {
				countdown = 58;
				direction = 1;
				jumpLimit = 14;
				currentType = 1;
				generateItems(0);
			}
			break;
		case 7:
			if (variant == 2) {
				loadStep(4);
				coinImage = game.loadImage("/rock.png");
				bodyImage = game.loadImage("/rock_destroy.png");
			} else if (variant == 3) {
				arrowImage = game.loadImage("/spot.png");
			} else if (variant == 4) {
				hammer = game.loadImage("/hammer.png");
				lockImage = game.loadImage("/pike.png");
				doorImage = game.loadImage("/lance.png");
				handle = game.loadImage("/handle.png");
			} else if (variant == 5) {
				loadStep(10);
			}
			break;
		case 8:
			loadStep(11);
			break;
		}
	}

	void loadMonster(int type, boolean replace) {
		Object unusedObj = null;
		// Eviction happens only when all eight slots are full: otherwise the sort ends with pos on
		// the first -1 slot and the new type just fills it.
		if (replace) {
			// sort the loaded types by use count and drop the last one to make room
			int pos;
			for (pos = 0; pos < distinctTypes.length - 1 && distinctTypes[pos] != -1; pos++) {
				for (int j = pos + 1; j < distinctTypes.length; j++) {
					if (distinctTypes[j] == -1) {
						pos = j - 1;
						break;
					}
					// Compares only the low byte of each count, while the 3840 test below reads
					// the full value.
					if ((typeCounts[distinctTypes[pos]] & 0xff) < (typeCounts[distinctTypes[j]] & 0xff)) {
						int tmp = distinctTypes[pos];
						distinctTypes[pos] = distinctTypes[j];
						distinctTypes[j] = tmp;
					}
				}
			}
			if (distinctTypes[pos] != -1) {
				// Moves back past any slot whose full count is at least 3840, so those types are
				// never evicted; the chosen type's images, including its extra image for types 7,
				// 8 and 9, are released.
				for (; typeCounts[distinctTypes[pos]] >= 3840; pos--) {
				}
				monsterImages[distinctTypes[pos]] = null;
				monsterHurtImages[distinctTypes[pos]] = null;
				if (distinctTypes[pos] == 7) {
					arrowImage3 = null;
				} else if (distinctTypes[pos] == 8) {
					boostImage = null;
				} else if (distinctTypes[pos] == 9) {
					monShell = null;
				}
			}
			distinctTypes[pos] = type;
		}
		// Images already loaded are kept, so a type that was never evicted costs nothing.
		if (monsterImages[type] == null) {
			String path;
			// Type 12 has no reversed sprite, and types 12 and 13 have no reversed damage sprite,
			// so reverse stages use the normal files for them.
			if (direction2 == 0 || type == 12) {
				path = new StringBuffer("/monster_").append(type).append(".png").toString();
			} else {
				path = new StringBuffer("/monster_").append(type).append("_rev.png").toString();
			}
			monsterImages[type] = game.loadImage(path);
		}
		if (monsterHurtImages[type] == null) {
			String path;
			if (direction2 == 0 || type == 12 || type == 13) {
				path = new StringBuffer("/monster_dmg_").append(type).append(".png").toString();
			} else {
				path = new StringBuffer("/monster_dmg_").append(type).append("_rev.png").toString();
			}
			monsterHurtImages[type] = game.loadImage(path);
		}
		if (type == 7) {
			if (arrowImage3 == null) {
				if (direction2 == 0) {
					arrowImage3 = game.loadImage("/mon_ax.png");
				} else {
					arrowImage3 = game.loadImage("/mon_ax_rev.png");
				}
			}
		} else if (type == 8) {
			if (boostImage == null) {
				boostImage = game.loadImage("/mon_knife.png");
			}
		} else if (type == 9 && monShell == null) {
			monShell = game.loadImage("/mon_shell.png");
		}
	}

	void resetPhase(int step) {
		switch (step) {
		case 0:
			// Moves to the next sub-stage. When the player is on the furthest level and item, the
			// furthest sub-stage reached is raised to match.
			game.unusedBf++;
			if (game.selectedLevel == game.unlockedLevels
				&& game.selectedItem == game.itemFlagA
				&& game.unusedCn < game.unusedBf) {
				game.unusedCn = (byte) game.unusedBf;
			}
			clearBuffers();
			// All monster images are dropped so step 4 loads only the types the new sub-stage
			// uses.
			for (int idx = 0; idx < 19; idx++) {
				monsterImages[idx] = null;
			}
			for (int idx = 0; idx < 19; idx++) {
				monsterHurtImages[idx] = null;
			}
			arrowImage3 = null;
			boostImage = null;
			monShell = null;
			loadLevel();
			break;
		case 1:
			// Only cell objects, pig images, trap images and monsters are rebuilt; backgrounds,
			// block tiles and HUD images from the first load are kept.
			loadStep(1);
			break;
		case 2:
			loadStep(6);
			break;
		case 3:
			loadStep(9);
			break;
		case 4:
			loadStep(10);
			break;
		}
	}

}
