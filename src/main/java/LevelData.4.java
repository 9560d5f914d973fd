/*
 * Runs one frame of a stage on each paintFrame call, first advancing the logic of the current
 * state and then drawing that state's scene in the same pass. The integer state selects the phase:
 * loading the opening, play, a short transition between segments, the clear result, game over, or
 * one of several scripted dialogue cutscenes. Many int fields are frame counters that start at a
 * positive value and count up to a limit before resetting, and -1 often means "inactive" or
 * "nothing pending". Most state changes are requested through nextState and applied at the end of
 * the frame, after scores are saved or images are released. Lasting progress, sound, images and
 * screen size live on the shared GameMain object.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps all per-stage state in package fields, so the update and draw helpers called from
 * paintFrame read and write the same values without passing them as arguments.
 */
class LevelData implements GameConstants {
    GameMain game;
    /**
     * Only entry 0 is read here, as the width passed to GameMain.calcCenter when the hit effect is
     * placed in the 1050 cutscene.
     */
    static final int[] PIG_OFFSETS = new int[]{25, 44, 30, 41, 33, 48, 32, 52, 35, 37, 23, 25, 38, 32, 33, 48, 35, 48, 27};
    /**
     * Loops in paintFrame always touch indices 0 to 3, so at least four entries must exist before
     * any state that moves or flags the actors runs.
     */
    CursorTracker[] actors;
    /**
     * Only index 0 is used, as the chasing figure in step 4 of the 1050 cutscene.
     */
    RouteFollower[] obstacles;
    int state;
    /**
     * Frame counter shared by every state and reset to 0 on most transitions; 1002 sets it to -10
     * to place the player ten frames back along its path.
     */
    int tick;
    /**
     * A value of 1 selects the story layout (progress bar, timer, loadStep, item discovery).
     * Values 2 to 5 pick which generator fills new cells during play, and variants of 2 or more
     * keep a best score in scores[variant - 1].
     */
    int variant;
    int bgOffset;
    /**
     * Counts up from 0 during play and stops at 100. Value 0 plays the stage-start tune, 20 plays
     * the "go" sound, and 7 to 17 show the start banner.
     */
    int cueSlot;
    /**
     * Frame counter for state 1002; the transition ends once it passes 5.
     */
    int offsetY;
    /**
     * Number of opening frames; the opening moves to play when tick reaches it.
     */
    int cursorX;
    /**
     * Zero while idle. Any positive value starts the clear countdown, and once it passes 10 the
     * rank, points and save are worked out.
     */
    int hiddenTimer;
    /**
     * Set to -1 before entering 1003 so that the first result frame, which increments first,
     * passes 0 to drawClearResult.
     */
    int chatTimer;
    int chatPhase;
    /**
     * Sub-step of the cutscene states. Each step either animates for a set number of ticks or
     * waits until chatIndex reaches a target.
     */
    int chatStep;
    /**
     * Index into chatSteps and chatTexts. It is advanced outside paintFrame, and the cutscenes
     * only read it to decide when a dialogue step is over.
     */
    int chatIndex;
    /**
     * Threshold compared with soundManager.remainingTime. After the pig sound plays, it is
     * re-armed with a negated value from GameMain.randomRange(10, 30).
     */
    int bonus;
    int baseX;
    int baseY2;
    /**
     * speedX is the horizontal step and hudX the upward step applied to the player each frame in
     * 1002; in 1050, hudX is the vertical speed of the knock-back arc.
     */
    int speedX;
    int hudX;
    /**
     * Either 0 or 1. It sets the sign of the swing, the entry cell after a transition, and whether
     * speedX is negated.
     */
    int direction2;
    /**
     * -1 while idle; otherwise it counts up and returns to -1 on reaching 19.
     */
    int blinkFrame;
    /**
     * -1 while idle; otherwise an angle in degrees that moves away from 270 in the direction set
     * by direction2.
     */
    int swingAngle;
    /**
     * Per-frame change of swingAngle; jumpLength is added to it every frame as an acceleration.
     */
    int jumpAxis;
    int jumpLength;
    int actionState;
    int frame;
    int playerX;
    int playerY;
    int cellIndex;
    int phase;
    int bounceDir;
    int bonusLevel;
    int energy;
    int blinkTimer;
    /**
     * Limit in frames for the bonusLevel and energy timers; half of it limits blinkTimer.
     */
    int ammo;
    int effectX;
    int effectY;
    int effectTimer;
    int drawDir;
    int bossPhase;
    int aiState;
    int deathType;
    int hurtTimer;
    int nextState;
    /**
     * -1 when nothing is pending; a value of 0 or more is copied into actionState on the next play
     * frame.
     */
    int bumpDirection;
    /**
     * -1 when nothing is pending; a value of 0 or more is passed to handleCollision once and then
     * cleared.
     */
    int collided;
    int lastIndex;
    int enemyY;
    int count;
    int bonus2;
    int bonusScore;
    int baseScore;
    int bonusNumber;
    /**
     * Zero while idle. From any other value it counts up, jumping from 0 to 1 so that a run
     * started below zero is not cut short. It awards the combo score on 1 and stops at 10.
     */
    int bonusCount;
    int bestCombo;
    int baseY;
    int cloudY;
    int hitCount;
    int progressWidth;
    int points;
    int angle2;
    int difficulty;
    int rank;
    /**
     * Negative during normal play. A value of 0 or more freezes all play updates and draws the
     * menu over the scene.
     */
    int dropIndex;
    /**
     * On game over outside variant 1, -1 shows the result screen instead of the retry menu.
     */
    int choice;
    boolean hasGuide = false;
    boolean newRecord;
    static final int rowHeight = 24;
    /**
     * Percent adjustment chosen as scoreOffsets[5 - rank], so rank 5 gets +25 percent and rank 1
     * gets -20 percent.
     */
    static final int[] scoreOffsets = new int[]{25, 10, 0, -10, -20};
    Image effectImage;
    Image[] blockImages = new Image[9];
    Image pigWalkImage;
    Image backgroundImage;
    Image cloudImage2;
    Image dieImage;
    Image chickWalkImage;
    Image cloudImage;
    Image fireFlyImage;
    Image arrowImage2;
    Image fadeImage;
    Image platformImage;
    Image hintImage;
    Image pigHeadImage;
    Image chickHeadImage;
    Image chatMarkImage;
    /**
     * Parallel to chatTexts. Code 30 shows plain text on black, 10 to 19 show image intro_(code -
     * 10), and 20 shows the outro image.
     */
    int[] chatSteps = null;
    String[] chatTexts = null;
    Image dialogImage;
    /**
     * Code of the intro image now held in dialogImage, so the image is reloaded only when the code
     * changes.
     */
    int introId;
    /**
     * Set when a first clear goes past selectedLevel 8 and the selection wraps to 4.
     */
    boolean bonusFlag;
    /**
     * While true, blinkTimer is restarted to 1 on every play frame; state 1003 clears it.
     */
    boolean dirty;
    /**
     * Chooses the game-over panel: 0 draws the retry menu and 1 draws the panel top with buttons.
     */
    int menuChoice;
    int pendingValue;

    /**
     * 맵 타일 - 오프닝 연출, 성공/실패, 캐릭터, 몬스터, 이팩트, Hud를 그려준다.
     */
    void paintFrame(Graphics g) {
        // Each case advances the logic and then draws. Case 1050 always returns from inside the
        // switch, so the nextState handling at the end never runs for it.
        switch (state) {
            case 1000: // 오프닝
                // Loading is spread over the opening frames by passing the current tick to the
                // variant's loader.
                if (variant == 1) {
                    loadStep(tick);
                } else {
                    startPhase(this.tick);
                }
                // Incremented before the progress bar is drawn, so with cursorX 20 the last
                // opening frame draws progress 20 and then switches to play.
                ++this.tick;
                drawProgress(g, this.tick);
                if (this.tick >= this.cursorX) {
                    state = 1001;
                    this.tick = 0;
                }
                break;
            case 1001: // 플레이 중
                // cueSlot passes 0 and 20 only once per stage because it stops counting at 100, so
                // each cue plays once.
                if (cueSlot == 0) {
                    game.soundManager.playInternal("/stage_start.mid", 20, false, 10);
                } else if (cueSlot == 20) {
                    game.soundManager.playInternal("/go.wav", 7, false, 10);
                }
                // All play updates sit behind this check, so opening the menu freezes the world
                // while the scene below is still drawn.
                if (dropIndex < 0) {
                    // Actors move after the AI decides, and the window scrolls after the actors
                    // have moved, so the scrolled view matches this frame's positions.
                    updateAi();
                    moveActors();
                    scrollWindow();
                    updateTraps();
                    updateMonsters();
                    updateBubbles();
                    updateOffset();
                    if (this.game.soundManager.remainingTime < bonus) {
                        this.game.soundManager.playInternal("/pig.wav", 7, false, 3);
                        bonus = -GameMain.randomRange(10, 30);
                    }
                    if (blinkFrame >= 0) {
                        ++blinkFrame;
                        if (blinkFrame >= 19) {
                            blinkFrame = -1;
                        }
                    }
                    // The swing adds jumpAxis each frame and then adds jumpLength to jumpAxis. The
                    // first time the angle crosses 270, the step is reset to 15 with an
                    // acceleration of -2; the jumpLength check makes this happen only once per
                    // swing.
                    if (swingAngle >= 0) {
                        if (direction2 == 0) {
                            swingAngle += jumpAxis;
                        } else {
                            swingAngle -= jumpAxis;
                        }
                        if ((direction2 == 0 && swingAngle >= 270 || direction2 == 1 && swingAngle <= 270) && jumpLength != -2) {
                            jumpAxis = 15;
                            jumpLength = -2;
                        }
                        jumpAxis += jumpLength;
                        // The swing ends 60 degrees past 270 on its side: at 330 for direction 0
                        // and at 210 for direction 1.
                        if (direction2 == 0 && swingAngle >= 330 || direction2 == 1 && swingAngle <= 210) {
                            // Only when more than 3 frames have passed in the phase does the end
                            // of the swing queue collision 1 and send all four actors searching.
                            if (phase > 3) {
                                collided = 1;
                                for (int idx = 0; idx < 4; ++idx) {
                                    actors[idx].searching = true;
                                }
                            }
                            swingAngle = -1;
                        }
                    }
                    // A one-frame request: the queued direction becomes the action state, and -1
                    // marks the request as used.
                    if (bumpDirection >= 0) {
                        actionState = bumpDirection;
                        bumpDirection = -1;
                    }
                    // Handled after the swing code, so a collision queued by a swing ending this
                    // frame is handled in the same frame.
                    if (collided >= 0) {
                        handleCollision(collided);
                        collided = -1;
                    }
                    if (hurtTimer > 0) {
                        ++hurtTimer;
                        if (hurtTimer > 30) {
                            hurtTimer = 0;
                        }
                    }
                    // bonusLevel runs until it passes ammo and then releases its three images;
                    // energy uses the same limit but holds no images.
                    if (bonusLevel > 0) {
                        ++bonusLevel;
                        if (bonusLevel > ammo) {
                            bonusLevel = 0;
                            cloudImage = null;
                            fireFlyImage = null;
                            arrowImage2 = null;
                        }
                    }
                    if (energy > 0) {
                        ++energy;
                        if (energy > ammo) {
                            energy = 0;
                        }
                    }
                    // Pinning blinkTimer at 1 while dirty makes the blink last until ammo / 2
                    // frames after dirty clears.
                    if (dirty) {
                        blinkTimer = 1;
                    }
                    if (blinkTimer > 0) {
                        ++blinkTimer;
                        if (blinkTimer > ammo / 2) {
                            blinkTimer = 0;
                        }
                    }
                    // Results are worked out once, 11 frames after the clear started, because
                    // nextState 1003 takes the game out of play at the end of that frame.
                    if (hiddenTimer > 0) {
                        ++hiddenTimer;
                        if (hiddenTimer > 10) {
                            rank = calcRank();
                            // Example: baseScore 200 and rank 4 give offset 10, so (200 * 110 +
                            // 50) / 100 = 220, plus 50 for each bonus2. The +50 rounds to the
                            // nearest point.
                            points = (baseScore * (100 + scoreOffsets[5 - rank]) + 50) / 100 + bonus2 * 50;
                            // The next level unlocks only when the level just cleared is the
                            // highest one unlocked.
                            if (this.game.unlockedLevels == this.game.selectedLevel) {
                                ++this.game.unlockedLevels;
                                this.game.itemFlagA = 0;
                            }
                            // Each level has 12 item slots in levelStars. A first clear (0 stars)
                            // stores the rank and moves the selection on, wrapping from past level
                            // 8 to level 4; a repeat clear only raises the stars and flags a new
                            // record.
                            if (this.game.levelStars[this.game.selectedLevel * 12 + this.game.selectedItem] == 0) {
                                this.game.levelStars[this.game.selectedLevel * 12 + this.game.selectedItem] = (byte) rank;
                                if (this.game.selectedLevel < 8) {
                                    ++this.game.selectedLevel;
                                } else {
                                    this.game.selectedLevel = 4;
                                    bonusFlag = true;
                                }
                                this.game.selectedItem = 0;
                                this.game.savedLevel = (byte) this.game.selectedLevel;
                                this.game.savedItem = (byte) this.game.selectedItem;
                            } else if (this.game.levelStars[this.game.selectedLevel * 12 + this.game.selectedItem] < rank) {
                                this.game.levelStars[this.game.selectedLevel * 12 + this.game.selectedItem] = (byte) rank;
                                newRecord = true;
                            }
                            // Points build up in scores[0], and gold gains bonusScore / 10 with
                            // integer division, so 95 adds 9.
                            this.game.scores[0] += points;
                            this.game.gold += bonusScore / 10;
                            // Saving here, before the state changes, makes sure the unlock, stars
                            // and totals persist even if the result screen is left early.
                            this.game.saveGame();
                            nextState = 1003;
                            chatTimer = -1;
                            chatPhase = 0;
                        }
                    }
                    if (cueSlot < 100) {
                        ++cueSlot;
                    }
                    // A negative bossPhase counts up to 0 and then stays there.
                    if (bossPhase < 0) {
                        ++bossPhase;
                    }
                    if (bonusCount != 0) {
                        ++bonusCount;
                        if (bonusCount == 0) {
                            bonusCount = 1;
                        }
                        // Each time the counter lands on 1, the score grows by 10 plus 5 per combo
                        // already made; with bonusNumber 2 that adds 20, and the combo then
                        // becomes 3.
                        if (bonusCount == 1) {
                            baseScore += 10 + bonusNumber * 5;
                            ++bonusNumber;
                            if (bestCombo < bonusNumber) {
                                bestCombo = bonusNumber;
                            }
                        }
                        if (bonusCount >= 10) {
                            bonusCount = 0;
                        }
                    }
                    ++phase;
                    ++tick;
                    // Outside variant 1, difficulty rises every 300 ticks and stops at 5, so
                    // starting from 0 it reaches 5 after 1500 ticks.
                    if (variant != 1 && tick % 300 == 0 && difficulty < 5) {
                        ++difficulty;
                    }
                }
                // Drawn back to front. The effects pass with true goes under the player and
                // chicks, and the pass with false goes over them.
                game.paintBackground(g, bgOffset); // 배경그린다!
                drawCells(g);
                drawBackground(g, cueSlot);
                if (hasGuide) {
                    drawEffect(g);
                }
                drawEffects(g, true);
                drawCells2(g);
                drawCreature(g, baseX + playerX, baseY2 + playerY, frame, drawDir);
                drawChicks(g);
                drawEffects(g, false);
                drawItems(g);
                drawEffectTimer(g);
                drawBonusCoin(g);
                if (variant == 1) {
                    drawProgressBar(g);
                    drawHealthBar(g);
                    drawTimer(g);
                } else {
                    drawTopBar(g);
                    drawHealthBar(g);
                    drawCoins(g);
                }
                // The start banner is loaded on first use, shown on cueSlot 7 to 17, and released
                // together with effectImage on the last of those frames.
                if (cueSlot > 6 && cueSlot < 18) {
                    if (fadeImage == null) {
                        fadeImage = game.loadImage("/font_start.png");
                    }
                    game.drawImage(g, fadeImage, game.screenWidth >> 1, game.screenHeight >> 2, 3);
                    if (cueSlot == 17) {
                        fadeImage = null;
                        effectImage = null;
                    }
                }
                // The success banner is shown while the clear countdown runs or while actionState
                // is 90, and released once hiddenTimer passes 11.
                if (hiddenTimer > 0 || actionState == 90) {
                    if (platformImage == null) {
                        platformImage = game.loadImage("/font_success.png");
                    }
                    game.drawImage(g, platformImage, game.screenWidth >> 1, game.screenHeight >> 2, 3);
                    if (hiddenTimer > 11) {
                        platformImage = null;
                    }
                }
                // The break skips cell generation and item discovery while the menu is open.
                if (dropIndex >= 0) {
                    drawMenu(g);
                    break;
                }

                if (variant != 1) {
                    // Endless modes extend the level ahead: once enemyY reaches lastIndex - count
                    // - 1, the variant's generator fills from that cell and advanceSpawn moves the
                    // spawn point on.
                    int cutoff = lastIndex - count - 1;
                    if (enemyY >= cutoff) {
                        if (variant == 2) {
                            generateGaps(cutoff);
                        } else if (variant == 3) {
                            generateSpikes(cutoff);
                        } else if (variant == 4) {
                            generatePlatforms(cutoff);
                        } else if (variant == 5) {
                            generateItems(cutoff);
                        }
                        advanceSpawn(cutoff);
                    }
                    break;
                }
                int slot = findItemSlot();
                // In variant 1, an item slot seen for the first time is marked in inventoryFlags
                // so its hints load and the looping tune starts only once.
                if (slot >= 0 && this.game.inventoryFlags[slot] == 0) {
                    this.game.inventoryFlags[slot] = 1;
                    loadHints(slot);
                    this.game.soundManager.playInternal("/title.mid", 100, true, 5);
                }
                break;
            // Moves the player in a straight line for a few frames, with no collision checks,
            // while the next segment is set up.
            case 1002:
                playerX += speedX;
                playerY -= hudX;
                frame = 0;
                moveActors();
                updateOffset();
                // resetPhase receives the frame count before it is incremented, so its first call
                // sees the starting offsetY.
                resetPhase(offsetY);
                ++phase;
                ++offsetY;
                game.paintBackground(g, bgOffset); // 배경그린다
                drawCreature(g, baseX + playerX, baseY2 + playerY, frame, drawDir);
                drawChicks(g);
                drawProgressBar(g);
                drawHealthBar(g);
                drawTimer(g);
                // Re-enters play at cell 3 when direction2 is 0, or five cells from the end when
                // it is 1.
                if (offsetY > 5) {
                    if (direction2 == 0) {
                        cellIndex = 3;
                    } else {
                        cellIndex = lastIndex - 5;
                    }
                    // With tick at -10, playerX is placed 10 * speedX before the cell and playerY
                    // 10 * hudX below the cell's height, so the player walks ten frames into
                    // position.
                    tick = -10;
                    int oldX = baseX + playerX;
                    int oldY = baseY2 + playerY;
                    playerX = positionFor(cellIndex) + speedX * tick;
                    playerY = calcPlayerY(cellIndex, playerX - positionFor(cellIndex), 0) - hudX * tick;
                    // baseX and baseY2 take up the difference, so baseX + playerX stays where it
                    // was. For example, an old screen x of 100 and a new playerX of 40 give baseX
                    // 60, and the player does not jump on screen.
                    baseX = oldX - playerX;
                    baseY2 = oldY - playerY;
                    // The finished segment's width is added to hitCount before the new width is
                    // worked out, e.g. cloudY 3 and baseY 7 give 3 * 175 / 7 = 75.
                    hitCount += progressWidth;
                    progressWidth = cloudY * 175 / baseY;
                    if (direction2 == 1) {
                        speedX = -speedX;
                    }
                    // Sets state directly instead of through nextState, so play resumes on the
                    // next frame with actionState 60.
                    state = 1001;
                    actionState = 60;
                    applyDamage(0);
                }
                break;
            case 1003: // 스테이지 클리어 결과
                // chatTimer drives the result animation. Any blink still pending from dirty is
                // cancelled here so it does not carry into the next stage.
                ++chatTimer;
                game.paintBackground(g, bgOffset);
                drawCells(g);
                if (variant == 1) {
                    drawProgressBar(g);
                    drawHealthBar(g);
                    drawTimer(g);
                } else {
                    drawTopBar(g);
                    drawHealthBar(g);
                    drawCoins(g);
                }
                drawClearResult(g, chatPhase, chatTimer);
                if (dirty) {
                    blinkTimer = 0;
                    dirty = false;
                }
                break;
            case 1005: // 게임 오버
                // While aiState is negative the player falls toward a point 100 pixels below the
                // screen, looping a two-frame animation picked by deathType: 35 and 36 for type 2,
                // 37 and 38 for type 3, otherwise 33 and 34.
                if (aiState < 0) {
                    land(game.screenHeight - baseY2 + 100);
                    ++bounceDir;
                    ++frame;
                    if (deathType == 2) {
                        if (frame < 35 || frame >= 37) {
                            frame = 35;
                        }
                    } else if (deathType == 3) {
                        if (frame < 37 || frame >= 39) {
                            frame = 37;
                        }
                    } else if (frame < 33 || frame >= 35) {
                        frame = 33;
                    }
                }
                // The world keeps moving during game over, but the player receives no input
                // updates.
                moveActors();
                updateTraps();
                updateMonsters();
                updateBubbles();
                ++phase;
                ++tick;
                game.paintBackground(g, bgOffset);
                // Flashes the screen white on odd tick values below 10, giving five flashes when
                // tick starts from 0.
                if (tick < 10 && (tick & 1) == 1) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                }
                drawCells(g);
                drawEffects(g, true);
                drawCells2(g);
                drawCreature(g, baseX + playerX, baseY2 + playerY, frame, drawDir);
                drawChicks(g);
                drawEffects(g, false);
                drawItems(g);
                if (variant == 1) {
                    drawProgressBar(g);
                    drawHealthBar(g);
                    drawTimer(g);
                }
                // The game-over panel appears only after the player has dropped 31 pixels past the
                // bottom reference; its images are loaded on first use into shared GameMain
                // fields.
                if (playerY >= game.screenHeight - baseY2 + 31) {
                    if (game.okCancelImage == null) {
                        game.okCancelImage = game.loadImage("/okcancle.png");
                    }
                    if (game.menuPlateImage == null) {
                        game.menuPlateImage = game.loadImage("/menu_plate.png");
                    }
                    if (variant == 1) {
                        if (hintImage == null) {
                            hintImage = game.loadImage("font_over.png");
                        }
                        // Centres a block 160 pixels tall, e.g. screenHeight 320 gives (320 - 160)
                        // >> 1 = 80, and the retry menu starts 54 pixels lower.
                        int menuY = game.screenHeight - 160 >> 1;
                        game.drawImage(g, hintImage, game.screenWidth >> 1, menuY, 17);
                        switch (menuChoice) {
                            case 0:
                                drawRetryMenu(g, menuY + 54);
                                break;
                            case 1:
                                game.drawPanelTop(g, 177, 42);
                                drawMenuButtons(g, 200, pendingValue);
                        }
                    } else if (choice == -1) {
                        drawResult(g);
                    } else {
                        int menuY = game.screenHeight - 106 >> 1;
                        switch (menuChoice) {
                            case 0:
                                drawRetryMenu(g, menuY);
                                break;
                            case 1:
                                game.drawPanelTop(g, 177, 42);
                                drawMenuButtons(g, 200, pendingValue);
                        }
                    }
                }
                break;

            case 1020: // 인트로
                switch (chatStep) {
                    // The player walks right while the actors walk left, closing by 14 pixels a
                    // frame. The walk cycle has 8 frames and the actors' cycle has 4; talking
                    // starts when tick is 7.
                    case 0:
                        if (++frame >= 8) {
                            frame = 0;
                        }
                        playerX += 7; // 7px씩 걸어가기
                        for (int idx = 0; idx < 4; ++idx) {
                            actors[idx].pos -= 7;
                            if (++actors[idx].cycle >= 4) {
                                actors[idx].cycle = 0;
                            }
                        }
                        if (tick == 7) {
                            chatStep = 1;
                            tick = 0;
                            frame = 0;
                        }
                        break;
                    case 1: // 대화하기
                        // Waits until chatIndex has gone past every dialogue line.
                        if (chatIndex >= chatSteps.length) {
                            chatStep = 2;
                        }
                        break;
                    case 2: // 함께 이동
                        ++frame;
                        if (frame >= 8) {
                            frame = 0;
                        }
                        // Actors move only after the player is more than 16 pixels past actors[0],
                        // so the player leads and the group follows.
                        boolean isRightSide = false;
                        if (playerX > actors[0].pos + 16) {
                            isRightSide = true;
                        }
                        playerX += 7;
                        for (int idx = 0; idx < 4; ++idx) {
                            if (isRightSide) {
                                actors[idx].pos += 7;
                            }
                            if (++actors[idx].cycle >= 4) {
                                actors[idx].cycle = 0;
                            }
                        }
                        break;
                    case 3:
                        // Full-screen text step. Once chatIndex reaches 19, the walking assets are
                        // loaded and the intro returns to walking at step 0.
                        if (chatIndex >= 19) {
                            dialogImage = null;
                            this.game.menuPlateImage = null;

                            this.game.backWordImage = this.game.loadImage("/back_word_l.png");
                            this.game.loadBackgrounds(0, false);
                            blockImages[7] = game.loadImage("/block_" + game.selectedLevel + "_7.png");

                            pigWalkImage = game.loadImage("/pig_walk.png");
                            chickWalkImage = game.loadImage("/chick_walk.png");
                            chatMarkImage = game.loadImage("/chat_mark.png");
                            pigHeadImage = game.loadImage("/pig_head.png");
                            chickHeadImage = game.loadImage("/chick_head.png");

                            chatStep = 0;
                            tick = 0;
                        }
                        break;
                    default:
                        break;
                }
                ++tick;
                System.out.println("nChatMode" + this.chatStep);
                // 대화창
                if (chatStep == 3) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                    System.out.println("strChat[nChatNo]" + this.chatTexts[this.chatIndex]);

                    // Splits the text at each '|' and draws one line per part, 18 pixels apart,
                    // starting at (screenHeight - 90) >> 1, so "A|B" draws "A" and then "B" below
                    // it.
                    if (this.chatSteps[this.chatIndex] == 30) {
                        g.setColor(255, 255, 255);
                        Object placeholder = null;
                        int pos = 0;
                        int spare = 0;
                        int lineY = game.screenHeight - 90 >> 1;
                        // '|' 기준으로 줄을 나눠 그린다.
                        while (true) {
                            int indexOf = chatTexts[chatIndex].indexOf(124, pos);
                            String line;
                            if (indexOf >= 0) {
                                line = this.chatTexts[this.chatIndex].substring(pos, indexOf);
                            } else {
                                line = this.chatTexts[this.chatIndex].substring(pos);
                            }

                            MatrixFont.getInstance().drawString(g, line, game.screenWidth >> 1, lineY, 33);
                            lineY += 18;
                            if (indexOf < 0) {
                                break;
                            }
                            pos = indexOf + 1;
                        }
                        // 버튼 아이콘
                        game.drawRegion(g, game.keyIcon, game.screenWidth / 2 - 16, game.screenHeight - 33, 74, 0, 37, 26);
                        game.drawRegion(g, game.keyIcon, game.screenWidth - 35, game.screenHeight - 33, 111, 0, 37, 26);
                    } else if (this.chatSteps[this.chatIndex] >= 10 && this.chatSteps[this.chatIndex] < 20) {
                        if (this.dialogImage == null || this.introId != this.chatSteps[this.chatIndex]) {
                            this.dialogImage = null;
                            this.dialogImage = game.loadImage("intro_" + (this.chatSteps[this.chatIndex] - 10) + ".png");
                            this.introId = this.chatSteps[this.chatIndex];
                        }
                        this.drawMessage(g);

                    }
                } else {
                    game.paintBackground(g, bgOffset);
                    g.setColor(0);
                    this.drawScene(g);
                }

                // After 35 ticks of walking together, releases the font, cutscene images and
                // dialogue arrays, resets the sound, saves, and resets the level.
                if (chatStep == 2 && tick >= 35) {

                    // 폰트 밑 다시 대화 이미지 밑 다 초기화
                    HangulFont.release();
                    this.dialogImage = null;
                    for (int idx = 0; idx < game.backgroundTiles.length; ++idx) {
                        game.backgroundTiles[idx] = null;
                    }
                    for (int idx = 0; idx < game.backgroundSprites.length; ++idx) {
                        game.backgroundSprites[idx] = null;
                    }
                    blockImages[7] = null;
                    pigWalkImage = null;
                    chickWalkImage = null;
                    chatMarkImage = null;
                    pigHeadImage = null;
                    chickHeadImage = null;
                    game.menuPlateImage = null;
                    game.backWordImage = null;
                    game.keyIcon = null;
                    chatSteps = null;
                    chatTexts = null;
                    game.soundManager.resetState(true);
                    game.saveGame();
                    reset(false);
                }
                break;
            case 1030:
                // The player and actors walk right until tick 17, face left while talking (drawDir
                // 1), then face right and walk off.
                switch (chatStep) {
                    case 0:
                        if (++frame >= 8) {
                            frame = 0;
                        }
                        playerX += 7;
                        for (int idx = 0; idx < 4; ++idx) {
                            actors[idx].pos += 7;
                            if (++actors[idx].cycle >= 4) {
                                actors[idx].cycle = 0;
                            }
                        }
                        if (tick == 17) {
                            chatStep = 1;
                            chatIndex = 0;
                            tick = 0;
                            frame = 0;
                        }
                        break;
                    case 1:
                        drawDir = 1;
                        if (chatIndex >= chatSteps.length) {
                            chatStep = 2;
                        }
                        break;
                    case 2:
                        drawDir = 0;
                        if (++frame >= 8) {
                            frame = 0;
                        }
                        playerX += 7;
                        for (int idx = 0; idx < 4; ++idx) {
                            actors[idx].pos += 7;
                            if (++actors[idx].cycle >= 4) {
                                actors[idx].cycle = 0;
                            }
                        }
                }
                ++tick;
                game.paintBackground(g, bgOffset);
                drawScene(g);
                // Cleanup runs once 25 ticks have passed after the dialogue ends, and then resets
                // the level.
                if (chatStep >= 2 && tick >= 25) {
                    HangulFont.release();
                    for (int idx = 0; idx < game.backgroundTiles.length; ++idx) {
                        game.backgroundTiles[idx] = null;
                    }
                    for (int idx = 0; idx < game.backgroundSprites.length; ++idx) {
                        game.backgroundSprites[idx] = null;
                    }
                    blockImages[7] = null;
                    pigWalkImage = null;
                    chickWalkImage = null;
                    chatMarkImage = null;
                    pigHeadImage = null;
                    chickHeadImage = null;
                    game.menuPlateImage = null;
                    game.backWordImage = null;
                    game.keyIcon = null;
                    chatSteps = null;
                    chatTexts = null;
                    game.soundManager.resetState(true);
                    game.saveGame();
                    reset(false);
                }
                break;
            // Draws the play scene frozen, with no update calls, and shows speech bubbles until
            // every line is used; then it queues a return to play and releases the dialogue
            // resources.
            case 1040:
                ++tick;
                game.paintBackground(g, bgOffset);
                drawCells(g);
                drawEffects(g, true);
                drawCells2(g);
                drawCreature(g, baseX + playerX, baseY2 + playerY, frame, drawDir);
                drawChicks(g);
                drawEffects(g, false);
                drawItems(g);
                drawEffectTimer(g);
                drawBonusCoin(g);
                drawProgressBar(g);
                drawHealthBar(g);
                drawTimer(g);
                g.setColor(0);
                if (chatIndex < chatSteps.length) {
                    drawSpeechBubble(g, 1, 0);
                    break;
                }
                nextState = 1001;
                HangulFont.release();
                pigHeadImage = null;
                chickHeadImage = null;
                game.menuPlateImage = null;
                game.backWordImage = null;
                game.keyIcon = null;
                game.soundManager.resetState(true);
                break;
            case 1050:
                switch (chatStep) {
                    case 0:
                        ++frame;
                        if (frame >= 8) {
                            frame = 0;
                        }
                        playerX += 7;
                        for (int idx = 0; idx < 4; ++idx) {
                            actors[idx].pos += 7;
                            if (++actors[idx].cycle >= 4) {
                                actors[idx].cycle = 0;
                            }
                        }
                        if (tick == 17) {
                            chatStep = 1;
                            chatIndex = 0;
                            tick = 0;
                            frame = 0;
                        }
                        break;
                    case 1: // 1 대화창
                        drawDir = 1;
                        // The outro splits its dialogue by chatIndex: step 1 ends at 7, step 3 at
                        // 8, step 5 at 9, and step 7 at the end of chatSteps.
                        if (chatIndex >= 7) {
                            chatStep = 2;
                        }
                        break;
                    case 2:
                        drawDir = 0;
                        playerX += 7;
                        if (++frame >= 8) {
                            frame = 0;
                        }

                        // The player walks alone until tick 21.
                        if (tick == 21) {
                            chatStep = 3;
                        }
                        break;
                    case 3:
                        if (chatIndex >= 8) {
                            chatStep = 4;
                            if (obstacles == null) {
                                obstacles = new RouteFollower[1];
                            }
                            // position takes playerX + 40 and posX takes playerY, and the effect
                            // timer is cleared before the chase starts.
                            obstacles[0].position = playerX + 40;
                            obstacles[0].posX = playerY;
                            effectTimer = 0;
                        }
                        break;
                    case 4:
                        drawDir = 1;
                        // The chase: the player walks left 6 pixels a frame while the obstacle
                        // comes 8, closing 2 pixels a frame. Within 20 pixels the player is
                        // knocked up with hudX 8, and the hit effect is placed between the two.
                        if (actionState == 0) {
                            playerX -= 6;
                            if (++frame >= 8) {
                                frame = 0;
                            }

                            obstacles[0].position -= 8;
                            if (++obstacles[0].stage >= 4) {
                                obstacles[0].stage = 0;
                            }

                            if (obstacles[0].position <= playerX + 20) {
                                actionState = 1;
                                hudX = 8;
                                effectTimer = 1;

                                effectX = GameMain.calcCenter(playerX - 10, 20, obstacles[0].position, PIG_OFFSETS[0]);
                                effectY = playerY - 10;
                            }
                        } else {
                            // The arc uses hudX 8, 6, ... down to -8 over nine frames, which adds
                            // up to 0, so the player lands back at the starting height when hudX
                            // becomes -10.
                            playerX -= 8;
                            playerY -= hudX;
                            hudX -= 2;
                            // Keeps the player on the two-frame hurt animation, 33 and 34.
                            if (++frame < 33 || frame >= 35) {
                                frame = 33;
                            }

                            obstacles[0].position -= 6;
                            if (++obstacles[0].stage >= 4) {
                                obstacles[0].stage = 0;
                            }

                            // The hit effect shows for three frames, 1 to 3, and then goes back to
                            // 0.
                            if (effectTimer > 0) {
                                ++effectTimer;
                                if (effectTimer >= 4) {
                                    effectTimer = 0;
                                }
                            }

                            if (hudX < -8) {
                                actionState = 0;
                            }
                        }
                        // The chase and knock-backs repeat until tick 50.
                        if (tick == 50) {
                            chatStep = 5;
                        }
                        break;
                    case 5: // 대화창 2
                        if (chatIndex >= 9) {
                            chatStep = 6;
                        }
                        break;
                    case 6:
                        // Only the actors walk left here, until tick 25.
                        for (int idx = 0; idx < 4; ++idx) {
                            actors[idx].pos -= 7;
                            if (++actors[idx].cycle >= 4) {
                                actors[idx].cycle = 0;
                            }
                        }
                        if (tick == 25) {
                            chatStep = 7;
                        }
                        break;
                    case 7: // 대화창 3
                        if (chatIndex >= chatSteps.length) {
                            chatStep = 8;
                        }
                }
                ++tick;
                // Steps up to 6 draw the scene, and step 7 draws text or the outro image on black.
                // Both return early, so the nextState handling below is skipped.
                if (chatStep <= 6) {
                    game.paintBackground(g, bgOffset);
                    drawScene(g);
                    return;
                }
                if (chatStep <= 7) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                    if (chatSteps[chatIndex] == 30) {
                        g.setColor(255, 255, 255);
                        Object placeholder = null;
                        int pos = 0;
                        int spare = 0;
                        int lineY = game.screenHeight - 90 >> 1;
                        while (true) {
                            int indexOf = chatTexts[chatIndex].indexOf(124, pos);
                            String line;
                            if (indexOf >= 0) {
                                line = chatTexts[chatIndex].substring(pos, indexOf);
                            } else {
                                line = chatTexts[chatIndex].substring(pos);
                            }
                            MatrixFont.getInstance().drawString(g, line, game.screenWidth >> 1, lineY, 33);
                            lineY += 18;
                            if (indexOf < 0) {
                                break;
                            }
                            pos = indexOf + 1;
                        }
                        game.drawRegion(g, game.keyIcon, game.screenWidth / 2 - 10, game.screenHeight - 33, 74, 0, 37, 26);
                        return;
                    }
                    // Code 20 loads outro.png on first use and keeps it for the rest of the outro.
                    if (chatSteps[chatIndex] == 20) {
                        if (dialogImage == null) {
                            dialogImage = game.loadImage("outro.png");
                        }
                        drawMessageAlt(g);
                    }
                    return;
                }
                if (chatStep < 8) {
                    return;
                }
                // Final cleanup: releases the dialogue resources, sets extraFlags[9], saves, and
                // sets pendingResult 5 so GameMain takes over.
                HangulFont.release();
                game.menuPlateImage = null;
                game.backWordImage = null;
                game.keyIcon = null;
                chatSteps = null;
                chatTexts = null;
                game.soundManager.resetState(true);
                game.extraFlags[9] = 1;
                game.saveGame();
                game.pendingResult = 5;
                return;
        }
        // Pending transitions are applied after the frame is drawn, so the frame that requested
        // one still draws in the old state.
        if (nextState >= 0) {
                // Entering 1050 stops the clear countdown, clears the stage state, and prepares
                // the outro before the first outro frame.
                if (nextState == 1050) {
                    hiddenTimer = 0;
                    clearState();
                    prepareOutro();
                    if (cloudImage2 == null) {
                        cloudImage2 = game.loadImage("/pig_damage_rev.png");
                    }
                } else if (nextState == 1005 && variant >= 2) {
                    // Variants 2 to 5 keep their best score in scores[1] to scores[4], e.g.
                    // variant 3 uses scores[2]; beating it sets newRecord.
                    if (baseScore > game.scores[variant - 1]) {
                        game.scores[variant - 1] = baseScore;
                        newRecord = true;
                    }
                    if (bestCombo > game.scoreBonuses[variant - 1]) {
                        game.scoreBonuses[variant - 1] = bestCombo;
                    }
                    game.saveGame();
                } else if (nextState == 1003) {
                    // Leaving play for the result screen releases images that only play uses.
                    backgroundImage = null;
                    cloudImage2 = null;
                    dieImage = null;
                }
                state = nextState;
                // -1 marks that no transition is pending.
                nextState = -1;

        }
    }
}
