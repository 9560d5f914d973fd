/*
 * Tracks one play level and draws it: item pickup and scoring, a camera offset that follows the
 * player, the ground cells, dialogue panels with speaker portraits, and pickup effects. The update
 * methods (updateBubbles, updateOffset) change shared fields such as baseX, baseY2, the score
 * fields and each item's active state. The draw methods read those same fields and place
 * everything at baseX/baseY2 plus a level position, so an update normally runs before a frame is
 * drawn. Screen size, bottomY, background scroll and the image helpers come from game, which must
 * be set before any method runs.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class LevelData implements GameConstants {
    GameMain game;
    /**
     * updateBubbles and drawScene read actors[0] to actors[3], so this array needs at least four
     * entries; obstacles[0] is read by drawScene when chatStep is 4.
     */
    CursorTracker[] actors;
    RouteFollower[] obstacles;
    ChickSprite[] items;
    int state;
    int tick;
    int variant;
    int cueSlot;
    int hiddenTimer;
    int chatStep;
    int chatIndex;
    int baseX;
    int baseY2;
    int speedX;
    int direction2;
    int hitState;
    int actionState;
    int frame;
    int limitX;
    int playerX;
    int playerY;
    int cellIndex;
    int effectType;
    int effectWidth;
    int effectEdge;
    int effectY2;
    int effectFrame;
    int bonusLevel;
    int energy;
    int blinkTimer;
    int ammo;
    int effectX;
    int effectY;
    int effectTimer;
    int drawDir;
    int lastIndex;
    int enemyY;
    int count;
    int cursor;
    int buttonCount;
    int bonus2;
    int bonusScore;
    int aboutFlag;
    int baseScore;
    int angle2;
    int comboTimer;
    int limit;
    static final int rowHeight = 24;
    /**
     * cellKinds, cellIcons and cellHeights are parallel per-cell arrays; drawCells reads indexes
     * enemyY through enemyY + count - 1, so all three must be at least that long.
     */
    byte[] cellKinds;
    byte[] cellIcons;
    int[] cellHeights;
    /**
     * Points for item types 0 to 5. For example, picking up type 3 adds 50 to baseScore and 50 *
     * aboutFlag / 10 to bonusScore, which is 60 when aboutFlag is 12.
     */
    static final int[] barWidths = {10, 30, 30, 50, 50, 100};
    Image effectImage;
    /**
     * drawCells indexes this array with cellIcons values, so those values must lie in 0..8; entry
     * 7 is also the fill tile for ground rows and kind 2 and 3 cells.
     */
    Image[] blockImages = new Image[9];
    Image[] buttonImages = new Image[2];
    Image chickWalkImage;
    Image background;
    Image cellSheet;
    Image aboutImage;
    Image iconImage;
    Image backgroundImage2;
    Image pigHeadImage;
    Image chickHeadImage;
    Image chatMarkImage;
    Image bubbleImage;
    Image beamImage;
    /**
     * chatSteps and chatTexts are parallel and stay null until assigned; both speech-bubble
     * methods index them with chatIndex.
     */
    int chatSteps[] = null;
    String chatTexts[] = null;
    Image dialogImage;
    boolean dirty;
    /**
     * An item's active value drives a small state cycle: 1 means it can be taken, 2 means it was
     * taken and is playing its exit, and 0 means it is gone. The scan starts at cursor and runs
     * for as long as isBefore(index, buttonCount) holds. At most one sound is played per call,
     * after the loop has finished.
     */
    void updateBubbles() { // picks up the items touched by the player or a chick
        int soundType = 0;
        // When direction2 is nonzero the scan runs backwards from cursor.
        int step = direction2 != 0 ? -1 : 1;
        int extra = 0;
        boolean touched = false;
        for(int index = cursor; isBefore(index, buttonCount); index += step) {
            int type = items[index].type;
            if(items[index].active == 1) {
                touched = false;
                // The player's box is 20 wide and 31 tall, with its bottom centre at (playerX,
                // playerY). The item's 20x20 box has its corner at (baseY, y).
                if(GameMain.isRectOverlap(playerX - 10, playerY - 31, 20, 31, items[index].baseY, items[index].y, 20, 20, 0, 0))
                    touched = true;
                if(!touched) {
                    // The four chicks are tested only when the player misses. Each chick uses a
                    // 16x18 box whose bottom centre is at (pos, cost), and the first hit ends the
                    // loop.
                    for(int n = 0; n < 4; n++)
                        if(GameMain.isRectOverlap(actors[n].pos - 8, actors[n].cost - 18, 16, 18, items[index].baseY, items[index].y, 20, 20, -10, -10)) {
                            touched = true;
                            break;
                        }
                }
                if(touched) {
                    items[index].active = 2;
                    // speed is reset here because, from now on, it counts frames of the exit
                    // animation.
                    items[index].speed = 0;
                    comboTimer++;
                    if(type <= 5) {
                        bonusScore += (barWidths[type] * aboutFlag) / 10;
                        baseScore += barWidths[type];
                        // A point item only raises a sound that is still below 2: type 0 gives 1
                        // and the other point types give 2. A tech sound (3) chosen earlier is
                        // never replaced by a point sound.
                        if(soundType < 2)
                            if(type == 0)
                                soundType = 1;
                            else
                                soundType = 2;
                    } else {
                        // Types 6 to 8 switch modes. Type 6 sets bonusLevel to 1 and clears
                        // blinkTimer and energy. Types 7 and 8 each set one of blinkTimer or
                        // energy and clear the other, and they reset a nonzero bonusLevel to ammo.
                        if(type == 6) {
                            bonusLevel = 1;
                            blinkTimer = 0;
                            energy = 0;
                        } else
                        if(type == 7) {
                            blinkTimer = 1;
                            energy = 0;
                            if(bonusLevel != 0)
                                bonusLevel = ammo;
                        } else
                        if(type == 8) {
                            energy = 1;
                            blinkTimer = 0;
                            if(bonusLevel != 0)
                                bonusLevel = ammo;
                        } else
                        if(type == 9) {
                            bonus2 += 2;
                        } else
                        if(type == 10)
                            bonus2 += 6;
                        // Every type above 5 selects the tech sound, including types above 10 that
                        // change nothing else.
                        soundType = 3;
                    }
                }
            } else
            if(items[index].active == 2) {
                // A type 0 item rises 7 px on its first four exit frames (speed 1 to 4). Every
                // collected item is removed when speed reaches 9.
                items[index].speed++;
                if(type == 0 && items[index].speed < 5)
                    items[index].y -= 7;
                if(items[index].speed > 8)
                    items[index].active = 0;
            }
        }

        // Sound values 1 and 2 play the same clip at the same priority argument.
        if(soundType == 1)
            game.soundManager.play("/item_point.mid", 7);
        else
        if(soundType == 2)
            game.soundManager.play("/item_point.mid", 7);
        else
        if(soundType == 3)
            game.soundManager.play("/item_tech.wav", 8);
    }
    void updateOffset() { // updates Offset
		// Nothing moves once baseX has reached limit in the current direction.
		if((direction2 == 0 && baseX <= limit) || (direction2 == 1 && baseX >= limit))
		    return;
		// In the normal case the camera follows the ground under the player. The other branch, for
		// state 1002 or actionState 50, 51 or 60, centres the player instead.
		if(state != 1002 && actionState != 50 && actionState != 51 && actionState != 60) {
		    // The target is bottomY minus the surfaceOffset value for the current cell, sampled at
		    // the player's x measured from that cell's left edge.
		    int target = game.bottomY - surfaceOffset(cellIndex, playerX - cellOffsetX(cellIndex));
		    // baseY2 moves at most 16 per call. For example, going from 100 toward 140 it passes
		    // 116 and 132, then snaps to 140.
		    if(Math.abs(baseY2 - target) <= 16) {
		        baseY2 = target;
		    } else
		    if(baseY2 < target)
		        baseY2 += 16;
		    else
		        baseY2 -= 16;
		    if(direction2 == 0) {
		        // Screen x is baseX + playerX (drawEffect uses the same sum), so this target keeps
		        // the player at screen x limitX. In the other direction the target keeps the
		        // player at screenWidth - limitX.
		        target = limitX - playerX;
		        if(baseX <= target)
		            return;
		        // The camera first moves by speedX and then eases 7 px toward the target, snapping
		        // when it is within 7 px. The early return stops the camera once the player's
		        // position on screen has been reached.
		        baseX -= speedX;
		        if(Math.abs(baseX - target) <= 7)
		            baseX = target;
		        else
		        if(baseX < target)
		            baseX += 7;
		        else
		            baseX -= 7;
		        // The background offsets wrap so that bgScrollY stays in (-570, 0] and bgScrollX
		        // stays in (-427, 0]; the other direction wraps into the same ranges.
		        game.bgScrollY -= 3;
		        if(game.bgScrollY <= -570)
		            game.bgScrollY += 570;
		        game.bgScrollX--;
		        if(game.bgScrollX <= -427)
		            game.bgScrollX += 427;
		    } else {
		        target = game.screenWidth - limitX - playerX;
		        if(baseX >= target)
		            return;
		        baseX += speedX;
		        if(Math.abs(baseX - target) <= 7)
		            baseX = target;
		        else
		        if(baseX < target)
		            baseX += 7;
		        else
		            baseX -= 7;
		        game.bgScrollY += 3;
		        if(game.bgScrollY > 0)
		            game.bgScrollY -= 570;
		        game.bgScrollX++;
		        if(game.bgScrollX > 0)
		            game.bgScrollX -= 427;
		    }
		} else {
		    // The player is pinned 10 px above bottomY. The x target centres the player; for
		    // example, with screenWidth 176 and playerX 300 the target is 88 - 300 = -212.
		    baseY2 = game.bottomY - 10 - playerY;
		    int centerX = (game.screenWidth >> 1) - playerX;
		    if(Math.abs(baseX - centerX) <= 7)
		        baseX = centerX;
		    else
		    if(baseX < centerX)
		        baseX += 7;
		    else
		        baseX -= 7;
		}
	}
	/**
	 * Clears the screen to black, then draws i % 6 walking-chick frames (the 16x18 region at x 32)
	 * 20 px apart, starting from (screenWidth - 124) / 2. For example, i = 8 draws two frames.
	 */
	void drawProgress(Graphics g, int i) {
		int x = (game.screenWidth - 124) / 2;
		int y =  (game.screenHeight - 18) / 2;
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);
		i = i % 6;
		for(int j = 0; j < i; j++) {
		    game.drawRegion(g, chickWalkImage, x, y, 32, 0, 16, 18);
		    x += 20;
		}
	}
	/**
	 * Breaks s into fixed-size chunks, one chunk per line. Characters per line is width divided by
	 * the MatrixFont width of "Quoc gia", and the line count is height divided by the line height.
	 * If stringWidth returned 8, a width of 160 would give 20 characters per line. When the width
	 * is smaller than that sample, each chunk is empty and nothing is drawn.
	 */
	public void drawWrappedText(Graphics g, String s, int x, int y, int width, int height) {
		int inWidth = width;
		int inHeight = height;
		g.setFont(Font.getFont(0, 1, Font.SIZE_SMALL));
		// The trailing space keeps the last real character inside the chunk, because the end index
		// is capped at length - 1.
		String s1 = new StringBuffer().append(s).append(" ").toString();
		int max_characters = inWidth / MatrixFont.getInstance().stringWidth("Quoc gia");
		int dis = inHeight / MatrixFont.getInstance().getLineHeight();
		for(int i = 0; i < dis; i++) {
		    int en;
		    int bg;
		    // Once the text runs out, bg and en both become length - 1, so the remaining lines
		    // draw an empty chunk.
		    if((i + 1) * max_characters < s1.length())
		        en = (i + 1) * max_characters;
		    else
		        en = s1.length() - 1;
		    if(i * max_characters < s1.length())
		        bg = i * max_characters;
		    else
		        bg = s1.length() - 1;
		    String s2 = s1.substring(bg, en);
		    // Each character is drawn separately on a fixed advance, so the columns line up
		    // whatever each glyph's own width is.
		    for(int j = 0; j < s2.length(); j++) {
		        String s3 = null;
		        if(j + 1 < s2.length())
		            s3 = s2.substring(j, j + 1);
		        else
		            s3 = s2.substring(j, s2.length());
		        MatrixFont.getInstance().drawString(g, s3, x + j * MatrixFont.getInstance().stringWidth("Quoc gia"), y + i * MatrixFont.getInstance().getLineHeight(), 0);
		    }

		}
	}
	/**
	 * Anchor 17 is HCENTER | TOP, and the 176-px image is centred on the top third of the screen.
	 * The 76-px panel is centred at four fifths of the height but may end at most 5 px below the
	 * screen. For screenHeight 160 this gives 90, then 90 + 76 = 166 > 165, so panelY becomes 89.
	 */
	void drawMessage(Graphics g) {
		int imageHeight = 176;
		int panelHeight = 76;
		int imageY = game.screenHeight / 3 - (imageHeight >> 1);
		int panelY = (game.screenHeight - game.screenHeight / 5) - (panelHeight >> 1);
		if(panelY + panelHeight > game.screenHeight + 5)
		    panelY = (game.screenHeight + 5) - panelHeight;
		game.drawImage(g, dialogImage, game.screenWidth >> 1, imageY, 17);
		game.drawPanelTop(g, panelY, panelHeight - 10);
		drawSpeechBubble(g, 0, panelY);
    }
	/**
	 * Same layout as drawMessage, but the text is drawn with drawSpeechBubbleWide.
	 */
	void drawMessageAlt(Graphics g) {
		int imageHeight = 176;
		int panelHeight = 76;
		int imageY = game.screenHeight / 3 - (imageHeight >> 1);
		int panelY = (game.screenHeight - game.screenHeight / 5) - (panelHeight >> 1);
		if(panelY + panelHeight > game.screenHeight + 5)
		    panelY = (game.screenHeight + 5) - panelHeight;
		game.drawImage(g, dialogImage, game.screenWidth >> 1, imageY, 17);
		game.drawPanelTop(g, panelY, panelHeight - 10);
		drawSpeechBubbleWide(g, 0, panelY);
	}
	 /**
	  * Anchor 6 is LEFT | VCENTER, so the ground tiles are centred on bottomY every 20 px. Each
	  * chick uses flag 0 when the player is at or to the right of it, and 1 otherwise.
	  */
	 void drawScene(Graphics g) {
		 int i = 0;
		 for(i = 0; i < game.screenWidth; i += 20)
			 game.drawImage(g, blockImages[7], i, game.bottomY, 6);
		for(i = 0; i < 4; i++)
			drawChickFrame(g, actors[i].pos, actors[i].cost, actors[i].cycle, playerX >= actors[i].pos ? 0 : 1);
		drawCreature(g, playerX, 171, frame, drawDir);
		// The obstacle and star appear only at chatStep 4; every odd chatStep also draws the
		// bubble in layout 1.
		if(chatStep == 4) {
		    drawCellSprite(g, 0, obstacles[0].position, obstacles[0].posX, obstacles[0].stage, 0);
		    if(effectTimer > 0)
		        drawStar(g, effectX, effectY, effectTimer - 1);
		}
		if((chatStep & 1) == 1)
			drawSpeechBubble(g, 1, 0);
	}
	 /**
	  * Layout 0 places a 176-wide panel at the given y. Any other layout places the panel near the
	  * screen bottom with a speaker portrait. A chatSteps value below 5 picks pig column value *
	  * 56, otherwise chick column (value - 5) * 50. The portrait row and the marker's 2 px bob
	  * both switch every 4 ticks. State 1040 hides the marker and state 1050 hides the right key
	  * icon.
	  */
	 void drawSpeechBubble(Graphics g, int layout, int y) {
		int x;
		int space1;
		int cursor1;
		if(layout == 0) {
		    x = (game.screenWidth - 176) >> 1;
		    cursor1 = x + 20;
		    space1 = 17;
		    y += 10;
		} else {
		    // For example, a screenWidth of 240 gives left = 3, and any width under 220 gives -7.
		    int left = game.screenWidth < 220 ? -7 : (game.screenWidth - 234) >> 1;
		    x = left + 40;
		    cursor1 = left + 60;
		    int groundY = game.bottomY + 10;
		    // When more than 64 px lie below groundY, a 64-px box is centred in that gap;
		    // otherwise it sits at the screen bottom. For example, screenHeight 320 and bottomY
		    // 200 give y = (530 - 64) / 2 = 233.
		    if(game.screenHeight - groundY > 64)
		        y = ((game.screenHeight + groundY) - 64) >> 1;
		    else
		        y = game.screenHeight - 64;
		    // the panel image is loaded on the first call and drawn from the next one on
		    if(game.wordBackImage == null)
		        game.wordBackImage = game.loadImage("/back_word_l.png");
		    else
		        game.drawImage(g, game.wordBackImage, x, y -30, 20);
			if(chatSteps[chatIndex] < 5) {
				if(state != 1040)
					game.drawImage(g, chatMarkImage, playerX - 25, (playerY - 52 - (((tick & 7) > 3) ? 0 : 2)) -30, 20);
				game.drawRegion(g, pigHeadImage, left, y + 5 -30, chatSteps[chatIndex] * 56, ((tick & 7) > 3) ? 0 : 43, 56, 43);
			} else {
				if(state != 1040)
					game.drawImage(g, chatMarkImage, actors[3].pos - 2, (actors[3].cost - 55 + 16 - (((tick & 7) > 3) ? 0 : 2)) -30, 20);
				game.drawRegion(g, chickHeadImage, left, y + 5 -30, (chatSteps[chatIndex] - 5) * 50, ((tick & 7) > 3) ? 0 : 42, 50, 42);
			}
			// Characters per line for this layout, at 8 px each, capped at 20 below. For example,
			// screenWidth 240 and cursor1 23 give 207 >> 3 = 25, which is capped to 20.
			space1 = (game.screenWidth - cursor1 - 10) >> 3;
		}
		if(space1 > 20)
		    space1 = 20;
		int len = (chatTexts[chatIndex].length() - 1) / space1;
		int textY = y + 20;
		// Step 3 uses a 160x60 box; the other steps use 170x66.
		if(chatStep == 3)
			drawWrappedText(g, chatTexts[chatIndex], cursor1-12, textY -20, 160, 60);
		else {
			g.setColor(0);
			drawWrappedText(g, chatTexts[chatIndex], cursor1-5, textY -42, 170, 66);
		}
		int keyX;
		int keyY;
		if(layout == 0) {
		    keyX = x + 126;
		    keyY = y + 42;
		} else {
		    keyX = x + 150;
		    keyY = y + 40;
		}
		// The right key icon is kept at least 50 px from the right edge. The left icon is always
		// drawn at x 104.
		if(keyX + 50 > game.screenWidth)
		    keyX = game.screenWidth - 50;
		game.drawRegion(g, game.keyIcon, 104, keyY + 5, 74, 0, 37, 26);
		if(state != 1050)
			game.drawRegion(g, game.keyIcon, keyX + 10, keyY + 5, 111, 0, 37, 26);
	}
	 /**
	  * Same as drawSpeechBubble except for the text. Step 3 also draws into a 160x40 box, and step
	  * 7 draws at half the screen width and three quarters of its height. The step 7 test is
	  * separate from the step 3 one, so every step other than 7 reaches the standard 170x66 box.
	  */
	 void drawSpeechBubbleWide(Graphics g, int layout, int y) {
		int x;
		int space1;
		int cursor1;
		if(layout == 0) {
		    x = (game.screenWidth - 176) >> 1;
		    cursor1 = x + 20;
		    space1 = 17;
		    y += 10;
		} else {
		    int left = game.screenWidth < 220 ? -7 : (game.screenWidth - 234) >> 1;
		    x = left + 40;
		    cursor1 = left + 60;
		    int groundY = game.bottomY + 10;
		    if(game.screenHeight - groundY > 64)
		        y = ((game.screenHeight + groundY) - 64) >> 1;
		    else
		        y = game.screenHeight - 64;
		    // the panel image is loaded on the first call and drawn from the next one on
		    if(game.wordBackImage == null)
		        game.wordBackImage = game.loadImage("/back_word_l.png");
		    else
		        game.drawImage(g, game.wordBackImage, x, y -30, 20);
			if(chatSteps[chatIndex] < 5) {
				if(state != 1040)
					game.drawImage(g, chatMarkImage, playerX - 25, (playerY - 52 - (((tick & 7) > 3) ? 0 : 2)) -30, 20);
				game.drawRegion(g, pigHeadImage, left, y + 5 -30, chatSteps[chatIndex] * 56, ((tick & 7) > 3) ? 0 : 43, 56, 43);
			} else {
				if(state != 1040)
					game.drawImage(g, chatMarkImage, actors[3].pos - 2, (actors[3].cost - 55 + 16 - (((tick & 7) > 3) ? 0 : 2)) -30, 20);
				game.drawRegion(g, chickHeadImage, left, y + 5 -30, (chatSteps[chatIndex] - 5) * 50, ((tick & 7) > 3) ? 0 : 42, 50, 42);
			}
			space1 = (game.screenWidth - cursor1 - 10) >> 3;
		}
		if(space1 > 20)
		    space1 = 20;
		int len = (chatTexts[chatIndex].length() - 1) / space1;
		int textY = y + 20;
		if(chatStep == 3)
			drawWrappedText(g, chatTexts[chatIndex], cursor1-12, textY -20, 160, 40);
		if(chatStep == 7) {
			g.setColor(0);
			drawWrappedText(g, chatTexts[chatIndex], game.screenWidth/2, (game.screenHeight/4)*3, 170, 66);
		} else {
			g.setColor(0);
			drawWrappedText(g, chatTexts[chatIndex], cursor1-5, textY -42, 170, 66);
		}
		int keyX;
		int keyY;
		if(layout == 0) {
		    keyX = x + 126;
		    keyY = y + 42;
		} else {
		    keyX = x + 150;
		    keyY = y + 40;
		}
		if(keyX + 50 > game.screenWidth)
		    keyX = game.screenWidth - 50;
		game.drawRegion(g, game.keyIcon, 104, keyY + 5, 74, 0, 37, 26);
		if(state != 1050)
			game.drawRegion(g, game.keyIcon, keyX + 10, keyY + 5, 111, 0, 37, 26);
	}
	 void drawCells(Graphics e) { // draws the visible cells of the play area
		// Kind 0 cells are skipped. && binds tighter than ||, so a kind 2 cell is also skipped at
		// index 0 or when the cell before it is kind 2; a run of kind 2 cells is drawn once, from
		// its first cell.
		for(int i = enemyY; i < enemyY + count; i++) {
		    if(cellKinds[i] == 0 || cellKinds[i] == 2 && (i == 0 || cellKinds[i - 1] == 2))
		        continue;
		    int shape = iconVariant(cellIcons[i]);
		    int top = cellHeights[i] - 10;
		    // Cell 4 when moving one way, or cell lastIndex - 7 the other way, gets a badge styled
		    // by direction2. It shows while variant is 1 or cueSlot is under 90. Kinds 50 and 51
		    // use styles 2 and 3, kind 90 uses style 4, and kind 91 draws a ship timed by
		    // hiddenTimer.
		    if((direction2 == 0 && i == 4) || (direction2 == 1 && i == lastIndex - 7)) {
		        if(variant == 1 || cueSlot < 90)
		            drawBadge(e, baseX + cellOffsetX(i) + 10, baseY2 + cellOffsetY(i, 10, 0), direction2);
		    } else
		    if(cellKinds[i] == 50 || cellKinds[i] == 51)
		        drawBadge(e, baseX + cellOffsetX(i) + 10, baseY2 + cellOffsetY(i, 10, 0), (cellKinds[i] - 50) + 2);
		    else
		    if(cellKinds[i] == 90)
		        drawBadge(e, baseX + cellOffsetX(i) + 10, baseY2 + cellOffsetY(i, 10, 0), 4);
		    else
		    if(cellKinds[i] == 91)
		        drawShip(e, baseX + cellOffsetX(i) + 10, baseY2 + cellOffsetY(i, 10, 0), hiddenTimer);
		    // A kind 2 cell draws a structure of 20-px tiles from its own corner. iconVariant of
		    // the cell's icon picks one of three layouts, each with icon tiles inside a frame of
		    // block and button tiles.
		    if(cellKinds[i] == 2) {
		        if(shape == 0) {
		            game.drawImage(e, buttonImages[0], baseX + cellOffsetX(i) - 20, (baseY2 + top + 20 + 20), 20);
		            game.drawImage(e, blockImages[7], baseX + cellOffsetX(i), (baseY2 + top + 20 + 20), 20);
		            game.drawImage(e, blockImages[7], baseX + cellOffsetX(i) + 20, (baseY2 + top + 20 + 20), 20);
		            game.drawImage(e, blockImages[7], baseX + cellOffsetX(i) + 20 + 20, (baseY2 + top + 20 + 20), 20);
		            game.drawImage(e, blockImages[7], baseX + cellOffsetX(i) + 20 + 20, (baseY2 + top + 20), 20);
		            game.drawImage(e, blockImages[7], baseX + cellOffsetX(i) + 20 + 20, (baseY2 + top), 20);
		            game.drawImage(e, buttonImages[0], baseX + cellOffsetX(i) + 20 + 20, (baseY2 + top - 20), 20);
		            game.drawImage(e, iconImage, baseX + cellOffsetX(i), (baseY2 + top + 20), 20);
		            game.drawImage(e, iconImage, baseX + cellOffsetX(i) + 20, (baseY2 + top + 20), 20);
		        } else
		        if(shape == 1) {
		            game.drawImage(e, blockImages[7], baseX + cellOffsetX(i) - 20, baseY2 + top + 20, 20);
		            game.drawImage(e, blockImages[7], baseX + cellOffsetX(i) - 20, baseY2 + top + 20 + 20, 20);
		            game.drawImage(e, blockImages[7], baseX + cellOffsetX(i), baseY2 + top + 20 + 20, 20);
		            game.drawImage(e, blockImages[7], baseX + cellOffsetX(i) + 20, baseY2 + top + 20 + 20, 20);
		            game.drawImage(e, blockImages[7], baseX + cellOffsetX(i) + 20 + 20, baseY2 + top + 20 + 20, 20);
		            game.drawImage(e, blockImages[7], baseX + cellOffsetX(i) + 20 + 20 + 20, baseY2 + top + 20 + 20, 20);
		            game.drawImage(e, blockImages[7], baseX + cellOffsetX(i) + 20 + 20 + 20, baseY2 + top + 20, 20);
		            game.drawImage(e, iconImage, baseX + cellOffsetX(i), baseY2 + top + 20, 20);
		            game.drawImage(e, iconImage, baseX + cellOffsetX(i) + 20, baseY2 + top + 20, 20);
		            game.drawImage(e, iconImage, baseX + cellOffsetX(i) + 20 + 20, baseY2 + top + 20, 20);
		        } else {
		            game.drawImage(e, buttonImages[1], baseX + cellOffsetX(i) - 20, baseY2 + top, 20);
		            game.drawImage(e, blockImages[7], baseX + cellOffsetX(i) - 20, baseY2 + top + 20, 20);
		            game.drawImage(e, blockImages[7], baseX + cellOffsetX(i) - 20, baseY2 + top + 20 + 20, 20);
		            game.drawImage(e, blockImages[7], baseX + cellOffsetX(i) - 20, baseY2 + top + 20 + 20 + 20, 20);
		            game.drawImage(e, blockImages[7], baseX + cellOffsetX(i), baseY2 + top + 20 + 20 + 20, 20);
		            game.drawImage(e, blockImages[7], baseX + cellOffsetX(i) + 20, baseY2 + top + 20 + 20 + 20, 20);
		            game.drawImage(e, buttonImages[1], baseX + cellOffsetX(i) + 20 + 20, baseY2 + top + 20 + 20 + 20, 20);
		            game.drawImage(e, iconImage, baseX + cellOffsetX(i), baseY2 + top + 20 + 20, 20);
		            game.drawImage(e, iconImage, baseX + cellOffsetX(i) + 20, baseY2 + top + 20 + 20, 20);
		        }
		    } else
		    if(cellKinds[i] == 3) {
		        // Only shape 1 keeps its original top; the others sit one tile lower. The
		        // aboutImage frame alternates between x 0 and x 20 every tick.
		        if(shape != 1)
		            top += 20;
		        game.drawImage(e, blockImages[7], baseX + cellOffsetX(i), baseY2 + top, 20);
		        game.drawRegion(e, aboutImage, baseX + cellOffsetX(i), baseY2 + top - 20, 20 * (tick & 1), 0, 20, 20);
		    } else
		    if(cellKinds[i] == 4)
		        game.drawRegion(e, cellSheet, baseX + cellOffsetX(i), baseY2 + top, ((tick & 3) >> 1) * 20, 0, 20, 20);
		    else
		    if(cellKinds[i] != 6)
		        game.drawImage(e, blockImages[cellIcons[i]], baseX + cellOffsetX(i), baseY2 + top, 20);
		}
	}
	 /**
	  * i 0 to 2 fills the screen white. i 3 to 8 tiles the screen with 16-px frames, using column
	  * (i - 3) >> 1, which runs 0, 0, 1, 1, 2, 2. Higher values of i draw nothing. effectImage is
	  * loaded the first time it is needed.
	  */
	 void drawBackground(Graphics g, int i) {
		if(i <= 2) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, game.screenWidth, game.screenHeight);
		} else if(i <= 8) {
			if(effectImage == null)
				effectImage = game.loadImage("/back_effect.png");
			for(int x = 0; x < game.screenWidth; x += 16)
				for(int y = 0; y < game.screenHeight; y += 16)
					game.drawRegion(g, effectImage, x, y, ((i - 3) >> 1) * 16, 0, 16, 16);
		}
	}
	void drawEffect(Graphics g) {
		int x = 0;
		int y = 0;
		if(effectType <= 3) {
		    // Drawn only until the player passes effectEdge in the current direction. The x value
		    // centres a 25-px sprite at the midpoint of effectEdge and effectWidth. The bubble
		    // switches to its second frame once the player reaches effectWidth.
		    if((direction2 != 0 || playerX <= effectEdge) && (direction2 != 1 || playerX >= effectEdge)) {
		        x = baseX + ((effectEdge + effectWidth - 25) >> 1);
		        y = baseY2 + effectY2 - 31;
		        game.drawRegion(g, beamImage, x + 3, y - 45, effectFrame * 19, ((tick >> 1) & 1) * 20, 19, 20);
		        game.drawRegion(g, game.signImage, x + 6, (y - 23) + (tick & 3) * 2, 45, 0, 13, 11);
		        if((direction2 == 0 && playerX >= effectWidth) || (direction2 == 1 && playerX <= effectWidth))
		            game.drawRegion(g, bubbleImage, x, y, 25, 0, 25, 31);
		        else
		            game.drawRegion(g, bubbleImage, x, y, 0, 0, 25, 31);
		    }
		} else
		if(effectType == 5) {
		    // Type 5 follows the player. Frame 6 shows two fixed beam columns, frames 3 to 5
		    // repeat column effectFrame - 3, and lower frames show one beam and a sign that bobs
		    // by 2 px per tick. Adding 1 before masking puts the second beam in the opposite row.
		    // Type 4 and types above 5 draw nothing.
		    x = baseX + playerX;
		    y = baseY2 + playerY - 31;
		    if(effectFrame == 6) {
		        game.drawRegion(g, beamImage, x - 23, y - 35, 0, ((tick >> 1) & 1) * 20, 19, 20);
		        game.drawRegion(g, game.signImage, x - 3, y - 30, 58, 0, 6, 9);
		        game.drawRegion(g, beamImage, x + 4, y - 35, 19, (((tick >> 1) + 1) & 1) * 20, 19, 20);
		    } else if(effectFrame >= 3) {
		        game.drawRegion(g, beamImage, x - 23, y - 35, (effectFrame - 3) * 19, ((tick >> 1) & 1) * 20, 19, 20);
		        game.drawRegion(g, game.signImage, x - 3, y - 30, 58, 0, 6, 9);
		        game.drawRegion(g, beamImage, x + 4, y - 35, (effectFrame - 3) * 19, (((tick >> 1) + 1) & 1) * 20, 19, 20);
		    } else {
		        game.drawRegion(g, beamImage, x - 9, y - 45, effectFrame * 19, ((tick >> 1) & 1) * 20, 19, 20);
		        game.drawRegion(g, game.signImage, x - 6, (y - 23) + (tick & 3) * 2, 45, 0, 13, 11);
		    }
		}
	}
}
