/*
 * Draws one level's play screen and its pause menus on a MIDP Graphics, using lazily loaded images
 * and the owning GameMain's drawing helpers. drawCells2 walks the obstacle range
 * dialogPage..dialogSpeed and draws each one as a body sprite, a burst with bubbles, and any
 * projectile; isInRange decides whether the guide hint appears for it. drawItems walks the item
 * range cursor..buttonCount in the same order. The HUD methods (progress bar, score rows, health,
 * timer, coins, bonus) read counters kept in this object's fields. drawMenu chooses its page from
 * dropIndex and advances cursorY once per call, so chick animations step one frame per paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class LevelData implements GameConstants {
    static final int rowHeight = 24;
    /**
     * Frame width of each monster strip, indexed by action minus 20; drawCellSprite uses it both
     * as the source step and for horizontal centring.
     */
    static final int[] PIG_OFFSETS = {25, 44, 30, 41, 33, 48, 32, 52, 35, 37, 23, 25, 38, 32, 33, 48, 35, 48, 27};
    /**
     * Frame height per monster index; sprites are drawn with their bottom edge on the given y.
     */
    static final int[] hitboxHeights = {24, 22, 29, 38, 34, 32, 32, 54, 40, 36, 28, 29, 30, 26, 34, 32, 40, 36, 56};
    static final int[] bodyWidths = {27, 44, 28, 41, 33, 48, 32, 49, 33, 38, 23, 27, 38, 32, 33, 48, 33, 39, 30};
    /**
     * Width and height of the stage 10 and 11 images in fontsLarge, per monster index.
     */
    static final int[] bodyHeights = {24, 22, 29, 38, 34, 32, 32, 40, 32, 20, 25, 32, 30, 26, 34, 32, 32, 29, 56};
    /**
     * Projectile frame sizes: index 0 is used for arrowImage3 and index 1 for boostImage.
     */
    static final int[] arrowWidths = {21, 16, 14};
    static final int[] arrowHeights = {21, 16, 14};
    /**
     * Indexed by raw action minus 20 and passed to drawIndicator when the guide hint is shown.
     */
    static final int[] itemTable = {1, 1, 1, 4, 0, 0, 3, 4, 3, 6, 0, 2, 0, 1, 2, 2, 5, 1, 0};
    /**
     * Base values per item type; drawItems scales them by aboutFlag as a percentage before
     * drawing.
     */
    static final int[] barWidths = {10, 30, 30, 50, 50, 100};
    /**
     * Filled on demand by loadMonster the first time an index is drawn.
     */
    Image[] monsterImages = new Image[19];
    Image[] fontsLarge = new Image[19];
    Image backdropImage;
    Image bannerImage;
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
    Image effectImage;
    Image cloudLayerImage;
    Image spaceshipImage;
    Image legImage;
    Image flameImage;
    Image fontScore;
    Image badgeImage;
    Image bridgeImage;
    Image chestImage;
    Image frameImage;
    byte[] cellIcons;
    /**
     * Per monster index, raised by 3840 whenever it is below 3840 and that monster is drawn, so a
     * drawn entry is never below 3840.
     */
    int[] typeCounts = new int[19];
    RouteFollower[] obstacles;
    ChickSprite[] items;
    int actionState;
    int tick;
    int dropIndex;
    int baseX;
    int baseY2;
    int hitState;
    int direction2;
    int playerX;
    int enemyX;
    int dialogPage;
    int dialogSpeed;
    int cursor;
    int buttonCount;
    int bonus2;
    int bonusScore;
    int baseScore;
    int bonusNumber;
    int bonusCount;
    int bestCombo;
    int cloudY;
    int hitCount;
    int progressWidth;
    int subState;
    int aboutFlag;
    int state;
    int hiddenTimer;
    int cursorY;
    int menuIndex;
    int variant;
    int extraTimer;
    int buttonIndex;
    boolean hasGuide;
    boolean dirty;
    GameMain game;

    /**
     * Both branches use the same bounds and differ only in step, so isBefore must accept either
     * direction. At most one guide hint is drawn per call, for the first obstacle in iteration
     * order that passes isInRange.
     */
    void drawCells2(Graphics g) {
        int start;
        int end;
        int step;
        if (this.direction2 == 0) {
            start = this.dialogPage;
            end = this.dialogSpeed;
            step = 1;
        } else {
            start = this.dialogPage;
            end = this.dialogSpeed;
            step = -1;
        }
        boolean shownHint = false;
        for (int i = start; isBefore(i, end); i += step) {
            int type = this.obstacles[i].action;
            // Alternate types reuse the sprites of their base types
            if (type == 34) {
                type = 24;
            } else if (type == 35) {
                type = 25;
            } else if (type == 36) {
                type = 28;
            }

            // Types 20..38 map to indexes 0..18; for example action 36 becomes 28 and then index
            // 8.
            int monsterIndex = type - 20;
            if (this.typeCounts[monsterIndex] < 3840) {
                this.typeCounts[monsterIndex] += 3840;
            }

            if (this.monsterImages[monsterIndex] == null) {
                loadMonster(monsterIndex, true);
            }

            // Frame 3 suppresses the body, but the projectile below is still drawn.
            if (this.obstacles[i].frame != 3) {
                // Stages 0..9 use the animated strip; stage 10 and above draw the burst image plus
                // bubbles at the pending/bias point.
                if (this.obstacles[i].stage < 10) {
                    drawCellSprite(g, monsterIndex, this.baseX + this.obstacles[i].position, this.baseY2 + this.obstacles[i].posX, this.obstacles[i].stage, this.direction2);
                    if (this.hasGuide && !shownHint && isInRange(this.obstacles[i])) {
                        // Indexed by the raw action, so action 34 reads entry 14 even though its
                        // sprite uses index 4.
                        drawIndicator(g, itemTable[this.obstacles[i].action - 20]);
                        shownHint = true;
                    }
                } else {
                    drawItemIcon(g, monsterIndex, this.baseX + this.obstacles[i].position, this.baseY2 + this.obstacles[i].posX, this.obstacles[i].stage, this.direction2);
                    drawBubbles(g, this.baseX + this.obstacles[i].pending, this.baseY2 + this.obstacles[i].bias, this.obstacles[i].count);
                }
            }

            // Phases 0 and 4 have no projectile in flight; targetPos and limit give its position.
            if (this.obstacles[i].phase != 0 && this.obstacles[i].phase != 4) {
                if (this.obstacles[i].action == 27) {
                    int imgIndex = 0;
                    // Four frames of 21 px, one per tick: tick 6 gives (6 & 3) * 21 = 42.
                    int frame = (this.tick & 3) * arrowWidths[imgIndex];
                    this.game.drawRegion(g, this.arrowImage3, this.baseX + this.obstacles[i].targetPos, this.baseY2 + this.obstacles[i].limit, frame, 0, arrowWidths[imgIndex], arrowHeights[imgIndex]);
                } else if (this.obstacles[i].action == 28 || this.obstacles[i].action == 36) {
                    int imgIndex = 1;
                    // Two frames of 16 px that alternate every tick.
                    int frame = (this.tick & 1) * arrowWidths[imgIndex];
                    this.game.drawRegion(g, this.boostImage, this.baseX + this.obstacles[i].targetPos, this.baseY2 + this.obstacles[i].limit, frame, 0, arrowWidths[imgIndex], arrowHeights[imgIndex]);
                } else if (this.obstacles[i].action == 29) {
                    this.game.drawImage(g, this.monShell, this.baseX + this.obstacles[i].targetPos, this.baseY2 + this.obstacles[i].limit, 20);
                }
            }
        }
    }

    /**
     * Projects the player four steps ahead, then checks whether the route lies within a reach
     * window in front of that point. Always false while hiddenTimer is positive or actionState is
     * 90.
     */
    boolean isInRange(RouteFollower route) {
        if (this.hiddenTimer > 0 || this.actionState == 90) {
            return false;
        }

        int px = this.playerX;

        for (int i = 0; i < 4; i++) {
            // Each step reads the cell under the current projected x, so the step size can change
            // midway. From playerX 100 over cells that are not type 1, moving with direction2 0,
            // px ends at 120.
            int delta = (cellType(this.cellIcons[px / 20]) == 1) ? 7 : 5;
            if (this.direction2 == 0) {
                px += delta;
            } else {
                px -= delta;
            }
        }

        int cellIdx = px / 20;
        int startX = tileStart(cellIdx);
        // Surface value at the projected cell, compared below with the route's vertical
        // coordinate.
        int tileVal = tileValue(cellIdx, px - startX, 1);
        int range;

        // The window is 42 or 60 px, swapped between jumping and non-jumping routes for the same
        // direction.
        if (route.isJump) {
            if (route.direction == 1) {
                range = 42;
            } else {
                range = 60;
            }
        } else {
            range = (route.direction == 1) ? 60 : 42;
        }

        // A vertical-only jump is judged on posX (the vertical coordinate in drawCells2) pushed
        // four velocity steps ahead. With tileVal 200, posX 150 and velocityY 3, effPos is 162, 38
        // px short of the surface, so it is in range.
        if (route.isJump && route.velocityX == 0) {
            int effPos = route.posX + route.velocityY * 4;
            if (route.velocityY > 0) {
                return (tileVal - effPos <= range && effPos < tileVal);
            } else {
                return (effPos - tileVal <= range && effPos > tileVal);
            }
        }

        if (this.direction2 == 0) {
            // The route's near edge is pulled back five velocity steps. With px 120, position 170
            // and velocityX 2, the edge is 160, 40 px ahead, which passes a 42 px window.
            int leftEdge = route.position - route.velocityX * 5;
            return (leftEdge - px <= range && leftEdge > px);
        } else {
            int rightEdge = route.position + route.velocityX * 5;
            return (px - rightEdge <= range && rightEdge < px);
        }
    }

    /**
     * Chooses a strip column from stage, then draws one frame centred on x with its bottom on y.
     * Negative stages draw nothing.
     */
    void drawCellSprite(Graphics g, int monsterIndex, int x, int y, int stage, int direction) {
        if (stage < 0) {
            return;
        }

        int column;
        // Except for indexes 13 and 18, stage 3 reuses column 1 and stages from 4 shift down one,
        // with stage 7 also landing on column 4. Stage 5 draws column 4.
        if (monsterIndex != 13 && monsterIndex != 18) {
            if (stage == 3) {
                column = 1;
            } else if (stage >= 4) {
                int adjusted = stage - 1;
                column = (adjusted == 6) ? 4 : adjusted;
            } else {
                column = stage;
            }
        } else {
            column = stage;
        }

        int drawX = x - (PIG_OFFSETS[monsterIndex] >> 1);
        int drawY = y - hitboxHeights[monsterIndex];
        int srcX = column * PIG_OFFSETS[monsterIndex];
        
        this.game.drawRegion(g, this.monsterImages[monsterIndex], drawX, drawY, srcX, 0,
                PIG_OFFSETS[monsterIndex], hitboxHeights[monsterIndex]);
    }

    /**
     * Stage 12 draws a fixed 39x56 two-frame image that toggles every second tick. Other stages
     * draw fontsLarge centred on x with its bottom on y, using the second frame only for stage 11.
     */
    void drawItemIcon(Graphics g, int itemType, int x, int y, int stage, int direction) {
        int srcX;

        if (stage == 12) {
            srcX = ((this.tick >> 1) & 1) * 39;
            this.game.drawRegion(g, this.logoFrameImage, x - 20, y - 56, srcX, 0, 39, 56);
            return;
        }

        int drawX = x - (bodyWidths[itemType] >> 1);
        int drawY = y - bodyHeights[itemType];
        srcX = 0;
        if (stage == 11) {
            srcX += bodyWidths[itemType];
        }

        this.game.drawRegion(g, this.fontsLarge[itemType], drawX, drawY, srcX, 0, bodyWidths[itemType], bodyHeights[itemType]);
    }

    /**
     * Stage 0 draws a single 30x29 piece near the centre. Later stages draw four 29x27 quadrants
     * pushed outward by 20 px per stage, with the source block alternating by parity.
     */
    void drawBubbles(Graphics g, int x, int y, int stage) {
        int cellHalfW = 29;
        int cellHalfH = 27;
        int fontRow;
        int offset;

        if (stage == 0) {
            this.game.drawRegion(g, this.bossImage, x - 15, y - 15, 15, 12, cellHalfW + 1, cellHalfW);
            return;
        }

        // For stage 3: offset 40 and source x 58, so the top-left quadrant lands at (x - 69, y -
        // 67).
        offset = (stage - 1) * 20;
        fontRow = (stage & 1) == 0 ? 116 : 58;

        this.game.drawRegion(g, this.bossImage, x - cellHalfW - offset, y - cellHalfH - offset, fontRow, 0, cellHalfW, cellHalfH);    // top-left
        this.game.drawRegion(g, this.bossImage, x + offset, y - cellHalfH - offset, fontRow + cellHalfW, 0, cellHalfW, cellHalfH);     // top-right
        this.game.drawRegion(g, this.bossImage, x - cellHalfW - offset, y + offset, fontRow, cellHalfH, cellHalfW, cellHalfH);        // bottom-left
        this.game.drawRegion(g, this.bossImage, x + offset, y + offset, fontRow + cellHalfW, cellHalfH, cellHalfW, cellHalfH);          // bottom-right
    }

    /**
     * Same range walk as drawCells2. An active value of 1 draws the idle item; 2 draws its pickup
     * animation driven by the item's speed counter.
     */
    void drawItems(Graphics g) {
        int start;
        int end;
        int step;

        if (this.direction2 == 0) {
            start = this.cursor;
            end = this.buttonCount;
            step = 1;
        } else {
            start = this.cursor;
            end = this.buttonCount;
            step = -1;
        }

        for (int i = start; isBefore(i, end); i += step) {
            int type = this.items[i].type;
            int drawX = this.baseX + this.items[i].baseY;
            int drawY = this.baseY2 + this.items[i].y;
            int frame;

            if (this.items[i].active == 1) {
                if (type == 0) {
                    frame = this.tick & 3;
                    this.game.drawRegion(g, this.game.itemIcons[type], drawX, drawY, frame * 20, 0, 20, 20);
                } else if (type == 7) {
                    // Two 24x25 frames, each held for two ticks.
                    frame = (this.tick & 3) >> 1;
                    this.game.drawRegion(g, this.game.itemIcons[type], drawX, drawY, frame * 24, 0, 24, 25);
                } else if (type == 9) {
                    this.game.drawRegion(g, this.game.itemIcons[type], drawX, drawY, 0, 0, 20, 19);
                } else {
                    this.game.drawImage(g, this.game.itemIcons[type], drawX, drawY, 20);
                }
            } else if (this.items[i].active == 2) {
                if (type == 0) {
                    // Type 0 keeps spinning for speed 0..4, then plays the getItem frames from
                    // speed 5.
                    if (this.items[i].speed < 5) {
                        frame = this.items[i].speed & 3;
                        this.game.drawRegion(g, this.game.itemIcons[type], drawX, drawY, frame * 20, 0, 20, 20);
                    } else {
                        frame = this.items[i].speed - 5;
                        this.game.drawRegion(g, this.getItem, drawX, drawY, frame * 20, 0, 20, 20);
                    }
                } else if (type <= 5) {
                    if (this.items[i].speed < 4) {
                        frame = this.items[i].speed;
                        this.game.drawRegion(g, this.getItem, drawX, drawY, frame * 20, 0, 20, 20);
                    }

                    // The value rises 5 px per speed step. With type 3 and aboutFlag 150 the
                    // figure is 50 * 150 / 100 = 75.
                    drawX += 15;
                    int numY = drawY - this.items[i].speed * 5;
                    // The returned x is used to place the sign image 10 px before it.
                    drawX = this.game.drawNumberRight(g, this.game.numScoreImage,
                            barWidths[type] * this.aboutFlag / 100, drawX, numY);
                    drawX -= 10;
                    this.game.drawRegion(g, this.game.signImage, drawX, numY, 0, 0, 9, 9);
                } else {
                    if (this.items[i].speed < 4) {
                        frame = this.items[i].speed;
                        this.game.drawRegion(g, this.getItem, drawX, drawY, frame * 20, 0, 20, 20);
                    }

                    int raySize = drawY - this.items[i].speed * 5;
                    // Maps types to label frames in getItem2: 6 gives 0, 7 gives 3, 8 gives 1, 9
                    // and 10 give 2, and any other type keeps type minus 6.
                    int rayType = type - 6;
                    if (rayType == 1) {
                        rayType = 3;
                    } else if (rayType == 2) {
                        rayType = 1;
                    } else if (rayType == 3 || rayType == 4) {
                        rayType = 2;
                    }
                    this.game.drawRegion(g, this.getItem2, drawX, raySize, rayType * 57, 0, 57, 19);
                }
            }
        }
    }

    /**
     * Draws one 40x40 frame centred on (x, y); indexes outside 0..2 draw nothing.
     */
    void drawPanelIcon(Graphics g, int x, int y, int index) {
        if (index < 0 || index > 2) {
            return;
        }

        final int size = 40;
        this.game.drawRegion(g, this.bannerImage, x - (size >> 1), y - (size >> 1), index * size, 0, size, size);
    }

    void drawBonusCoin(Graphics g) {
        if (this.bonusCount <= 0) {
            return;
        }

        final int startX = ((this.game.screenWidth - 60) >> 1) + 17;
        final int startY = ((this.game.screenHeight - 17) >> 1) + 50;

        // The badge jitters by a fresh random offset on every paint, while the number stays fixed
        // at startX.
        this.game.drawImage(g, this.badgeImage, startX + GameMain.randomRange(-3, 3), startY + 1 + GameMain.randomRange(-5, 3), 20);
        this.game.drawNumberRight(g, this.bridgeImage, this.bonusNumber, startX, startY);
    }

    /**
     * Draws a 175 px track centred under a 220 px title bar, with a marker whose x shows progress
     * and is clamped to the track's right end.
     */
    void drawProgressBar(Graphics g) {
        int x = (this.game.screenWidth - 175) >> 1;
        int y = 7;
        int fillX;
        int fillW;

        if (this.state == 1002) {
            fillX = x + this.hitCount + this.progressWidth;
        } else {
            // Multiplies before dividing to keep integer precision, and cloudY must be non-zero
            // here. With hitCount 0, playerX 300, progressWidth 175 and cloudY 1000, the marker
            // sits 52 px in.
            fillX = x + this.hitCount + (this.direction2 == 0 ? this.playerX : this.enemyX - this.playerX) * this.progressWidth / this.cloudY;
        }
        fillW = fillX > x + 175 ? x + 175 : fillX;

        this.game.drawTitleBar(g, (this.game.screenWidth - 220) >> 1, y - 2, 220);
        this.game.drawImage(g, this.overlayImage, x, y, 20);
        this.game.drawImage(g, this.badgeImage2, fillW, y - 3, 17);
    }

    /**
     * Two 220 px rows 20 px apart: the stored score for variant (which must be at least 1) and the
     * current baseScore, each labelled by one half of the fontScore strip.
     */
    void drawTopBar(Graphics g) {
        int startX = ((this.game.screenWidth - 220) >> 1) + 10;
        // Only screens narrower than 200 px make this negative.
        if (startX < 0) {
            startX = 0;
        }

        int y1 = 4;
        this.game.drawTitleBar(g, (this.game.screenWidth - 220) >> 1, y1, 220);
        this.game.drawRegion(g, this.fontScore, startX, y1, 0, 0, 58, 15);
        this.game.drawNumberLeft(g, this.game.numScoreImage, this.game.scores[this.variant - 1],
                startX + 65, y1 + 2);

        int y2 = 4 + 20;
        this.game.drawTitleBar(g, (this.game.screenWidth - 220) >> 1, y2, 220);
        this.game.drawRegion(g, this.fontScore, startX, y2, 58, 0, 58, 15);
        this.game.drawNumberLeft(g, this.game.numScoreImage, this.baseScore,
                startX + 65, y2 + 2);
    }

    /**
     * bonus2 counts halves: bonus2 of 7 draws three full icons and one half-width icon.
     */
    void drawHealthBar(Graphics g) {
        if (this.bonus2 <= 0) {
            return;
        }

        final int startX = 5;
        final int y = this.game.screenHeight - startX - 19;
        int count = this.bonus2 >> 1;
        int hasHalf = this.bonus2 & 1;
        final int spacing = 10;
        final int availWidth = (this.game.screenWidth >> 1) - spacing - 20;
        // Icons are spaced a fifth of the available half-screen width apart.
        final int step = availWidth / 5;

        // Up to 12 halves draws at most six icons; beyond that one icon is followed by the whole
        // count.
        if (this.bonus2 <= 12) {
            int x = startX;

            for (int i = 0; i < count; i++) {
                this.game.drawRegion(g, this.barImage, x, y, 0, 0, 20, 19);
                x += step;
            }

            if (hasHalf == 1) {
                this.game.drawRegion(g, this.barImage, x, y, 0, 0, 10, 19);
            }
        } else {
            this.game.drawImage(g, this.barImage, startX, y, 20);

            int textX = startX + 20 + 19;
            textX = this.game.drawNumberLeft(g, this.bridgeImage, count, textX, y + 1);

            // An odd count adds a small boxed dot and the digit 5, so 15 halves read as 7 followed
            // by .5.
            if (hasHalf == 1) {
                g.setColor(16777215);
                g.drawRect(textX, y + 14, 3, 3);

                g.setColor(0);
                g.fillRect(textX + 1, y + 15, 2, 2);

                this.game.drawNumberLeft(g, this.game.numScoreImage, 5, textX + 5, y + 7);
            }
        }
    }

    void drawTimer(Graphics g) {
        int rightX = this.game.screenWidth - 6;
        int bottomY = this.game.screenHeight - 23;

        // The score is shown divided by 10 and right-aligned; the icon is placed 37 px left of
        // where the number ends.
        int leftX = this.game.drawNumberRight(g, this.bridgeImage, this.bonusScore / 10,
                rightX, bottomY);
        this.game.drawImage(g, this.pointIcon, leftX - 37, bottomY - 1, 20);
    }

    void drawCoins(Graphics g) {
        int rightX = this.game.screenWidth - 6;
        int bottomY = this.game.screenHeight - 23;

        int leftX = this.game.drawNumberRight(g, this.bridgeImage, this.bestCombo, rightX, bottomY);
        // The badge sits 44 px left of the number's left edge.
        leftX -= 48 - 4;
        this.game.drawImage(g, this.badgeImage, leftX, bottomY + 1, 20);
    }

    void drawPausedMessage(Graphics g) {
        this.game.drawPanelTop(g, 112, 42);
        g.setColor(0xFF0000);
        String msg = "Tam dung game vh by user01";
        // Centres the text horizontally by subtracting half of its MatrixFont width.
        MatrixFont.getInstance().drawString(g, msg, this.game.screenWidth / 2 - MatrixFont.getInstance().stringWidth(msg) / 2, 134, 0);
    }

    /**
     * Loads the shared menu images on first use, then draws the page chosen by dropIndex. Pages 1
     * and 2 also load their own extra images.
     */
    void drawMenu(Graphics g) {
        int panelY;
        int panelX;
        int panelW = 102;
        int panelH = 151;
        int srcY = 0;

        if (this.game.menuPlateSmallImage == null) {
            this.game.menuPlateSmallImage = this.game.loadImage("/menu_plate_s.png");
        }

        // Shift binds looser than minus, so this centres the panel: (screenWidth - panelW) / 2.
        panelX = this.game.screenWidth - panelW >> 1;
        panelY = this.game.screenHeight - panelH >> 1;

        if (this.game.menuPlateImage == null) {
            this.game.menuPlateImage = this.game.loadImage("/menu_plate.png");
        }

        if (this.game.keyIcon == null) {
            this.game.keyIcon = this.game.loadImage("/key_icon.png");
        }

        if (this.game.cursorImage == null) {
            this.game.cursorImage = this.game.loadImage("/cursor.png");
        }

        if (this.cloudLayerImage == null) {
            this.cloudLayerImage = this.game.loadImage("/menu_pause.png");
        }

        if (this.game.okCancelImage == null) {
            this.game.okCancelImage = this.game.loadImage("/okcancle.png");
        }

        switch (this.dropIndex) {
            case 0:
                this.game.drawPanelBottom(g, panelY, panelH);
                panelY += 12;
                this.game.drawImage(g, this.game.cursorImage, panelX + 26, panelY + this.menuIndex * 22, 20);
                panelY += 12;
                // Rows are 22 px apart, so the cursor and chick follow menuIndex.
                drawChickFrame(g, panelX + 8, panelY + this.menuIndex * 22 + 18, this.cursorY, 0);

                // Four 83x19 labels taken one below another from the pause strip.
                for (int row = 0; row < 4; row++) {
                    this.game.drawRegion(g, this.cloudLayerImage, panelX + 20, panelY, 0, srcY, 83, 19);
                    panelY += 22;
                    srcY += 19;
                }
                break;
            case 1:
                if (this.game.menuFruitImage == null) {
                    this.game.menuFruitImage = this.game.loadImage("/menu_fruit.png");
                }

                if (this.game.menuExplainImage == null) {
                    this.game.menuExplainImage = this.game.loadImage("/menu_explain.png");
                }

                if (this.game.backWordImage == null) {
                    this.game.backWordImage = this.game.loadImage("/back_word.png");
                }

                this.game.paintOptions(g, true);
                break;
            case 2:
                if (this.game.menuFruitImage == null) {
                    this.game.menuFruitImage = this.game.loadImage("/menu_fruit.png");
                }

                if (this.chestImage == null) {
                    this.chestImage = this.game.loadImage("/menu_option.png");
                }

                if (this.game.backWordImage == null) {
                    this.game.backWordImage = this.game.loadImage("/back_word.png");
                }

                // Sound is stopped every time this page is painted.
                this.game.soundManager.stop(false);
                this.game.paintHeader(g);
                this.game.drawImage(g, this.game.backWordImage, this.game.originX + 43, this.game.originY + 14, 20);
                this.game.drawRegion(g, this.cloudLayerImage, this.game.originX + 53, this.game.originY + 18, 14, 38, 69, 18);

                int x = this.game.originX + 24;
                int y = this.game.originY + 47;

                // Cursor rows are 30 px apart, selected by extraTimer.
                this.game.drawImage(g, this.game.cursorImage, x, y + 30 * this.extraTimer - 2 + 20, 20);
                this.game.drawRegion(g, this.chestImage, x - 10, y + 8 + 20, 0, 0, 62, 19);
                this.game.drawRegion(g, this.chestImage, x - 3, y + 38 + 20, 0, 19, 44, 17);

                x += 65;
                // The on/off indicator is chosen by soundFlagB: 0 or less shows the block at x 83,
                // otherwise the block at x 57.
                if (this.game.soundFlagB <= 0) {
                    this.game.drawRegion(g, this.chestImage, x + 5, y + 9 + 20, 83, 0, 26, 16);
                } else {
                    this.game.drawRegion(g, this.chestImage, x + 5, y + 9 + 20, 57, 0, 26, 16);
                }

                // Draws 5 - soundVolume chicks: volume 4 gives one and volume 0 gives five.
                for (int i = 0; i <= 4 - this.game.soundVolume; i++) {
                    drawChickFrame(g, x + 8 + 14 * i, y + 38 + 18 + 20, this.cursorY, 0);
                }

                this.game.drawRegion(g, this.game.arrowImage, this.game.originX + 44, this.game.originY + 200, 18, 2, 18, 13);
                this.game.drawRegion(g, this.game.arrowImage, this.game.originX + 114, this.game.originY + 200, 0, 2, 18, 13);
                this.game.drawButtons(g, 0, 1, 1);
                break;
            case 3:
                this.game.drawPanelTop(g, 177, 42);
                drawMenuButtons(g, 200, this.buttonIndex);
                break;
            // Same drawing as drawPausedMessage.
            case 4:
                this.game.drawPanelTop(g, 112, 42);
                g.setColor(0xFF0000);
                String msg = "Tam dung game vh by user01";
                MatrixFont.getInstance().drawString(g, msg,
                        this.game.screenWidth / 2 - MatrixFont.getInstance().stringWidth(msg) / 2, 134, 0);
                break;
            default:
                break;
        }

        // Cycles 0..3 once per paint, and is passed to drawChickFrame on pages 0 and 2.
        this.cursorY++;
        if (this.cursorY > 3) {
            this.cursorY = 0;
        }
    }

    void drawMenuButtons(Graphics g, int y, int index) {
        // Cursor x is 48 for index 0 and 118 for index 1, beside the fixed OK and cancel images at
        // 60 and 132.
        this.game.drawImage(g, this.game.cursorImage, 48 + index * 70 + 0, y - 10, 20);
        this.game.drawRegion(g, this.game.okCancelImage, 60, y, 0, 0, 48, 18);
        this.game.drawRegion(g, this.game.okCancelImage, 132, y, 48, 0, 44, 18);
    }

    /**
     * Draws nothing in state 1003 and loads the three images on first use. Each phase lifts the
     * ship 10 px; phase 0 shows landing legs.
     */
    void drawShip(Graphics g, int x, int y, int phase) {
        if (this.state == 1003) {
            return;
        }

        if (this.spaceshipImage == null) {
            this.spaceshipImage = this.game.loadImage("/spaceship.png");
        }

        if (this.flameImage == null) {
            this.flameImage = this.game.loadImage("/spaceship_flame.png");
        }

        if (this.legImage == null) {
            this.legImage = this.game.loadImage("/spaceship_leg.png");
        }

        int baseY = y - (7 + phase * 10);

        if (phase == 0) {
            this.game.drawImage(g, this.legImage, x, baseY - 7, 17);
        } else {
            // Odd and even phases alternate the flame between 14 and 10 px above the ship, so it
            // flickers as phase advances.
            int flameY = baseY - ((phase & 1) == 0 ? 10 : 14);

            this.game.drawImage(g, this.flameImage, x, flameY, 17);
        }

        this.game.drawImage(g, this.spaceshipImage, x, baseY, 33);
    }
}
