/*
 * Per-frame motion for a side-scrolling track of cells. chooseSpeed picks speedX from the kind of
 * the player's cell, actionState, phase and the zone range, and advance moves playerX by that
 * speed and refreshes cellIndex. land integrates the vertical velocity held in hudX, readTile
 * finds the next non-empty cell ahead and sets targetX and floorY from it, and moveActors
 * positions the four actors one after another from the player's position. scrollWindow turns baseX
 * into a window of count cells starting at enemyY and slides cursors into the traps, obstacles and
 * items arrays to match. All of these share direction2 (0 travels toward higher x and cell
 * indices, 1 the reverse), and slopes come from cellIconType treated as 0, 1 or 2, mirrored as 2 -
 * slope when travelling in reverse.
 */
import javax.microedition.lcdui.Image;

// Level state: the track cells, the chain of actors that follows the player
// and the scrolling window over traps, obstacles and items.
class LevelData implements GameConstants {
    /**
     * Used here only to load the cursor overlay image in the actor case 80.
     */
    GameMain game;
    /**
     * moveActors reads entries 0 to 3, and each actor's span picks the rule that places it; actor
     * i is positioned relative to actor i - 1, so the chain trails the player.
     */
    CursorTracker[] actors;
    /**
     * scrollWindow's cursor walks stop at the first entry outside the window, so traps, obstacles
     * and items are each expected in ascending cell order (index, seg and column respectively).
     */
    ObjectLayout[] traps;
    RouteFollower[] obstacles;
    ChickSprite[] items;
    /**
     * Compared with 1001 in moveActors (read the player's own slope) and 1005 in case 70 (force
     * the death frames).
     */
    int state;
    /**
     * Actor i counts as cued in case 80 when cueSlot equals i + 9; for example, cueSlot 11 selects
     * actor 2.
     */
    int cueSlot;
    /**
     * scrollWindow derives the first visible cell from it as -baseX / 20 - 3, so baseX -400 gives
     * cell 17 before clamping.
     */
    int baseX;
    /**
     * Never left negative: chooseSpeed either sets a positive value or decays it by one down to 0.
     */
    int speedX;
    /**
     * Vertical velocity for land: playerY -= hudX each call, so a positive value raises the player
     * and a negative one pushes it toward the floor.
     */
    int hudX;
    /**
     * 0 moves toward higher x and cell indices, 1 the opposite; horizontal offsets flip sign and
     * slopes become 2 - slope when it is 1.
     */
    int direction2;
    int blinkFrame;
    /**
     * anchorX, anchorY and swingAngle give the pivot and angle that case 6 hangs the actors from;
     * a negative swingAngle leaves them where they are.
     */
    int anchorX;
    int anchorY;
    int swingAngle;
    /**
     * Compared in case 3 against 45-wide sectors whose start depends on the focus cell's slope.
     */
    int angle;
    int hitState;
    int actionState;
    int playerX;
    int playerY;
    /**
     * Cell under playerX; advance refreshes it after every move.
     */
    int cellIndex;
    int phase;
    /**
     * Set to 2 on landing; while airborne land flips it between 2 and 1 (3 - hopState) and
     * subtracts it from hudX.
     */
    int hopState;
    /**
     * -1 while the player is on an ordinary cell; otherwise chooseSpeed increments it each call,
     * and moveActors shrinks actor spacing to 8 - bounceDir, reaching 0 once it passes 8.
     */
    int bounceDir;
    int aiState;
    int deathType;
    /**
     * targetX, floorY and fruitCount are written together by readTile from the cell it settles on;
     * fruitCount holds that cell's kind.
     */
    int targetX;
    int floorY;
    int fruitCount;
    int defaultMode;
    int choice2;
    /**
     * currentZone and exitCell bound the zone that chooseSpeed slows in; moveActors copies them
     * into focusIndex and focusEnd when the last actor reaches focusEnd.
     */
    int currentZone;
    int exitCell;
    /**
     * Width of each actor's band of playerX past the focus cell in case 2; actor i owns [i *
     * slotWidth, (i + 1) * slotWidth).
     */
    int slotWidth;
    int focusIndex;
    int focusEnd;
    /**
     * Highest cell index; readTile keeps index ± 3 within it and scrollWindow clamps the window
     * below it.
     */
    int lastIndex;
    /**
     * First cell of the visible window, which spans count cells.
     */
    int enemyY;
    int count;
    /**
     * gapCount, obstacleCount and itemCount2 are the numbers of entries used in traps, obstacles
     * and items.
     */
    int gapCount;
    int obstacleCount;
    int itemCount2;
    /**
     * Paired window cursors: cursorA/cursorB into traps, dialogPage/dialogSpeed into obstacles,
     * cursor/buttonCount into items; going forward the first of each pair passes entries before
     * the window and the second passes entries before its end, and going back both walk down from
     * the top.
     */
    int cursorA;
    int cursorB;
    int dialogPage;
    int dialogSpeed;
    int cursor;
    int buttonCount;
    int angle2;
    boolean paused;
    /**
     * One slot per obstacle action 20 to 38 (action - 20, after 34, 35 and 36 are folded onto 24,
     * 25 and 28); scrollWindow decrements a slot as an obstacle leaves the window, first taking
     * 3840 off a value of 3840 or more.
     */
    int[] typeCounts = new int[19];
    static final int rowHeight = 24;
    /**
     * Kind per cell: readTile skips kind 0, chooseSpeed slows on kinds 0 and 6, and moveActors
     * blocks actors on kinds 2 to 4.
     */
    byte[] cellKinds;
    /**
     * Raw icon per cell; every use goes through cellIconType to get a slope of 0, 1 or 2.
     */
    byte[] cellIcons;
    int[] cellHeights;
    /**
     * Per-actor tables: each row holds one value for each of the four actors, and the rows are
     * picked by slope or animation frame; the static block fills them.
     */
    static final int[][] offsets;
    static final int[][] hopOffsetsA;
    static final int[][] hopOffsetsB;
    static final int[][] climbTable;
    static final int[][] fallTable;
    static final int[][] carOffsets;
    static final int[][] sideOffsets;
    static final int[][] bounceTable;
    Image background;
    Image cursorImage;
    Image backgroundImage2;
    boolean dirty;

    /**
     * Kinds 0 and 6 or a pause make the player coast: speedX drops by one per call and bounceDir
     * counts up; on any other cell bounceDir returns to -1 and speedX is chosen fresh, 7 for ai 1
     * and 5 otherwise, then overridden by the action phases or by the zone slowdown.
     */
    void chooseSpeed(int ai) {
        if (this.cellKinds[this.cellIndex] == 0 || this.cellKinds[this.cellIndex] == 6 || this.paused) {
            if (this.speedX > 0) {
                --this.speedX;
            } else {
                // Also clamps a speedX that was already negative back to 0.
                this.speedX = 0;
            }
            // Starting from -1, the first coasting call brings it to 0, which moveActors already
            // treats as active.
            ++this.bounceDir;
        } else {
            this.bounceDir = -1;
            if (ai == 1) {
                this.speedX = 7;
            } else {
                this.speedX = 5;
            }
            // Going forward the slow range is [currentZone, exitCell); with ai 1 speed drops from
            // 7 to 5, otherwise from 5 to 4.
            int lower = this.currentZone;
            int upper = this.exitCell;
            if (this.actionState == 4 && this.phase >= 4) {
                if (ai == 1) {
                    // ai 1 runs at 13 except on phases 7 and 11, which use 12.
                    if (this.phase == 7 || this.phase == 11) {
                        this.speedX = 12;
                    } else {
                        this.speedX = 13;
                    }
                } else if (this.phase % 3 == 1) {
                    this.speedX = 8;
                } else {
                    this.speedX = 9;
                }
            } else if (this.actionState == 5 && this.phase >= 4) {
                if (ai == 1) {
                    if (this.phase == 8) {
                        this.speedX = 14;
                    } else {
                        this.speedX = 13;
                    }
                } else if (this.phase == 6 || this.phase == 8 || this.phase == 10) {
                    this.speedX = 8;
                } else {
                    this.speedX = 9;
                }
            } else if (this.defaultMode >= 2 && this.defaultMode <= 3) {
                // In reverse the range is mirrored to [exitCell - 1, currentZone + 1); for
                // example, currentZone 40 and exitCell 30 slow cells 29 to 40.
                if (this.direction2 == 1) {
                    lower = this.exitCell - 1;
                    upper = this.currentZone + 1;
                }
                if (this.cellIndex >= lower && this.cellIndex < upper) {
                    if (ai == 1) {
                        this.speedX = 5;
                    } else {
                        this.speedX = 4;
                    }
                }
            }
        }
    }

    /**
     * Applies the speedX left by chooseSpeed in the travel direction and then re-derives
     * cellIndex, so later steps in the frame read the cell the player is now on.
     */
    void advance() {
        if (this.direction2 == 0) {
            this.playerX += this.speedX;
        } else {
            this.playerX -= this.speedX;
        }
        this.cellIndex = this.indexAt(this.playerX);
    }

    /**
     * v is the floor y for the player; reaching or passing it snaps playerY to v and resets hudX
     * from the slope under the player.
     */
    void land(int v) {
        int tile = this.cellIconType(this.cellIcons[this.cellIndex]);
        this.playerY -= this.hudX;
        if (this.playerY >= v) {
            this.playerY = v;
            // Slope 0 going forward or 2 going back gives hudX 0, flat gives -4 and the other
            // slope -8, so on the next call playerY is pushed down by that much and the clamp
            // catches it again.
            if (this.direction2 == 0 && tile == 0 || this.direction2 == 1 && tile == 2) {
                this.hudX = 0;
            } else if (tile == 1) {
                this.hudX = -4;
            } else {
                this.hudX = -8;
            }
            this.hopState = 2;
        } else if (this.actionState == 4 && this.phase >= 4) {
            if ((this.phase&7) <= 3) {
                if (direction2 == 1) tile = 2 - tile;
                if (tile == 0) ++this.playerY;
                else if (tile == 2) --this.playerY;
            }
            this.hudX -= 3;
        } else {
            // Alternating 2 and 1 gives 1.5 per call on average, for example hudX 10, 8, 7, 5, 4.
            this.hudX -= this.hopState;
            this.hopState = 3 - this.hopState;
        }
    }

    /**
     * Relies on a cell of non-zero kind lying ahead of cellIndex in the travel direction, because
     * the scan has no bound of its own.
     */
    void readTile() {
        int index = this.cellIndex;
        while (this.cellKinds[index] == 0) {
            if (this.direction2 == 0) {
                ++index;
                continue;
            }
            --index;
        }
        // A kind-6 cell at least 4 cells from either end is swapped for the cell 3 further along
        // if that one is kind 1; the bounds keep index ± 3 inside the array.
        if (this.cellKinds[index] == 6 && index > 3 && index < this.lastIndex-3) {
            int checkIndex;
            if (this.direction2 == 0) {
                checkIndex = index + 3;
            } else {
                checkIndex = index - 3;
            }
            if (this.cellKinds[checkIndex] == 1) {
                index = checkIndex;
            }
        }
        this.fruitCount = this.cellKinds[index];
        this.targetX = this.cellX(index);
        // Kind 6 offsets targetX by -48 forward or +68 in reverse and takes floorY from the cell
        // height adjusted by slope: -52, -10 or +38, then +15, so variant 1 at height 100 gives
        // 105.
        if (this.fruitCount == 6) {
            if (this.direction2 == 0) {
                this.targetX -= 48;
            } else {
                this.targetX += 68;
            }
            this.floorY = this.cellHeights[index];
            int variant = this.cellIconType(this.cellIcons[index]);
            if (variant == 0) {
                this.floorY -= 52;
            } else if (variant == 1) {
                this.floorY -= 10;
            } else {
                this.floorY += 38;
            }
            this.floorY += 15;
        } else {
            // Other kinds use offsets -20 and +40, and cellY supplies floorY.
            if (this.direction2 == 0) {
                this.targetX -= 20;
            } else {
                this.targetX += 40;
            }
            this.floorY = this.cellY(index, 10, 0);
        }
    }

    /**
     * Each actor is placed relative to the running x, y, which start at the player and move by
     * each actor's step, and slope is normally passed on from the cell of the actor just placed,
     * so the four actors form a chain.
     */
    void moveActors() {
        int x = this.playerX;
        int y = this.playerY;
        // Defaults to 1, the level row of the tables, unless state 1001 reads the player's own
        // cell.
        int slope = 1;
        if (this.state == 1001) {
            slope = this.cellIconType(this.cellIcons[this.cellIndex]);
        }
        for (int i = 0; i < 4; ++i) {
            switch (this.actors[i].span) {
                // Span 1 follows at a fixed spacing: 15 on slope 1 or 11/10 otherwise, scaled by
                // 1.5 while blinkFrame is non-negative (15 becomes 22 in integer division) or
                // shrunk by bounceDir while coasting.
                case 1: {
                    int step;
                    if (slope == 1) {
                        step = offsets[0][i];
                    } else {
                        step = offsets[1][i];
                    }
                    if (this.blinkFrame >= 0) {
                        step = step * 15 / 10;
                    } else if (this.bounceDir >= 0) {
                        step = this.bounceDir > 8 ? 0 : 8 - this.bounceDir;
                    } else if (this.actors[i].dist == 2) {
                        step = 5;
                        if (this.actors[i].cost >= this.actors[i].bound) {
                            this.actors[i].dist = -3;
                        }
                    } else if (this.actors[i].dist == 1) {
                        step = 0;
                        if (this.actors[i].cost <= this.floorY) {
                            this.actors[i].dist = 2;
                        }
                    }
                    this.actors[i].setLimits();
                    if (this.direction2 == 0) {
                        x -= step;
                    } else {
                        x += step;
                    }
                    this.actors[i].advance(x);
                    boolean blocked = false;
                    // On cells of kinds 2 to 4 an actor switches to span 70 when the one ahead
                    // already has (or, for actor 0, when actionState is 70); the actor ahead is
                    // handled earlier in the same loop, so the whole chain can switch in one call.
                    if (this.cellKinds[this.actors[i].seg] >= 2 && this.cellKinds[this.actors[i].seg] <= 4) {
                        if (i == 0) {
                            if (this.actionState == 70) {
                                blocked = true;
                            }
                        } else if (this.actors[i - 1].span == 70) {
                            blocked = true;
                        }
                        if (blocked) {
                            this.actors[i].span = 70;
                            this.actors[i].dist = -3;
                        }
                    }
                    slope = this.cellIconType(this.cellIcons[this.actors[i].seg]);
                    break;
                }
                case 2: {
                    // Phases 0 to 2 step each actor by animCurves/animDeltas indexed
                    // [choice2][slope][actor][phase], lifting the lead actor 6 more, and pass on
                    // the actor's own slope.
                    if (this.phase < 3) {
                        if (this.direction2 == 1) {
                            slope = 2 - slope;
                        }
                        int dx = animCurves[this.choice2][slope][i][this.phase];
                        int dy = animDeltas[this.choice2][slope][i][this.phase];
                        if (i == 0) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.direction2 == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                        slope = this.cellIconType(this.cellIcons[this.actors[i].seg]);
                        break;
                    }
                    if (this.phase == 3) {
                        // Only the lead actor mirrors the slope here, and this branch never
                        // reloads it, so the trailing actors reuse the lead's mirrored value.
                        if (i == 0 && this.direction2 == 1) {
                            slope = 2 - slope;
                        }
                        int dx = animCurves[this.choice2][slope][i][this.phase];
                        int dy = animDeltas[this.choice2][slope][i][this.phase];
                        if (i == 0) {
                            // choice2 2 replaces the lead's +6 lift with -2 on slope 1 and +2 on
                            // slope 2.
                            if (this.choice2 == 2 && slope == 1) {
                                dy -= 2;
                            } else if (this.choice2 == 2 && slope == 2) {
                                dy += 2;
                            } else {
                                dy += 6;
                            }
                        }
                        this.actors[i].setLimits();
                        if (this.direction2 == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                        break;
                    }
                    // Phase 4 snaps every actor to a fixed spot beside the focus cell; for
                    // example, slope 1, actor 2, going forward gives cellX + 38 and height + 1,
                    // and reverse mirrors x as cellX + 20 - offset.
                    if (this.phase == 4) {
                        slope = this.cellIconType(this.cellIcons[this.focusIndex]);
                        if (this.direction2 == 1) {
                            slope = 2 - slope;
                        }
                        y = this.cellHeights[this.focusIndex] + hopOffsetsB[slope][i];
                        if (this.direction2 == 0) {
                            x = this.cellX(this.focusIndex) + hopOffsetsA[slope][i];
                        } else {
                            x = this.cellX(this.focusIndex) + 20 - hopOffsetsA[slope][i];
                        }
                        this.actors[i].nudge(x, y);
                        break;
                    }
                    // From phase 5 on, the actor whose slotWidth band contains playerX shows frame
                    // 13 and the others loop frames 9 to 12.
                    boolean onSlot = false;
                    if (this.direction2 == 0) {
                        if (this.playerX >= this.cellX(this.focusIndex) + i * this.slotWidth && this.playerX < this.cellX(this.focusIndex) + (i + 1) * this.slotWidth) {
                            onSlot = true;
                        }
                    } else if (this.playerX <= this.cellX(this.focusIndex) + 20 - i * this.slotWidth && this.playerX > this.cellX(this.focusIndex) + 20 - (i + 1) * this.slotWidth) {
                        onSlot = true;
                    }
                    if (onSlot) {
                        this.actors[i].cycle = 13;
                        break;
                    }
                    this.actors[i].cycle++;
                    // Any cycle outside 9 to 12 restarts the loop at 9, so an actor leaving frame
                    // 13 rejoins the loop at 9.
                    if (this.actors[i].cycle < 9 || this.actors[i].cycle >= 13) {
                        this.actors[i].cycle = 9;
                    }
                    break;
                }
                case 3: {
                    if (this.phase < 3) {
                        if (this.direction2 == 1) {
                            slope = 2 - slope;
                        }
                        int dx = animCurves[this.choice2][slope][i][this.phase];
                        int dy = animDeltas[this.choice2][slope][i][this.phase];
                        if (i == 0) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.direction2 == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                        slope = this.cellIconType(this.cellIcons[this.actors[i].seg]);
                        break;
                    }
                    if (this.phase == 3) {
                        if (i == 0 && this.direction2 == 1) {
                            slope = 2 - slope;
                        }
                        int dx = animCurves[this.choice2][slope][i][this.phase];
                        int dy = animDeltas[this.choice2][slope][i][this.phase];
                        if (i == 0 && this.choice2 != 2) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.direction2 == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                        break;
                    }
                    // Like case 2, but the snap uses climbTable for x and fallTable for y.
                    if (this.phase == 4) {
                        slope = this.cellIconType(this.cellIcons[this.focusIndex]);
                        if (this.direction2 == 1) {
                            slope = 2 - slope;
                        }
                        y = this.cellHeights[this.focusIndex] + fallTable[slope][i];
                        if (this.direction2 == 0) {
                            x = this.cellX(this.focusIndex) + climbTable[slope][i];
                        } else {
                            x = this.cellX(this.focusIndex) + 20 - climbTable[slope][i];
                        }
                        this.actors[i].nudge(x, y);
                        break;
                    }
                    // Actor i is on its slot when angle lies strictly inside its 45-wide sector;
                    // going forward on slope 1 these are (135, 180) for actor 0 and (90, 135) for
                    // actor 1.
                    boolean onSlot = false;
                    slope = this.cellIconType(this.cellIcons[this.focusIndex]);
                    if (this.direction2 == 0) {
                        int start;
                        if (slope == 0) {
                            start = 225;
                        } else if (slope == 1) {
                            start = 180;
                        } else {
                            start = 135;
                        }
                        int limit = start - i * 45;
                        if (this.angle < limit && this.angle > limit - 45) {
                            onSlot = true;
                        }
                    } else {
                        int start;
                        if (slope == 0) {
                            start = 45;
                        } else if (slope == 1) {
                            start = 0;
                        } else {
                            start = 315;
                        }
                        int limit = start + i * 45;
                        if (this.angle > limit && this.angle < limit + 45) {
                            onSlot = true;
                        }
                    }
                    if (onSlot) {
                        this.actors[i].cycle = 13;
                        break;
                    }
                    this.actors[i].cycle++;
                    if (this.actors[i].cycle < 9 || this.actors[i].cycle >= 13) {
                        this.actors[i].cycle = 9;
                    }
                    break;
                }
                // Before phase 4 each actor covers 1 / (4 - phase) of the remaining gap to its car
                // spot, so at phase 3 it lands exactly; for example, a gap of 30 moves 7, then 23
                // / 3 = 7, then 8, then 8.
                case 4: {
                    if (this.phase < 4) {
                        int dx = this.playerX + carOffsets[0][i] - this.actors[i].posX;
                        int dy = this.playerY - 25 - this.actors[i].cost;
                        int stepX = dx / (4 - this.phase);
                        int stepY = dy / (4 - this.phase);
                        this.actors[i].moveBy(stepX, stepY, 0);
                        break;
                    }
                    // From phase 4 on, the spots cycle through the five carOffsets rows, and
                    // moveBy gets absolute coordinates with flag 1, where the earlier phases
                    // passed deltas with flag 0.
                    int frame = (this.phase - 4) % 5;
                    if (this.direction2 == 0) {
                        x = this.playerX + carOffsets[frame][i];
                    } else {
                        x = this.playerX - carOffsets[frame][i];
                    }
                    y = this.playerY - 25;
                    this.actors[i].moveBy(x, y, 1);
                    break;
                }
                // Always uses animation set 0 whatever choice2 is; from phase 3 on it cycles four
                // frames of sideOffsets and bounceTable around the player.
                case 5: {
                    if (this.phase < 3) {
                        if (this.direction2 == 1) {
                            slope = 2 - slope;
                        }
                        int dx = animCurves[0][slope][i][this.phase];
                        int dy = animDeltas[0][slope][i][this.phase];
                        if (i == 0) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.direction2 == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                        slope = this.cellIconType(this.cellIcons[this.actors[i].seg]);
                        break;
                    }
                    int frame = (this.phase - 3) % 4;
                    if (this.direction2 == 0) {
                        x = this.playerX + sideOffsets[frame][i];
                    } else {
                        x = this.playerX - sideOffsets[frame][i];
                    }
                    y = this.playerY - bounceTable[frame][i];
                    this.actors[i].jumpTo(x, y);
                    break;
                }
                case 6: {
                    if (this.phase < 3) {
                        if (this.direction2 == 1) {
                            slope = 2 - slope;
                        }
                        int dx = animCurves[this.choice2][slope][i][this.phase];
                        int dy = animDeltas[this.choice2][slope][i][this.phase];
                        if (i == 0) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.direction2 == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                        slope = this.cellIconType(this.cellIcons[this.actors[i].seg]);
                        break;
                    }
                    // Phase 3 always uses the slope-1 row, ignoring the tile.
                    if (this.phase == 3) {
                        int dx = animCurves[this.choice2][1][i][this.phase];
                        int dy = animDeltas[this.choice2][1][i][this.phase];
                        if (i == 0 && this.choice2 != 2) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.direction2 == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                        break;
                    }
                    // Actor i hangs (3 - i) * 15 from the anchor along swingAngle and 9 lower, so
                    // actor 0 sits 45 out and actor 3 at the anchor.
                    if (this.swingAngle >= 0) {
                        // fixed-point trigonometry, scaled by 1024
                        x = this.anchorX + ((3 - i) * 15 * GameMain.cosFixed(this.swingAngle) >> 10);
                        y = this.anchorY - ((3 - i) * 15 * GameMain.sinFixed(this.swingAngle) >> 10) + 9;
                        this.actors[i].moveBy(x, y, 1);
                    }
                    break;
                }
                case 10:
                case 11:
                case 12:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                // These spans only follow the step animation through phase 3; after that the
                // actors stay where they are.
                case 38: {
                    if (this.phase < 3) {
                        if (this.direction2 == 1) {
                            slope = 2 - slope;
                        }
                        int dx = animCurves[this.choice2][slope][i][this.phase];
                        int dy = animDeltas[this.choice2][slope][i][this.phase];
                        if (i == 0) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.direction2 == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                        slope = this.cellIconType(this.cellIcons[this.actors[i].seg]);
                        break;
                    }
                    if (this.phase == 3) {
                        if (i == 0 && this.direction2 == 1) {
                            slope = 2 - slope;
                        }
                        int dx = animCurves[this.choice2][slope][i][this.phase];
                        int dy = animDeltas[this.choice2][slope][i][this.phase];
                        if (i == 0 && this.choice2 != 2) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.direction2 == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                    }
                    break;
                }
                case 13: {
                    if (this.phase < 3) {
                        if (this.direction2 == 1) {
                            slope = 2 - slope;
                        }
                        int dx = animCurves[this.choice2][slope][i][this.phase];
                        int dy = animDeltas[this.choice2][slope][i][this.phase];
                        if (i == 0) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.direction2 == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                        slope = this.cellIconType(this.cellIcons[this.actors[i].seg]);
                        break;
                    }
                    if (this.phase == 3) {
                        if (i == 0 && this.direction2 == 1) {
                            slope = 2 - slope;
                        }
                        int dx = animCurves[this.choice2][slope][i][this.phase];
                        int dy = animDeltas[this.choice2][slope][i][this.phase];
                        if (i == 0 && this.choice2 != 2) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.direction2 == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                    }
                    break;
                }
                // Span 70 follows like span 1 but ignores blinkFrame and dist; the frame shows
                // deathType (2 gives 15, 3 alternates 16 and 17, others 14) unless dist is -3
                // outside state 1005.
                case 70: {
                    int step;
                    if (slope == 1) {
                        step = offsets[0][i];
                    } else {
                        step = offsets[1][i];
                    }
                    if (this.bounceDir >= 0) {
                        step = this.bounceDir > 8 ? 0 : 8 - this.bounceDir;
                    }
                    this.actors[i].setLimits();
                    if (this.direction2 == 0) {
                        x -= step;
                    } else {
                        x += step;
                    }
                    this.actors[i].advance(x);
                    if (this.actors[i].dist != -3 || this.state == 1005) {
                        if (this.deathType == 2) {
                            this.actors[i].cycle = 15;
                        } else if (this.deathType == 3) {
                            ++this.actors[i].cycle;
                            if (this.actors[i].cycle < 16 || this.actors[i].cycle >= 18) {
                                this.actors[i].cycle = 16;
                            }
                        } else {
                            this.actors[i].cycle = 14;
                        }
                    }
                    // Once cost reaches bound, an actor still active on a kind-1 cell returns to
                    // span 1; otherwise it inherits dist from aiState or the actor ahead (skipping
                    // -3) and gets a velocity from it.
                    if (this.actors[i].cost >= this.actors[i].bound) {
                        if (this.actors[i].dist != -3 && this.cellKinds[this.actors[i].seg] == 1) {
                            this.actors[i].span = 1;
                        } else {
                            if (i == 0) {
                                if (this.aiState != -3) {
                                    this.actors[i].dist = this.aiState;
                                }
                            } else if (this.actors[i - 1].dist != -3) {
                                this.actors[i].dist = this.actors[i - 1].dist;
                            }
                            if (this.actors[i].dist == -2) {
                                // dist -2 reads slope, which still describes the previous actor's
                                // or player's cell, while dist -1 reads this actor's own cell.
                                if (this.direction2 == 0 && slope == 0 || this.direction2 == 1 && slope == 2) {
                                    this.actors[i].velocity = 10;
                                } else if (slope == 1) {
                                    this.actors[i].velocity = 5;
                                } else {
                                    this.actors[i].velocity = 0;
                                }
                            } else if (this.actors[i].dist == -1) {
                                int tile = this.cellIconType(this.cellIcons[this.actors[i].seg]);
                                if (this.direction2 == 0 && tile == 0 || this.direction2 == 1 && tile == 2) {
                                    this.actors[i].velocity = 16;
                                } else if (tile == 1) {
                                    this.actors[i].velocity = 12;
                                } else {
                                    this.actors[i].velocity = 9;
                                }
                            }
                        }
                    }
                    slope = this.cellIconType(this.cellIcons[this.actors[i].seg]);
                    break;
                }
                case 80: {
                    // When not cued, a cycle of 4 or more counts up to 8 and then drops to 2,
                    // where it stays because values below 4 are held.
                    if (this.cueSlot != i + 9) {
                        if (this.actors[i].cycle < 4 || ++this.actors[i].cycle <= 8) break;
                        this.actors[i].cycle = 2;
                        break;
                    }
                    // Loaded once on the first cue, in the orientation of the current direction; a
                    // later direction change does not reload it.
                    if (this.cursorImage == null) {
                        if (this.direction2 == 0) {
                            this.cursorImage = this.game.loadImage("/chick_occur.png");
                        } else {
                            this.cursorImage = this.game.loadImage("/chick_occur_rev.png");
                        }
                    }
                    this.actors[i].cycle = 4;
                    break;
                }
            }
        }
        // Once the last actor reaches focusEnd, the focus moves on to the current zone range.
        if (this.direction2 == 0 && this.actors[3].seg >= this.focusEnd || this.direction2 == 1 && this.actors[3].seg <= this.focusEnd) {
            this.focusIndex = this.currentZone;
            this.focusEnd = this.exitCell;
        }
    }

    /**
     * Recomputes the window start from baseX and walks each cursor pair to the window's edges;
     * obstacles that leave the window give their count back to typeCounts.
     */
    void scrollWindow() {
        this.enemyY = -this.baseX / 20 - 3;
        // Clamped to 0 .. lastIndex - count - 1 so the window never runs past either end of the
        // track.
        if (this.enemyY < 0) {
            this.enemyY = 0;
        } else if (this.enemyY + this.count > this.lastIndex-1) {
            this.enemyY = this.lastIndex - this.count - 1;
        }
        if (this.direction2 == 0) {
            while (this.cursorA < this.gapCount && this.traps[this.cursorA].index < this.enemyY) {
                ++this.cursorA;
            }
            while (this.cursorB < this.gapCount && this.traps[this.cursorB].index < this.enemyY + this.count) {
                ++this.cursorB;
            }
            while (this.dialogPage < this.obstacleCount && this.obstacles[this.dialogPage].seg < this.enemyY) {
                int index = this.obstacles[this.dialogPage].action;
                if (index == 34) {
                    index = 24;
                } else if (index == 35) {
                    index = 25;
                } else if (index == 36) {
                    index = 28;
                }
                // For example, action 35 folds to 25 and lands in slot 5; actions 20 to 38 map
                // onto the 19 slots.
                index -= 20;
                if (this.typeCounts[index] >= 3840) {
                    this.typeCounts[index] -= 3840;
                }
                --this.typeCounts[index];
                ++this.dialogPage;
            }
            // This cursor also passes obstacles still inside the window once their posY is at or
            // behind playerX.
            while (this.dialogSpeed < this.obstacleCount && (this.obstacles[this.dialogSpeed].seg < this.enemyY + this.count || this.obstacles[this.dialogSpeed].posY <= this.playerX)) {
                ++this.dialogSpeed;
            }
            while (this.cursor < this.itemCount2 && this.items[this.cursor].column < this.enemyY) {
                ++this.cursor;
            }
            while (this.buttonCount < this.itemCount2 && this.items[this.buttonCount].column < this.enemyY + this.count) {
                ++this.buttonCount;
            }
        } else {
            // In reverse the cursors start from the top and step down, stopping at -1 when nothing
            // is left.
            while (this.cursorA >= 0 && this.traps[this.cursorA].index >= this.enemyY + this.count) {
                --this.cursorA;
            }
            while (this.cursorB >= 0 && this.traps[this.cursorB].index >= this.enemyY) {
                --this.cursorB;
            }
            while (this.dialogPage >= 0 && this.obstacles[this.dialogPage].seg >= this.enemyY + this.count) {
                int index = this.obstacles[this.dialogPage].action;
                if (index == 34) {
                    index = 24;
                } else if (index == 35) {
                    index = 25;
                } else if (index == 36) {
                    index = 28;
                }
                index -= 20;
                if (this.typeCounts[index] >= 3840) {
                    this.typeCounts[index] -= 3840;
                }
                --this.typeCounts[index];
                --this.dialogPage;
            }
            while (this.dialogSpeed >= 0 && (this.obstacles[this.dialogSpeed].seg >= this.enemyY || this.obstacles[this.dialogSpeed].posY >= this.playerX)) {
                --this.dialogSpeed;
            }
            while (this.cursor >= 0 && this.items[this.cursor].column >= this.enemyY + this.count) {
                --this.cursor;
            }
            while (this.buttonCount >= 0 && this.items[this.buttonCount].column >= this.enemyY) {
                --this.buttonCount;
            }
        }
    }

    static {
        // offsets gives the follow spacing (row 0 for slope 1), the hop, climb and fall tables are
        // rows by slope 0 to 2, carOffsets has five animation frames, and sideOffsets and
        // bounceTable have four.
        offsets = new int[][]{{15, 15, 15, 15}, {11, 10, 11, 10}};
        hopOffsetsA = new int[][]{{5, 15, 25, 35}, {6, 22, 38, 54}, {5, 15, 25, 35}};
        hopOffsetsB = new int[][]{{16, 6, -4, -14}, {1, 1, 1, 1}, {6, 16, 26, 36}};
        climbTable = new int[][]{{-8, -5, 6, 20}, {-9, 2, 18, 29}, {-1, 13, 24, 27}};
        fallTable = new int[][]{{16, 2, -8, -11}, {-10, -19, -19, -10}, {-11, -8, 2, 16}};
        carOffsets = new int[][]{{24, 8, -8, -24}, {14, 5, -5, -14}, {3, 3, -3, -3}, {-3, -3, 3, 3}, {-14, -5, 5, 14}};
        sideOffsets = new int[][]{{0, 15, 0, -15}, {-7, 13, 7, -13}, {-10, 10, 10, -10}, {-13, 7, 13, -7}};
        bounceTable = new int[][]{{-8, 5, 20, 5}, {-6, -1, 18, 12}, {-3, -3, 15, 15}, {0, -6, 12, 18}};
    }
}
