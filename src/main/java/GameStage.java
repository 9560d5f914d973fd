/*
 * Advances the player character by one frame of movement, animation and cell interaction. updateAi
 * first moves the player in whichever motion mode is active: a swing around an anchor, a circle
 * around a pivot, an aiState-scripted walk, rise or slide, a fixed-speed run, or normal movement
 * through chooseSpeed, advance and land. A switch on actionState then sets the animation frame,
 * plays sounds and reacts to the cell under the player. Branches end an action by setting
 * collided, bumpDirection, bossPhase or nextState. Each call finishes by comparing cellIndex with
 * exitCell and running the short effectTimer count.
 */
import javax.microedition.lcdui.Image;

class GameStage implements GameConstants {

    int aiState;
    int angle;
    int baseX;
    int blinkTimer;
    int blinkTimer2;
    int bonus2;
    int bonusCount;
    int bonusScore;
    int bounceCount;
    int bounceDir;
    int cueSlot;
    /**
     * Indexed by cellIndex and passed through cellKind; the code compares the result with 0, 1 and
     * 2, and treats kind 1 differently for speeds and step sizes.
     */
    byte[] cellIcons;
    int cellIndex;
    /**
     * Per-cell type read at cellIndex after movement; values 2, 3, 4, 50, 51, 90 and 91 trigger
     * reactions in case 1, and 4 also in the throw cases.
     */
    byte[] cellKinds;
    int[] cellHeights;
    int choice;
    int choice2;
    int chatPhase;
    int chatTimer;
    int collided;
    int currentZone;
    int deathType;
    boolean dying;
    /**
     * Reset from direction2 at the start of every call, so the flip applied in cases 50, 51 and 60
     * lasts one frame and never builds up.
     */
    int drawDir;
    int effectTimer;
    int effectType;
    int effectX;
    int effectY;
    int energy2;
    int fallSpeed;
    int farthest;
    boolean falling;
    int fruitCount;
    /**
     * Animation frame index. Walking loops 0 to 7, throws start at 17, 21 or 25 by choice2, the
     * run loops 29 to 32, falling loops 33 to 34, and deaths use 35 to 36 or 37 to 38.
     */
    int frame;
    int hudX;
    int hurtTimer;
    int targetX;
    boolean isMuted;
    int exitCell;
    int floorY;
    int frogMode;
    int phase;
    int playerX;
    int playerY;
    int points;
    int anchorY;
    int anchorX;
    int focusEnd;
    int focusIndex;
    int speedX;
    int nextState;
    int tick;
    int variant;
    int hiddenTimer;
    int baseY2;
    int direction2;
    int blinkFrame;
    int swingAngle;
    int actionState;
    int respawnState;
    int energy;
    int bossPhase;
    int bumpDirection;
    int lastTrick;
    int rank;
    boolean newRecord;
    /**
     * Indexed by 5 - rank in case 90, so rank must lie in 1 to 5. Rank 5 reads index 0 for a 25
     * percent bonus, and rank 1 reads index 4 for a 20 percent cut.
     */
    static final int[] scoreOffsets = {
        25, 10, 0, -10, -20
    };

    int offsetY;
    Image occurImage;
    Image cursorImage;
    Game game;
    Actor[] actors;
    boolean paused;

    /**
     * Only read in case 70: while false, a landing that deals damage also lowers bonus2.
     */
    private boolean immune = false;

    /**
     * Movement runs before the switch because the switch reads the playerX, playerY, cellIndex and
     * local surface just computed. surface stays 0 in the swing, run and 50/51/60/90 branches, so
     * any later playerY >= surface test compares against 0 in those modes.
     */
    void updateAi() {
        // Cell kind under the player before this frame's move; it picks the run speed and is
        // passed to chooseSpeed.
        int i = cellKind(cellIcons[cellIndex]);
        int surface = 0;
        drawDir = direction2;

        // In these states the ground is ignored: advance moves the player sideways and hudX moves
        // it vertically, up for positive values because larger playerY is lower on screen.
        if(actionState == 50 || actionState == 51 || actionState == 60 || actionState == 90) {
            advance();
            playerY -= hudX;
        } else {
            if(swingAngle >= 0) {
                // speedX briefly holds the old x, so the subtraction below gives the distance
                // moved, positive when moving the way direction2 faces (right for 0, left for 1).
                speedX = playerX;
                // trig values are fixed-point, scaled by 1024
                playerX = anchorX + (60 * game.cosDeg(swingAngle) >> 10);
                if(direction2 == 0) {
                    speedX = playerX - speedX;
                } else {
                    speedX = speedX - playerX;
                }
                cellIndex = cellAt(playerX);

                // Same radius vertically, shifted 15 down: at swingAngle 90, sin is 1024, so
                // playerY = anchorY - 60 + 15 = anchorY - 45.
                playerY = anchorY - (60 * game.sinDeg(swingAngle) >> 10) + 15;
                // isMuted latches so the swing sound plays once; nothing in this method sets it
                // back to false.
                if(!isMuted) {
                    game.soundManager.play("/pig_swing.wav", 10);
                    isMuted = true;
                }

            } else if(angle > -90) {
                // Circles a pivot at (baseX, blinkTimer2) with radius 30; case 3 sets the pivot
                // and the start angle. An angle of -90 or below means not circling.
                speedX = playerX;
                playerX = baseX + (30 * game.cosDeg(angle) >> 10);
                // Between 180 and 270, and between 270 and 360 or below 0, x is pinned to the
                // pivot's left or right extreme instead of following the cosine; exactly 180 and
                // 270 are not pinned.
                if(angle > 180 && angle < 270) {
                    playerX = baseX - 30;
                } else if(angle > 270 && angle < 360 || angle < 0) {
                    playerX = baseX + 30;
                }
                if(direction2 == 0) {
                    speedX = playerX - speedX;
                } else {
                    speedX = speedX - playerX;
                }
                cellIndex = cellAt(playerX);
                surface = groundY(cellIndex, playerX - cellX(cellIndex), frogMode);

                playerY = blinkTimer2 - (30 * game.sinDeg(angle) >> 10);
                // Touching the ground ends the circle: the player snaps to the surface, and angle
                // = -90 makes this branch's test fail from the next frame on.
                if(playerY > surface) {
                    playerY = surface;
                    angle = -90;
                    collided = 1;
                    rotateSlots();
                } else if(direction2 == 0) {
                    angle -= 15;
                } else {
                    angle += 15;
                }

            } else if(aiState >= -1) {
                if(aiState == -1) {
                    speedX = fallSpeed;
                } else if(aiState == 0) {
                    // Within 16 of the target, the exact remaining gap is used so the walk stops
                    // on targetX. With playerX 100, targetX 110 and direction2 0, speedX is 10.
                    if(Math.abs(playerX - targetX) <= 16) {
                        if(direction2 == 0) {
                            speedX = targetX - playerX;
                        } else {
                            speedX = playerX - targetX;
                        }
                        aiState = 1;
                        phase = -1;
                        game.soundManager.play("/pierrot.wav", 8);

                    } else if((direction2 == 0 && playerX > targetX) || (direction2 == 1 && playerX < targetX)) {
                        speedX = -16;
                    } else {
                        speedX = 16;
                    }

                } else if(aiState == 1) {
                    // Phase 0 places the player 130 below floorY with upward hudX 20; phases 1 to
                    // 4 each start one of actors[0..3] at the player's x, so actors needs at least
                    // four entries.
                    if(phase == 0) {
                        playerY = floorY + 130;
                        speedX = 0;
                        hudX = 20;
                    } else if(phase >= 1 && phase <= 4) {
                        actors[phase - 1].dist = 1;
                        actors[phase - 1].pos = playerX;
                        actors[phase - 1].cost = floorY + 130;
                        actors[phase - 1].velocity = 20;
                    }
                    // Once playerY is at or above floorY, a fruitCount of exactly 6 switches to
                    // action 6 with choice2 1, freezes the four actors and sets paused; any other
                    // count moves on to aiState 2.
                    if(playerY <= floorY) {
                        if(fruitCount == 6) {
                            choice2 = 1;
                            actionState = 6;
                            phase = 0;
                            setAction(6);
                            aiState = -3;
                            int k = 0;
                            for(; k < 4; k++) {
                                actors[k].velocity = -2;
                                actors[k].dist = -3;
                            }
                            paused = true;
                        } else {
                            aiState = 2;
                        }
                    }
                } else if(aiState == 2) {
                    speedX = 5;
                }
                advance();
                // While walking or rising, or when paused, the surface is put 200 below the fall
                // line screenHeight - baseY2, so no cell height stops the player.
                if(aiState != 0 && aiState != 1 && !paused) {
                    surface = groundY(cellIndex, playerX - cellX(cellIndex), frogMode);
                } else {
                    surface = game.screenHeight - baseY2 + 200;
                }
                land(surface);
            } else if(blinkFrame >= 0) {
                if(i == 1) {
                    speedX = 23;
                } else {
                    speedX = 16;
                }
                advance();
                playerY = floorHeight(cellIndex, playerX - cellX(cellIndex)) - 10 - 4;
            } else if(actionState != 0 && actionState != 80) {
                chooseSpeed(i);
                advance();
                if(paused) {
                    surface = game.screenHeight - baseY2 + 200;
                } else {
                    surface = groundY(cellIndex, playerX - cellX(cellIndex), frogMode);
                }
                land(surface);
            }
        }

        // Action states not listed here change nothing in this switch.
        switch(actionState) {
        case 0:
            frame = 0;
            break;

        case 1:
            if(swingAngle >= 0) {
                frame = 0;
            } else if(blinkFrame >= 0) {
                frame++;
                // Keeps the run loop in 29 to 32: from 32, frame++ gives 33, which snaps back to
                // 29, and entering from any other frame also starts at 29.
                if(frame < 29 || frame >= 33) {
                    frame = 29;
                }
            } else if(hudX <= -12) {
                if(hurtTimer > 0 || blinkTimer > 0) {
                    frame = 0;
                } else {
                    frame++;
                    if(frame < 33 || frame >= 35) {
                        frame = 33;
                    }
                }
                // The falling latch makes the fall sound play once; it is cleared only here after
                // kill(1).
                if(!falling) {
                    game.soundManager.play("/pig_fall.mid", 10);
                    falling = true;
                }
                // Reaching screenHeight - baseY2 or lower counts as falling off the level.
                if(playerY >= game.screenHeight - baseY2) {
                    kill(1);
                    falling = false;
                }
                bossPhase = -2;
            } else {
                frame++;
                if(frame > 7) {
                    frame = 0;
                }
            }

            // Checked after this frame's move, so it reacts to the cell just entered. Kind 2 calls
            // kill(0) even while a timer runs. Kinds 3 and 4 call kill(3) or kill(2) only when no
            // timer runs, otherwise they set bossPhase -2.
            if(cellKinds[cellIndex] == 2) {
                kill(0);
            } else if(cellKinds[cellIndex] == 3) {
                if(hurtTimer > 0 || blinkTimer > 0) {
                    bossPhase = -2;
                } else {
                    kill(3);
                }
            } else if(cellKinds[cellIndex] == 4) {
                if(hurtTimer > 0 || blinkTimer > 0) {
                    bossPhase = -2;
                } else {
                    kill(2);
                }
            } else if(cellKinds[cellIndex] == 50 || cellKinds[cellIndex] == 51 || cellKinds[cellIndex] == 90) {

                // Kinds 50, 51 and 90 stop the player on both axes, copy bounceDir into
                // bumpDirection and set collided to 4; only kind 90 plays the success jingle.
                bumpDirection = bounceDir;
                phase = -1;
                speedX = 0;
                hudX = 0;
                collided = 4;
                if(cellKinds[cellIndex] == 90) {
                    game.soundManager.playInternal("/success.mid", 40, false, 8);
                }
            } else if(cellKinds[cellIndex] == 91) {
                hiddenTimer = 1;
                game.soundManager.playInternal("/success.mid", 40, false, 8);
            }
            break;

        case 2:
            // Phase 0 copies currentZone and exitCell into focusIndex and focusEnd, so later
            // frames compare against the start values. Any choice2 other than 1 sets frogMode 3,
            // which takes the failure path at phase 3.
            if(phase == 0) {
                focusIndex = currentZone;
                focusEnd = exitCell;
                if(choice2 != 1) {
                    frogMode = 3;
                }
                if(choice2 == 0) {
                    frame = 17;
                } else if(choice2 == 1) {
                    frame = 21;
                } else {
                    frame = 25;
                }
                game.soundManager.play("/chick_thrown.wav", 8);
            } else if(phase < 4) {
                frame++;
            } else {
                frame++;
                if(frame > 7) {
                    frame = 0;
                }
            }

            // Reaching the focus cell before frogMode becomes 1 calls kill(0).
            if(cellIndex == focusIndex && frogMode != 1) {
                kill(0);
                collided = 1;
            } else if(phase == 3) {
                if(frogMode != 3) {
                    // Builds the x the player must have reached. The start is the focus cell's
                    // near edge (+20 facing left, since rightX / 20 indexes cellIcons here), less
                    // 5 more unless choice2 is 1, then four steps back of 5, or 7 over kind-1
                    // cells. Facing right from cellX 200 with choice2 1 over kind-0 cells gives
                    // 180.
                    int rightX = cellX(focusIndex);
                    if(direction2 == 1) {
                        rightX += 20;
                    }
                    if(choice2 != 1) {
                        if(direction2 == 0) {
                            rightX -= 5;
                        } else {
                            rightX += 5;
                        }
                    }

                    for(int l = 0; l < 4; l++) {
                        int distToNext = 5;
                        // rightX / 20 must stay within cellIcons, so rightX may not go negative or
                        // past the last cell.
                        if(cellKind(cellIcons[rightX / 20]) == 1) {
                            distToNext = 7;
                        }
                        if(direction2 == 0) {
                            rightX -= distToNext;
                        } else {
                            rightX += distToNext;
                        }
                    }


                    // Reaching the threshold at phase 3 marks success with frogMode 1 and
                    // lastTrick -2, and counts a bounce; otherwise the flags below end the action.
                    if((direction2 == 0 && playerX >= rightX) || (direction2 == 1 && playerX <= rightX)) {
                        frogMode = 1;
                        lastTrick = -2;
                        bounceCount++;
                    }
                }
                if(frogMode != 1) {
                    bumpDirection = 1;
                    collided = 1;
                    bossPhase = -1;
                }
            } else if(cellIndex == focusEnd) {
                bumpDirection = 1;
                collided = 1;
                rotateSlots();
            }
            break;

        case 3:
            if(phase == 0) {
                focusIndex = currentZone;
                focusEnd = exitCell;
                if(choice2 != 1) {
                    frogMode = 3;
                }
                // Also sets the pivot for the circling branch from the focus cell's kind: kind 1
                // uses x + 10 and height - 3, kind 0 uses x + 16 and height + 6, others x + 4 and
                // height + 6.
                if(cellKind(cellIcons[focusIndex]) == 1) {
                    baseX = cellX(focusIndex) + 10;
                    blinkTimer2 = cellHeights[focusIndex] - 3;
                } else if(cellKind(cellIcons[focusIndex]) == 0) {
                    baseX = cellX(focusIndex) + 16;
                    blinkTimer2 = cellHeights[focusIndex] + 6;
                } else {
                    baseX = cellX(focusIndex) + 4;
                    blinkTimer2 = cellHeights[focusIndex] + 6;
                }
                if(choice2 == 0) {
                    frame = 17;
                } else if(choice2 == 1) {
                    frame = 21;
                } else {
                    frame = 25;
                }
                game.soundManager.play("/chick_thrown.wav", 8);
            } else if(phase < 4) {
                frame++;
            } else {
                frame++;
                if(frame > 7) {
                    frame = 0;
                }
            }

            // Entering the focus cell early calls kill(3) only when no timer runs; otherwise it
            // just sets bumpDirection. collided is set either way.
            if(cellIndex == focusIndex && frogMode != 1) {
                if(hurtTimer <= 0 && blinkTimer <= 0) {
                    kill(3);
                } else {
                    bumpDirection = 1;
                }
                collided = 1;
            } else if(phase == 3) {
                if(frogMode != 3) {
                    int rightX = cellX(focusIndex);
                    if(direction2 == 1) {
                        rightX += 20;
                    }
                    if(choice2 != 1) {
                        if(direction2 == 0) {
                            rightX -= 5;
                        } else {
                            rightX += 5;
                        }
                    }

                    for(int l = 0; l < 4; l++) {
                        int distToNext = 5;
                        if(cellKind(cellIcons[rightX / 20]) == 1) {
                            distToNext = 7;
                        }
                        if(direction2 == 0) {
                            rightX -= distToNext;
                        } else {
                            rightX += distToNext;
                        }
                    }


                    if((direction2 == 0 && playerX >= rightX) || (direction2 == 1 && playerX <= rightX)) {
                        frogMode = 1;
                        lastTrick = -2;
                        bounceCount++;
                    }
                }
                if(frogMode != 1) {
                    bumpDirection = 1;
                    collided = 1;
                    bossPhase = -1;
                }
            } else if(angle <= -90 && frogMode == 1) {
                // start swinging around the pivot set when the throw began
                if(inRange(playerX, playerY)) {
                    // Starts the circle at the player's current angle around the pivot, then takes
                    // one 15-degree step in the facing direction, matching the per-frame step
                    // above.
                    angle = game.angleOf(playerX - baseX, playerY - blinkTimer2);
                    if(direction2 == 0) {
                        angle -= 15;
                    } else {
                        angle += 15;
                    }
                }
            } else if(cellIndex == focusEnd) {
                bumpDirection = 1;
            }
            break;

        case 4:
            if(phase == 0) {
                focusIndex = currentZone;
                focusEnd = exitCell;
                if(choice2 != 1) {
                    frogMode = 3;
                }
                if(choice2 == 0) {
                    frame = 17;
                } else if(choice2 == 1) {
                    frame = 21;
                } else {
                    frame = 25;
                }
            } else if(phase < 4) {
                frame++;
            } else if(phase == 4) {
                frame = 0;
                // Starts a looping sound at phase 4; resetState(true) below is called when this
                // action lands.
                game.soundManager.playInternal("/helicopter.wav", 10, true, 5);
            }

            // A kind-4 cell only counts once playerY reaches this frame's local surface, and only
            // with both timers at zero.
            if(cellKinds[cellIndex] == 4 && playerY >= surface && hurtTimer <= 0 && blinkTimer <= 0) {
                kill(2);
                collided = 1;
            } else if(phase == 3) {

                if(frogMode == 3) {
                    bumpDirection = 1;
                    collided = 1;
                    bossPhase = -1;
                } else {
                    // Upward speed for the launch comes from the focus cell's kind: 14 on kind 1,
                    // 23 when the kind matches the facing (0 facing right, 2 facing left), else 5.
                    int j2 = cellKind(cellIcons[focusIndex]);
                    if(j2 == 1) {
                        hudX = 14;
                    } else if(direction2 == 0 && j2 == 0 || direction2 == 1 && j2 == 2) {
                        hudX = 23;
                    } else {
                        hudX = 5;
                    }
                }
            } else if(phase > 3 && playerY >= surface) {
                bumpDirection = 1;
                collided = 1;
                lastTrick = -1;
                bounceCount++;
                game.soundManager.resetState(true);
            }
            break;

        case 5:
            if(phase == 0) {
                focusIndex = currentZone;
                focusEnd = exitCell;
                if(choice2 != 1) {
                    frogMode = 3;
                }
                if(choice2 == 0) {
                    frame = 17;
                } else if(choice2 == 1) {
                    frame = 21;
                } else {
                    frame = 25;
                }
            } else if(phase < 4) {
                frame++;
            } else {
                frame++;
                // After the throw frames, loops the run frames 29 to 32 with the same snap as case
                // 1.
                if(frame < 29 || frame >= 33) {
                    frame = 29;
                }
            }

            if(phase == 3 && frogMode == 3) {
                bumpDirection = 1;
                collided = 1;
                bossPhase = -1;
            } else if(phase >= 11) {
                bumpDirection = 1;
                collided = 1;
                frogMode = 0;
                lastTrick = -3;
                bounceCount++;
            }
            break;

        case 6:
            if(phase == 0) {
                focusIndex = currentZone;
                focusEnd = exitCell;
                // paused is set only where the rise ends with fruitCount 6 in this method.
                // Otherwise frogMode becomes 3 unless choice2 equals the current zone's cell kind.
                if(paused) {
                    frogMode = 2;
                } else if(choice2 != cellKind(cellIcons[currentZone])) {
                    frogMode = 3;
                }
                if(choice2 == 0) {
                    frame = 17;
                } else if(choice2 == 1) {
                    frame = 21;
                } else {
                    frame = 25;
                }
                game.soundManager.play("/chick_thrown.wav", 8);
            } else if(phase < 4) {
                frame++;
            } else {
                frame = 0;
            }

            // At phase 3 any frogMode other than 1 sets the end flags.
            if(phase == 3 && frogMode != 1) {
                bumpDirection = 1;
                collided = 1;
                bossPhase = -1;
            } else if(phase >= 4 && (
                              direction2 == 0 && cellIndex >= focusIndex - 1 ||
                              direction2 == 1 && cellIndex <= focusIndex + 1
                          )) {
                bumpDirection = 1;
                jump(2);
            }


            // Same falling handling as case 1, so falling in this action also ends in kill(1).
            if(hudX <= -12) {
                if(hurtTimer > 0 || blinkTimer > 0) {
                    frame = 0;
                } else {
                    frame++;
                    if(frame < 33 || frame >= 35) {
                        frame = 33;
                    }
                }
                if(!falling) {
                    game.soundManager.play("/pig_fall.mid", 10);
                    falling = true;
                }
                if(playerY >= game.screenHeight - baseY2) {
                    kill(1);
                    falling = false;
                }
                bossPhase = -2;
            }


            break;

        case 10:
        case 11:
        case 12:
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
        case 38:
            // Generic throw: frogMode is untouched and phase 3 always sets the end flags. A kind-4
            // cell calls kill(2) with no surface check, unlike case 4.
            if(phase == 0) {
                focusIndex = currentZone;
                focusEnd = exitCell;
                if(choice2 == 0) {
                    frame = 17;
                } else if(choice2 == 1) {
                    frame = 21;
                } else {
                    frame = 25;
                }
                game.soundManager.play("/chick_thrown.wav", 8);
            } else if(phase <= 3) {
                frame++;
            } else {
                frame++;
                if(frame > 7) {
                    frame = 0;
                }
            }

            if(phase == 3) {
                bumpDirection = 1;
                collided = 1;
                bossPhase = -1;
            }
            if(cellKinds[cellIndex] == 4 && hurtTimer <= 0 && blinkTimer <= 0) {
                kill(2);
                collided = 1;
            }
            break;

        // Like the generic throw, but after phase 3 shows frame 0, sets frogMode 3 unless choice2
        // is 1, and adds the falling handling.
        case 13:
            if(phase == 0) {
                focusIndex = currentZone;
                focusEnd = exitCell;
                if(choice2 != 1) {
                    frogMode = 3;
                }
                if(choice2 == 0) {
                    frame = 17;
                } else if(choice2 == 1) {
                    frame = 21;
                } else {
                    frame = 25;
                }
                game.soundManager.play("/chick_thrown.wav", 8);
            } else if(phase < 4) {
                frame++;
            } else {
                frame = 0;
            }

            if(phase == 3) {
                bumpDirection = 1;
                collided = 1;
                bossPhase = -1;
            }
            if(hudX <= -12) {
                if(hurtTimer > 0 || blinkTimer > 0) {
                    frame = 0;
                } else {
                    frame++;
                    if(frame < 33 || frame >= 35) {
                        frame = 33;
                    }
                }
                if(!falling) {
                    game.soundManager.play("/pig_fall.mid", 10);
                    falling = true;
                }
                if(playerY >= game.screenHeight - baseY2) {
                    kill(1);
                    falling = false;
                }
                bossPhase = -2;
            }
            break;

        // Combines the generic throw's kind-4 check with the falling handling from case 1.
        case 20:
            if(phase == 0) {
                focusIndex = currentZone;
                focusEnd = exitCell;
                if(choice2 == 0) {
                    frame = 17;
                } else if(choice2 == 1) {
                    frame = 21;
                } else {
                    frame = 25;
                }
                game.soundManager.play("/chick_thrown.wav", 8);
            } else if(phase <= 3) {
                frame++;
            } else {
                frame++;
                if(frame > 7) {
                    frame = 0;
                }
            }

            if(phase == 3) {
                bumpDirection = 1;
                collided = 1;
                bossPhase = -1;
            }
            if(cellKinds[cellIndex] == 4 && hurtTimer <= 0 && blinkTimer <= 0) {
                kill(2);
                collided = 1;
            }
            if(hudX <= -12) {
                if(hurtTimer > 0 || blinkTimer > 0) {
                    frame = 0;
                } else {
                    frame++;
                    if(frame < 33 || frame >= 35) {
                        frame = 33;
                    }
                }
                if(!falling) {
                    game.soundManager.play("/pig_fall.mid", 10);
                    falling = true;
                }
                if(playerY >= game.screenHeight - baseY2) {
                    kill(1);
                    falling = false;
                }
                bossPhase = -2;
            }
            break;

        case 80:
            // At cueSlot 8 the image for the facing direction is loaded only if none is held yet,
            // and frame 8 starts. Frames then run 9 to 16 and wrap to 6, where they stop, because
            // frames below 8 are never advanced.
            if(cueSlot == 8) {
                if(occurImage == null) {
                    if(direction2 == 0) {
                        occurImage = game.loadImage("/pig_occur.png");
                    } else {
                        occurImage = game.loadImage("/pig_occur_rev.png");
                    }
                }

                frame = 8;
            } else if(frame >= 8) {
                if(++frame >= 17) {
                    frame = 6;
                }
            }

            // cueSlot 18 ends the action and clears both image references.
            if(cueSlot == 18) {
                bumpDirection = 1;
                collided = 1;

                occurImage = null;
                cursorImage = null;
            }
            break;

        case 90:
            if(phase == 0) {
                if(choice2 == 0) {
                    frame = 17;
                } else if(choice2 == 1) {
                    frame = 21;
                } else {
                    frame = 25;
                }
            } else if(phase < 4) {
                frame++;
            } else if(phase == 4) {
                frame = 0;
                // Sets the upward and sideways speed for the exit; action 90 uses the vertical
                // path in the movement part.
                hudX = 15;
                speedX = 15;
            } else if(phase == 11) {
                // calcRank must return 1 to 5 for the scoreOffsets lookup below.
                rank = calcRank();

                // The +50 rounds to the nearest whole point. With bonusScore 200 and rank 5, (200
                // * 125 + 50) / 100 = 250, then 50 is added per remaining bonus2.
                points = (bonusScore * (100 + scoreOffsets[5 - rank]) + 50) / 100 + bonus2 * 50;
                // Advances itemFlagA only when the level played equals unlockedLevels and the item
                // equals itemFlagA.
                if(game.unlockedLevels == game.selectedLevel && game.itemFlagA == game.selectedItem) {
                    game.itemFlagA++;
                }
                // levelStars holds 12 slots per level. A first clear stores the rank and moves
                // selectedItem and savedItem to the next node unless this is the level's last
                // node; later clears only store a higher rank, and only they set newRecord.
                if(game.levelStars[game.selectedLevel * 12 + game.selectedItem] == 0) {
                    game.levelStars[game.selectedLevel * 12 + game.selectedItem] = (byte)rank;
                    if(game.selectedItem < Game.levelNodeCount[game.selectedLevel] - 1) {
                        game.selectedItem++;
                        game.savedItem = (byte)game.selectedItem;
                    }
                } else if(game.levelStars[game.selectedLevel * 12 + game.selectedItem] < rank) {
                    game.levelStars[game.selectedLevel * 12 + game.selectedItem] = (byte)rank;
                    newRecord = true;
                }
                game.scores[0] += points;
                // Integer division: a bonusCount of 47 adds 4 gold.
                game.gold += bonusCount / 10;
                // Saved after every reward change above, so the stored game includes them.
                game.saveGame();
                nextState = 1003;
                chatTimer = -1;
                chatPhase = 0;
            }
            break;

        case 50:
        case 51:
            // Moving backward flips the drawn direction for this frame only.
            if(speedX < 0) {
                drawDir = 1 - drawDir;
            }
            if(phase == 0) {
                if(choice2 == 0) {
                    frame = 17;
                } else if(choice2 == 1) {
                    frame = 21;
                } else {
                    frame = 25;
                }
            } else if(phase < 4) {
                frame++;
            } else if(phase == 4) {
                frame = 0;
                if(actionState == 50) {
                    hudX = 20;
                } else {
                    hudX = -20;
                }
                // Subtracting 4 centres the random sideways speed on zero.
                speedX = game.randomInt(9) - 4;
                game.soundManager.playInternal("/helicopter_l.wav", 15, true, 5);
            } else if(phase == 10) {
                nextState = 1002;
                // Turns speedX back into a screen-space sign for a left-facing player before the
                // state change.
                if(direction2 == 1) {
                    speedX = -speedX;
                }
                offsetY = 0;
            }
            break;

        case 60:
            if(speedX < 0) {
                drawDir = 1 - drawDir;
            }
            // tick -1 ends the action. Each of the four actors gets its cell index recomputed from
            // its x, and vertical speed is cleared.
            if(tick == -1) {
                bumpDirection = 1;
                collided = 1;
                int k2 = 0;
                for(; k2 < 4; k2++) {
                    actors[k2].seg = cellAt(actors[k2].pos);
                }
                hudX = 0;
                game.soundManager.resetState(true);
            }
            break;

        case 70:
            // A fall off the level with aiState -2 becomes deathType 1. aiState -3 and the actor
            // changes lead into the landing logic below.
            if(aiState == -2 && hudX <= -12) {
                if(!falling) {
                    game.soundManager.play("/pig_fall.mid", 10);
                    falling = true;
                }
                if(playerY >= game.screenHeight - baseY2) {
                    deathType = 1;
                    aiState = -3;
                    int j = 0;
                    for(; j < 4; j++) {
                        actors[j].span = 1;
                        actors[j].dist = -3;
                    }
                    falling = false;
                }
            }
            // Frame 0 is held while settled, rising or dying; otherwise deathType 2 loops 35 to
            // 36, 3 loops 37 to 38, and others loop 33 to 34.
            if(aiState == -3 || aiState >= 1 || dying) {
                frame = 0;
            } else {
                frame++;
                if(deathType == 2) {
                    if(frame < 35 || frame >= 37) {
                        frame = 35;
                    }
                } else if(deathType == 3) {
                    if(frame < 37 || frame >= 39) {
                        frame = 37;
                    }
                } else if(frame < 33 || frame >= 35) {
                    frame = 33;
                }
            }
            if(playerY >= surface) {
                // Landing on a kind-1 cell, or any kind of 10 or more, settles the player (aiState
                // -3) and clears dying without damage.
                if(aiState != -3 && (cellKinds[cellIndex] == 1 || cellKinds[cellIndex] >= 10)) {
                    bumpDirection = 1;
                    aiState = -3;
                    dying = false;
                } else if(aiState != 1 && aiState != 0) {
                    if(aiState == -3) {
                        if(blinkTimer > 0 || hurtTimer > 0) {
                            dying = true;
                        } else {
                            hurtTimer = 1;
                            if(!immune) {
                                if(energy > 0) {
                                    bonus2--;
                                } else {
                                    bonus2 -= 2;
                                }
                            }
                            if(deathType != 1) {
                                game.soundManager.play("/pig_damage.wav", 5);
                            }
                        }
                    }
                    // deathType 1 shows no effect, and deathType 4 keeps the previous effect
                    // position.
                    if(deathType != 1) {
                        effectTimer = 1;
                        if(deathType != 4) {
                            effectX = playerX;
                            effectY = playerY;
                        }
                    }
                    // deathType 0 leads to the slide (aiState -1), 1 to the walk to targetX after
                    // readTile, and any other value to aiState -2.
                    if(deathType == 0) {
                        aiState = -1;
                    } else if(deathType == 1) {
                        aiState = 0;
                    } else {
                        aiState = -2;
                    }
                    // The landing cell's kind sets the new speeds: a slope matching the facing
                    // gives the largest (hudX 10 for -2, or fallSpeed 2 with hudX 16 for -1), kind
                    // 1 the next, others the smallest.
                    int j2 = cellKind(cellIcons[cellIndex]);
                    if(aiState == -2) {
                        if((direction2 == 0 && j2 == 0) || (direction2 == 1 && j2 == 2)) {
                            hudX = 10;
                        } else if(j2 == 1) {
                            hudX = 5;
                        } else {
                            hudX = 0;
                        }
                    } else if(aiState == -1) {
                        if((direction2 == 0 && j2 == 0) || (direction2 == 1 && j2 == 2)) {
                            fallSpeed = 2;
                            hudX = 16;
                        } else if(j2 == 1) {
                            fallSpeed = 4;
                            hudX = 12;
                        } else {
                            fallSpeed = 3;
                            hudX = 9;
                        }
                    } else if(aiState == 0) {
                        readTile();
                        respawnState = -1;
                    }
                    // Checked only on this landing path. With bonus2 used up, actors get rising
                    // speeds hudX + 3 to hudX + 6; with hudX 10 that is 13 to 16.
                    if(bonus2 <= 0) {
                        nextState = 1005;
                        tick = 0;
                        if(variant == 1) {
                            choice = 0;
                        } else {
                            choice = -1;
                        }
                        for(int l = 0; l < 4; l++) {
                            actors[l].velocity = hudX + l + 3;
                        }
                        game.soundManager.playInternal("/failure.mid", 30, false, 8);
                    }
                }
            }
            break;
        }
        // Runs every frame whatever the action. Facing right with exitCell 40, cellIndex 40 or
        // more calls jump(1), and 35 to 39 while effectType is 4 sets effectType 5; facing left
        // mirrors this.
        int spriteDirection = 0;
        if(direction2 == 0) {
            if(cellIndex >= exitCell) {
                spriteDirection = 1;
            } else if(cellIndex >= exitCell - 5 && effectType == 4) {
                spriteDirection = 2;
            }
        } else if(cellIndex <= exitCell) {
            spriteDirection = 1;
        } else if(cellIndex <= exitCell + 5 && effectType == 4) {
            spriteDirection = 2;
        }
        if(spriteDirection == 1) {
            jump(1);
        } else if(spriteDirection == 2) {
            effectType = 5;
        }
        // Set to 1 in case 70 and stepped the same call, so it ends calls as 2, 3, 4 and then 0.
        if(effectTimer > 0) {
            effectTimer++;
            if(effectTimer > 4) {
                effectTimer = 0;
            }
        }
    }
}
