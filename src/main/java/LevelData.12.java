/*
 * Holds the state of one stage in play and turns it into screens and key handling.
 * drawClearScreen, drawResult and drawRetryMenu paint the stage-clear, result and retry screens
 * from the score, time and rank fields. keyPressed sends each key first to whichever pause overlay
 * pauseMode selects, and otherwise routes it by state to play, the clear results, the result and
 * retry screen, or a dialog. Images load lazily on first draw and are set back to null when a
 * screen is left, so each draw method works whether or not its images already exist. Key handlers
 * never draw; they change pauseMode, state, nextState, choice or game.nextScene, and the drawing
 * and the game loop act on those values.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every draw and key method reads the game field, so game must be set before any of them runs.
 */
class LevelData implements GameConstants {
    GameMain game;
    /**
     * swapActors exchanges slots 0 to 3, so this array needs at least four entries.
     */
    CursorTracker[] actors;
    /**
     * Play state that keyPressed dispatches on: 1001 is play, 1003 the clear results, 1005 the
     * result and retry screen, and 1020, 1030, 1040 and 1050 are dialogs.
     */
    int state;
    /**
     * Animation counter: tick & 7 drives the blinking mark and tick & 3 the cursor sprite frame;
     * it is reset to 0 each time a dialog line advances.
     */
    int tick;
    int variant;
    /**
     * Ticks spent in the current state; the pause menu can only open once this passes 20.
     */
    int stateTicks;
    /**
     * Positive when the stage was cleared; it decides which scene the results screen leads to.
     */
    int clearResult;
    /**
     * Result keys are ignored while this is below 2; the finishing cheat sets it to -1.
     */
    int resultPhase;
    /**
     * 0 shows the time page of drawClearScreen and 1 the score page; the first accepted key moves
     * from 0 to 1.
     */
    int resultPage;
    /**
     * Dialog keys are only taken while this value is odd.
     */
    int dialogPhase;
    /**
     * Index of the current dialog line; skipping sets it to dialogScript.length or to a fixed
     * line.
     */
    int dialogLine;
    int baseY2;
    int moveTarget;
    int playerY;
    int moveStep;
    int bonusMode;
    /**
     * State to switch to next; the finishing cheat sets this rather than state itself.
     */
    int nextState;
    /**
     * Lane chosen by the 2, 5 or 8 key, always in the range 0 to 2.
     */
    int selectedLane;
    int moveMode;
    /**
     * Each bonus is worth 50 points; the clear screen shows half this count as icons.
     */
    int bonusCount;
    /**
     * A tenth of this, rounded down, is added to game.coins when the stage is finished.
     */
    int collected;
    int baseScore;
    int stockCount;
    /**
     * Final stage score: baseScore with the rank percentage applied and rounded, plus 50 per
     * bonus.
     */
    int points;
    int clearSeconds;
    int clearMinutes;
    int clearCount;
    int bestMinutes;
    int bestCount;
    int bestSeconds;
    /**
     * Rank from 1 to 5, where 5 is best: it gets the largest bonus, and stored ranks are only
     * replaced by higher ones.
     */
    int rank;
    // -1 = no overlay, 0 = pause menu, 1 = record list, 2 = options, 3 = quit confirm, 4 = paused
    int pauseMode;
    int menuIndex;
    int optionIndex;
    // selected row on the retry menu; -1 while the result screen is shown
    int choice;
    /**
     * Set when a repeat clear beats the stored rank; it makes the upgrade image blink and shows
     * the new-record banner.
     */
    boolean newRecord;
    /**
     * Raised on clearing past world 8; the results screen consumes it once to start dialog state
     * 1050.
     */
    boolean allCleared;
    static final int CELL_SIZE = 24;
    // score bonus in percent, indexed by 5 - rank
    static final int[] RANK_BONUS = {25, 10, 0, -10, -20};
    Image stageImage;
    /**
     * Nineteen layer image slots, all emptied when variant 1 rebuilds the stage on retry.
     */
    Image[] frontImages = new Image[19];
    Image[] backImages = new Image[19];
    Image bonusLabelImage;
    Image pauseImage;
    Image labelImage;
    Image stockLabelImage;
    Image stockIconImage;
    Image resultTitleImage;
    Image newRecordImage;
    Image clearImage;
    Image retryPanelImage;
    Image retryImage;
    Image optionImage;
    Image rankImage;
    Image rankCommentImage;
    Image stampImage;
    Image smogImage;
    Image upgradeImage;
    Image chatMarkImage;
    /**
     * Its length marks the end of the dialog; skip keys jump dialogLine straight to it.
     */
    int[] dialogScript = null;
    /**
     * Quit confirmation choice: 0 leaves to scene 5, 1 returns to the pause menu.
     */
    int confirmIndex;
    // key sequences for the cheats; negative values are soft/direction keys
    int[][] cheatCodes = {{35, 53, 49, 50, 57, 56}, {35, 54, 50, 50, 50, 52, 52},
            {35, -1, -1, -2, -2, -3, -3, -4, -4, 49, 51, 51, 49, 35, 42}, {35, 53, 55, 52, 51, 54},
            {35, -1, -3, -2, -4, -1, -4, -2, -3}};
    /**
     * For each sequence in cheatCodes, the index of the next key it expects; always the same
     * length as cheatCodes.
     */
    int[] cheatProgress = new int[cheatCodes.length];
    /**
     * Flipped by completing the fifth cheat sequence.
     */
    boolean debugView;
    /**
     * 0 while the retry menu takes keys, 1 while its quit confirmation does.
     */
    int retryMode;
    int retryConfirmIndex;
    /**
     * Stamp offsets from originX and originY for clear-screen frames 0 to 4, indexed by frame.
     */
    static final int[] STAMP_X = {89, 64, 64, 79, 89};
    static final int[] STAMP_Y = {-99, -59, -59, -74, -99};
    /**
     * Four puff positions per row: rows 0 and 1 are used at frames 1 and 2, and row 2 at frame 3.
     */
    static final int[][] SMOG_X = {{50, 112, 55, 108}, {45, 117, 50, 113}, {40, 122, 45, 118}};
    static final int[][] SMOG_Y = {{18, 20, 38, 40}, {15, 17, 41, 43}, {12, 14, 44, 46}};

    /**
     * Page 0 shows this clear's time and count next to the best ones, plus stock; any other page
     * shows the score breakdown. The frame argument drives the intro: smog puffs at frames 1 to 3,
     * the stamp at frames 0 to 4, the rank from frame 2 on, and after frame 4 a blinking upgrade
     * image when newRecord is set.
     */
    void drawClearScreen(Graphics graphics, int page, int frame) {
        int line = 0;
        // These images are owned by game and shared with other screens, so they are only loaded
        // when another screen has not already left them in place.
        if (game.fruitImage == null) {
            game.fruitImage = game.loadImage("/menu_fruit.png");
        }
        if (game.plateImage == null) {
            game.plateImage = game.loadImage("/menu_plate.png");
        }
        if (game.keyIconImage == null) {
            game.keyIconImage = game.loadImage("/key_icon.png");
        }
        if (clearImage == null) {
            clearImage = game.loadImage("/clear.png");
        }
        if (rankImage == null) {
            rankImage = game.loadImage("/rank.png");
        }
        if (rankCommentImage == null) {
            rankCommentImage = game.loadImage("/rank_comment.png");
        }
        if (stampImage == null) {
            stampImage = game.loadImage("/stamp.png");
        }
        if (smogImage == null) {
            smogImage = game.loadImage("/smog.png");
        }
        if (upgradeImage == null) {
            upgradeImage = game.loadImage("/font_upgrade.png");
        }
        // The whole screen is cleared and the menu background redrawn every call, so each frame is
        // painted from scratch.
        game.clearScreen(graphics);
        game.drawMenuBackground(graphics, 0, 1, 0);
        // Both atlases hold one cell per rank, chosen by 5 - rank; for example rank 4 takes the
        // badge at source x 43 and the comment strip at source y 13.
        if (frame >= 2) {
            game.drawRegion(graphics, rankImage, game.originX + 66, game.originY + 6, (5 - rank) * 43, 0, 43, 43);
            game.drawRegion(graphics, rankCommentImage, game.originX + 55, game.originY + 53, 0, (5 - rank) * 13, 66, 13);
        }
        // Frames 1 and 2 draw four 12-pixel puffs from SMOG rows 0 and 1, frame 3 draws four
        // 8-pixel puffs from the atlas cell at x 12, and every other frame draws none.
        if (frame != 1 && frame != 2) {
            if (frame == 3) {
                for (int i = 0; i < 4; i++) {
                    game.drawRegion(graphics, smogImage, game.originX + SMOG_X[2][i], game.originY + SMOG_Y[2][i], 12, 0, 8, 8);
                }
            }
        } else {
            for (int i = 0; i < 4; i++) {
                game.drawRegion(graphics, smogImage, game.originX + SMOG_X[frame - 1][i], game.originY + SMOG_Y[frame - 1][i], 0, 0, 12, 12);
            }
        }
        // Anchor 20 is Graphics.TOP | LEFT. Past frame 4 the upgrade image shows only while frame
        // & 7 is 4 to 7, so it blinks four frames on and four frames off.
        if (frame >= 0 && frame < 5) {
            game.drawImage(graphics, stampImage, game.originX + STAMP_X[frame], game.originY + STAMP_Y[frame], 20);
        } else if (newRecord && (frame & 7) >= 4) {
            game.drawImage(graphics, upgradeImage, game.originX + 59, game.originY + 19, 20);
        }
        if (page == 0) {
            int y = game.originY + 72;
            game.drawRegion(graphics, clearImage, game.originX + 20, y, 0, 0, 45, 16);
            // Minutes are right-aligned to end at x 106 and seconds start at x 118, with the glyph
            // at symbol source x 18 drawn between them.
            game.drawRegion(graphics, game.symbolImage, game.originX + 108, y + 3, 18, 0, 8, 11);
            game.drawNumberRight(graphics, game.numberImage, clearMinutes, game.originX + 106, y + 3);
            game.drawNumberLeft(graphics, game.numberImage, this.clearSeconds, game.originX + 118, y + 3);
            y += 16;
            // This stage's count is right-aligned at x 118, followed by the unit glyph from symbol
            // source x 64.
            game.drawNumberRight(graphics, game.numberImage, clearCount, game.originX + 118, y);
            game.drawRegion(graphics, game.symbolImage, game.originX + 120, y, 64, 0, 12, 10);
            y += 24;
            // The same layout is repeated 40 pixels lower for the best minutes, seconds and count,
            // using the second label cell.
            game.drawRegion(graphics, clearImage, game.originX + 20, y, 45, 0, 45, 16);
            game.drawRegion(graphics, game.symbolImage, game.originX + 108, y + 3, 18, 0, 8, 11);
            game.drawNumberRight(graphics, game.numberImage, bestMinutes, game.originX + 106, y + 3);
            game.drawNumberLeft(graphics, game.numberImage, bestSeconds, game.originX + 118, y + 3);
            y += 16;
            game.drawNumberRight(graphics, game.numberImage, bestCount, game.originX + 118, y);
            game.drawRegion(graphics, game.symbolImage, game.originX + 120, y, 64, 0, 12, 10);
            y += 24;
            game.drawImage(graphics, stockLabelImage, game.originX + 20, y, 20);
            game.drawNumberRight(graphics, game.numberImage, stockCount, game.originX + 118, y + 2);
        } else {
            // Score page: each row is right-aligned at x 156, and the gap after each row matches
            // the height of its label.
            int y = game.originY + 68;
            game.drawRegion(graphics, clearImage, game.originX + 20, y, 204, 0, 28, 16);
            game.drawNumberRight(graphics, game.numberImage, baseScore, game.originX + 156, y);
            y += 18;
            game.drawImage(graphics, bonusLabelImage, game.originX + 20, y, 20);
            // The icons show bonusCount >> 1 while the column shows bonusCount * 50; for example,
            // 6 bonuses give 3 icons and 300 points.
            game.drawNumberLeft(graphics, stockIconImage, bonusCount >> 1, game.originX + 59, y + 1);
            // The returned x is used as the left edge of the drawn number, and the sign glyph is
            // placed 10 pixels to its left.
            int bonusLeft = game.drawNumberRight(graphics, game.numberImage, bonusCount * 50, game.originX + 156, y + 4);
            game.drawRegion(graphics, game.symbolImage, bonusLeft - 10, y + 5, 0, 0, 9, 9);
            y += 22;
            game.drawRegion(graphics, clearImage, game.originX + 20, y, 90, 0, 71, 16);
            // For example, a base of 1234 at rank 5 gives 30850, shown as +309; at rank 1 it gives
            // -24680, shown as -247. Rank 3 shows +0.
            int rankScore = baseScore * RANK_BONUS[5 - rank];
            // rounded to whole points; the sign picks the plus or minus symbol
            if (rankScore >= 0) {
                int rankLeft = game.drawNumberRight(graphics, game.numberImage, (rankScore + 50) / 100, game.originX + 156, y + 3);
                game.drawRegion(graphics, game.symbolImage, rankLeft - 10, y + 4, 0, 0, 9, 9);
            } else {
                int rankLeft = game.drawNumberRight(graphics, game.numberImage, (-rankScore + 50) / 100, game.originX + 156, y + 3);
                game.drawRegion(graphics, game.symbolImage, rankLeft - 10, y + 4, 9, 0, 9, 9);
            }
            y += 18;
            // A black rule separates the breakdown from the total in the row below.
            graphics.setColor(0, 0, 0);
            graphics.drawLine(game.originX + 10, y, game.originX + 166, y);
            y += 3;
            game.drawRegion(graphics, clearImage, game.originX + 20, y, 161, 0, 71, 16);
            game.drawNumberRight(graphics, game.numberImage, points, game.originX + 156, y + 3);
            y += 20;
            game.drawRegion(graphics, clearImage, game.originX + 20, y, 232, 0, 28, 16);
            // Bottom row shows highScores[0], the running total to which each finished stage adds
            // its points.
            game.drawNumberRight(graphics, game.numberImage, game.highScores[0], game.originX + 156, y + 3);
        }
    }

    /**
     * Draws the three-row retry panel starting at y. The pointer and the cursor sprite sit on the
     * row given by choice; rows are 22 pixels apart and each label is the next 18-pixel strip of
     * retryImage.
     */
    void drawRetryMenu(Graphics graphics, int y) {
        int width = 102;
        int height = 106;
        if (game.smallPlateImage == null) {
            game.smallPlateImage = game.loadImage("/menu_plate_s.png");
        }
        if (retryImage == null) {
            retryImage = game.loadImage("retry.png");
        }
        if (game.cursorImage == null) {
            game.cursorImage = game.loadImage("/cursor.png");
        }
        // The panel is centred horizontally: (screenWidth - 102) >> 1, so a 176-pixel screen gives
        // x 37.
        int x = game.screenWidth - width >> 1;
        int srcY = 0;
        game.drawPanel(graphics, y, height);
        y += 12;
        game.drawImage(graphics, game.cursorImage, x + 26, y + choice * 22, 20);
        y += 12;
        // The sprite frame cycles through 0 to 3 with tick.
        drawCursorSprite(graphics, x + 8, y + choice * 22 + 18, this.tick & 3, 0);
        for (int row = 0; row < 3; row++) {
            game.drawRegion(graphics, retryImage, x + 20, y, 0, srcY, 82, 18);
            y += 22;
            srcY += 18;
        }
    }

    /**
     * Shows the score, then either the new-record banner with a bobbing mark or the stored high
     * score for this variant, then the stock count.
     */
    void drawResult(Graphics graphics) {
        if (game.fruitImage == null) {
            game.fruitImage = game.loadImage("/menu_fruit.png");
        }
        if (game.plateImage == null) {
            game.plateImage = game.loadImage("/menu_plate.png");
        }
        if (game.keyIconImage == null) {
            game.keyIconImage = game.loadImage("/key_icon.png");
        }
        if (resultTitleImage == null) {
            resultTitleImage = game.loadImage("/font_result.png");
        }
        game.clearScreen(graphics);
        game.drawMenuBackground(graphics, 0, 1, 0);
        int top = game.originY + 60;
        game.drawImage(graphics, resultTitleImage, game.originX + 43, game.originY + 15, 20);
        game.drawRegion(graphics, labelImage, game.originX + 15, game.originY + 55, 58, 0, 58, 15);
        game.drawRegion(graphics, labelImage, game.originX + 147, game.originY + 55, 29, 0, 14, 15);
        game.drawNumberRight(graphics, game.numberImage, baseScore, game.originX + 149, game.originY + 57);
        if (newRecord) {
            if (newRecordImage == null) {
                newRecordImage = game.loadImage("/font_score2.png");
            }
            if (chatMarkImage == null) {
                chatMarkImage = game.loadImage("/chat_mark.png");
            }
            game.drawImage(graphics, newRecordImage, game.originX + 62, game.originY + 100, 20);
            // The mark sits 2 pixels higher while tick & 7 is 0 to 3, so it bobs every four ticks.
            game.drawImage(graphics, chatMarkImage, game.originX + 62, game.originY + 80 - ((tick & 7) > 3 ? 0 : 2), 20);
        } else {
            game.drawRegion(graphics, labelImage, game.originX + 15, game.originY + 85, 0, 0, 58, 15);
            game.drawRegion(graphics, labelImage, game.originX + 147, game.originY + 85, 29, 0, 14, 15);
            // Indexed by variant - 1, so variant must be at least 1 here.
            game.drawNumberRight(graphics, game.numberImage, game.highScores[variant - 1], game.originX + 149, game.originY + 87);
        }
        game.drawImage(graphics, stockLabelImage, game.originX + 20, game.originY + 140, 20);
        game.drawNumberLeft(graphics, stockIconImage, stockCount, game.originX + 70, game.originY + 139);
    }

    /**
     * Handles one key code. An open pause overlay takes it first; otherwise state picks the
     * handler. Codes 48 to 57, 42 and 35 are the MIDP Canvas values for 0 to 9, * and #; negative
     * codes are soft and direction keys.
     */
    void keyPressed(int key) {
        // Every known pause mode returns from its own case, so a pause overlay never lets a key
        // reach the state handling.
        if (pauseMode >= 0) {
            switch (pauseMode) {
                case 0:
                    switch (key) {
                        // -7 moves the selection to row 0 and falls through to the action switch,
                        // so it resumes play at once; -6, -5 and 5 act on the current row.
                        case -7:
                            menuIndex = 0;
                            break;
                        case -6:
                        case -5:
                        case 53:
                            break;
                        case -2:
                        case 56:
                            // Down and up move through the four rows 0 to 3, wrapping at both
                            // ends.
                            if (++menuIndex > 3) {
                                menuIndex = 0;
                            }
                            this.game.sound.playEffect("/cursor.mid", 1);
                            return;
                        case -1:
                        case 50:
                            if (--menuIndex < 0) {
                                menuIndex = 3;
                            }
                            this.game.sound.playEffect("/cursor.mid", 1);
                            return;
                        default:
                            return;
                    }
                    switch (menuIndex) {
                        case 0:
                            // Resuming drops the menu images so they can be freed; the next screen
                            // that needs them loads them again.
                            pauseMode = -1;
                            this.game.smallPlateImage = null;
                            this.game.plateImage = null;
                            this.game.keyIconImage = null;
                            this.game.cursorImage = null;
                            pauseImage = null;
                            return;
                        case 1:
                            pauseMode = 1;
                            // The list cursor and scroll are reset before the record view opens,
                            // so it always starts at the top.
                            this.game.listCursor = 0;
                            this.game.listScroll = 0;
                            RecordView.open(this.game);
                            this.game.sound.playEffect("/select.mid", 1);
                            return;
                        case 2:
                            pauseMode = 2;
                            optionIndex = 0;
                            this.game.sound.playEffect("/select.mid", 1);
                            // Music stops while options are open and is restarted on exit when the
                            // volume is not 0.
                            this.game.sound.setPlaying(false);
                            return;
                        case 3:
                            pauseMode = 3;
                            this.game.sound.playEffect("/select.mid", 1);
                            return;
                        default:
                            return;
                    }
                case 1:
                    switch (key) {
                        case -7:
                            // The first -7 press returns the cursor to the top; only a press with
                            // the cursor already at 0 leaves the list.
                            if (this.game.listCursor == 0) {
                                pauseMode = 0;
                                this.game.fruitImage = null;
                                this.game.pageImage = null;
                                this.game.arrowImage = null;
                                RecordView.close();
                            } else {
                                this.game.listCursor = 0;
                            }
                            return;
                        default:
                            // Every other key goes to the shared list navigation.
                            this.game.listKeyPressed(key, true);
                            return;
                    }
                case 2:
                    switch (key) {
                        case -7:
                            if (this.game.volume != 0) {
                                this.game.sound.setVolume(this.game.volume);
                                this.game.sound.playMusic("/title.mid", 100, true, 5);
                            }
                            // Settings are saved on every exit from options, even when nothing
                            // changed.
                            this.game.saveSettings();
                            pauseMode = 0;
                            this.game.fruitImage = null;
                            optionImage = null;
                            this.game.arrowImage = null;
                            return;
                        case -6:
                        case -5:
                        case -4:
                        case 53:
                        case 54:
                            // Volume only toggles between 0 and 4, so this group and the one below
                            // both flip it. This group steps optionLevel down and the next steps
                            // it up, both wrapping within 0 to 4, and both flip vibration between
                            // 0 and 1.
                            if (optionIndex == 0) {
                                if (this.game.volume >= 4) {
                                    this.game.volume = 0;
                                } else {
                                    this.game.volume = 4;
                                }
                                this.game.sound.setVolume(this.game.volume);
                                this.game.sound.playEffect("/cursor.mid", 1);
                            } else if (optionIndex == 1) {
                                if (--this.game.optionLevel < 0) {
                                    this.game.optionLevel = 4;
                                }
                            } else if (optionIndex == 2) {
                                this.game.vibration = (byte) (1 - this.game.vibration);
                            }
                            return;
                        case -3:
                        case 52:
                            if (optionIndex == 0) {
                                if (this.game.volume <= 0) {
                                    this.game.volume = 4;
                                } else {
                                    this.game.volume = 0;
                                }
                                this.game.sound.setVolume(this.game.volume);
                                this.game.sound.playEffect("/cursor.mid", 1);
                            } else if (optionIndex == 1) {
                                if (++this.game.optionLevel > 4) {
                                    this.game.optionLevel = 0;
                                }
                            } else if (optionIndex == 2) {
                                this.game.vibration = (byte) (1 - this.game.vibration);
                            }
                            return;
                        case -2:
                        case 56:
                            if (++optionIndex > 1) {
                                optionIndex = 0;
                            }
                            this.game.sound.playEffect("/cursor.mid", 1);
                            return;
                        case -1:
                        case 50:
                            if (--optionIndex < 0) {
                                optionIndex = 1;
                            }
                            this.game.sound.playEffect("/cursor.mid", 1);
                            return;
                        default:
                            return;
                    }
                case 3:
                    switch (key) {
                        case -5:
                        case 53:
                            // Index 0 quits to scene 5 and 1 goes back to the pause menu; the
                            // index is reset to 0 either way, so the next confirmation opens on
                            // quit.
                            if (confirmIndex == 0) {
                                this.game.nextScene = 5;
                            } else {
                                pauseMode = 0;
                            }
                            confirmIndex = 0;
                            break;
                        case -4:
                        case 54:
                            confirmIndex++;
                            if (confirmIndex > 1) {
                                confirmIndex = 0;
                            }
                            break;
                        case -3:
                        case 52:
                            confirmIndex--;
                            if (confirmIndex < 0) {
                                confirmIndex = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                case 4:
                    switch (key) {
                        case -7:
                            // In the paused overlay only -7 does anything: it drops the plate
                            // image, closes the overlay and restarts the music when the volume is
                            // not 0.
                            this.game.plateImage = null;
                            pauseMode = -1;
                            if (this.game.volume != 0) {
                                this.game.sound.setVolume(this.game.volume);
                                this.game.sound.playMusic("/title.mid", 100, true, 5);
                            }
                            return;
                        default:
                            return;
                    }
                default:
                    // Any other pauseMode value falls through to the state handling below.
                    break;
            }
        }
        switch (state) {
            case 1001:
                // Each sequence keeps its own position: a matching key advances it and any other
                // key sets it back to 0. Completing one applies its effect and then restarts every
                // sequence.
                if (this.game.cheatsEnabled) {
                    for (int code = 0; code < cheatProgress.length; code++) {
                        // Completing a sequence always replaces cheatProgress with zeros, so the
                        // index stays within its sequence.
                        if (key == cheatCodes[code][cheatProgress[code]]) {
                            cheatProgress[code]++;
                            if (cheatProgress[code] >= cheatCodes[code].length) {
                                switch (code) {
                                    case 0:
                                        // Ten more bonuses add 500 points at the result.
                                        bonusCount += 10;
                                        break;
                                    case 1:
                                        moveTarget = 90;
                                        moveStep = 11;
                                        break;
                                    case 2:
                                        // finish the stage at once and record its result
                                        rank = computeRank();
                                        // For example, base 1000 at rank 5 gives (1000 * 125 + 50)
                                        // / 100 = 1250; with 4 bonuses that becomes 1450.
                                        points = (baseScore * (100 + RANK_BONUS[5 - rank]) + 50) / 100 + bonusCount * 50;
                                        // The next world unlocks only when the current world is
                                        // the furthest one unlocked, and its progress starts again
                                        // at 0.
                                        if (this.game.unlockedWorld == this.game.world) {
                                            this.game.unlockedWorld++;
                                            this.game.worldProgress = 0;
                                        }
                                        // stageRanks holds 12 entries per world, and 0 means never
                                        // cleared. A first clear stores the rank and moves to
                                        // stage 0 of the next world, wrapping to world 4 and
                                        // raising allCleared past world 8. A repeat clear only
                                        // stores a higher rank and sets newRecord.
                                        if (this.game.stageRanks[this.game.world * 12 + this.game.stage] == 0) {
                                            this.game.stageRanks[this.game.world * 12 + this.game.stage] = (byte) rank;
                                            if (this.game.world < 8) {
                                                this.game.world++;
                                            } else {
                                                this.game.world = 4;
                                                allCleared = true;
                                            }
                                            this.game.stage = 0;
                                            this.game.savedWorld = (byte) this.game.world;
                                            this.game.savedStage = (byte) this.game.stage;
                                        } else if (this.game.stageRanks[this.game.world * 12 + this.game.stage] < rank) {
                                            this.game.stageRanks[this.game.world * 12 + this.game.stage] = (byte) rank;
                                            newRecord = true;
                                        }
                                        this.game.highScores[0] += points;
                                        // The remainder is dropped; for example, 37 collected
                                        // gives 3 coins.
                                        this.game.coins += collected / 10;
                                        this.game.saveProgress();
                                        nextState = 1003;
                                        // With resultPhase at -1 and the time page selected,
                                        // result keys stay ignored until the phase reaches 2.
                                        resultPhase = -1;
                                        resultPage = 0;
                                        break;
                                    case 3:
                                        bonusMode = 1;
                                        break;
                                    case 4:
                                        debugView = !debugView;
                                        break;
                                    default:
                                        break;
                                }
                                cheatProgress = new int[cheatCodes.length];
                            }
                        } else {
                            cheatProgress[code] = 0;
                        }
                    }
                }
                // map the direction and fire keys onto the number keys
                switch (key) {
                    case -5:
                        key = 53;
                        break;
                    case -2:
                        key = 56;
                        break;
                    case -1:
                        key = 50;
                        break;
                    default:
                        break;
                }
                switch (key) {
                    case -7:
                        // The plate is loaded here because the paused overlay needs it and may
                        // have been freed.
                        if (this.game.plateImage == null) {
                            this.game.plateImage = this.game.loadImage("/menu_plate.png");
                        }
                        pauseMode = 4;
                        this.game.sound.setPlaying(false);
                        break;
                    case -6:
                        // The pause menu cannot open during the first 20 ticks of the state;
                        // opening it stops the sound and starts on row 0.
                        if (stateTicks <= 20) {
                            return;
                        }
                        pauseMode = 0;
                        menuIndex = 0;
                        this.game.sound.stop(true);
                        return;
                    case 50:
                    case 53:
                    case 56:
                        if (!canMove()) {
                            return;
                        }
                        // The three number keys map to lanes: 50 gives 0, 53 gives 1 and 56 gives
                        // 2. Nothing happens unless canMove allows a move.
                        selectedLane = (key - 50) / 3;
                        moveTarget = pickTarget();
                        moveStep = 0;
                        moveMode = 2;
                        startMove(moveTarget);
                        return;
                    default:
                        break;
                }
                return;
            case 1003:
                // Only fire or 5 works on the results, and only once resultPhase has reached 2.
                if (key != -5 && key != 53) {
                    return;
                }
                if (resultPhase < 2) {
                    return;
                }
                // The first accepted key turns from the time page to the score page; the next one
                // leaves.
                if (resultPage == 0) {
                    resultPage = 1;
                    return;
                }
                // After a clear, a pending allCleared with flag 9 unset starts dialog 1050, stage
                // 0 goes to scene 4 and any other stage goes to scene 1. A non-clear always goes
                // to scene 1.
                if (clearResult > 0) {
                    if (allCleared && this.game.flags[9] == 0) {
                        nextState = 1050;
                        allCleared = false;
                    } else if (this.game.stage == 0) {
                        this.game.nextScene = 4;
                    } else {
                        this.game.nextScene = 1;
                    }
                } else {
                    this.game.nextScene = 1;
                }
                this.game.sound.stop(true);
                return;
            case 1005:
                // Keys are ignored until playerY reaches screenHeight - baseY2 + 31.
                if (playerY >= this.game.screenHeight - baseY2 + 31) {
                    // Variant 1 skips the result screen and sends keys straight to the retry menu.
                    if (variant == 1) {
                        retryKeyPressed(key);
                    } else if (choice == -1) {
                        if (key != -5 && key != 53) {
                            return;
                        }
                        // Fire closes the result screen: its images are dropped and choice 0 hands
                        // later keys to the retry menu.
                        this.game.fruitImage = null;
                        this.game.plateImage = null;
                        this.game.keyIconImage = null;
                        resultTitleImage = null;
                        newRecordImage = null;
                        chatMarkImage = null;
                        choice = 0;
                    } else {
                        retryKeyPressed(key);
                    }
                }
                return;
            case 1020:
            case 1030:
            case 1050:
                // Keys are taken only while dialogPhase is odd; fire advances one line and
                // restarts tick for that line.
                if ((dialogPhase & 1) == 0) {
                    return;
                }
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        dialogLine++;
                        this.tick = 0;
                        return;
                    case 35:
                        if (state == 1050) {
                            return;
                        }
                        if (state == 1020 && dialogPhase == 3) {
                            dialogLine = 19;
                            return;
                        }
                        dialogLine = dialogScript.length;
                        this.tick = 0;
                        return;
                    default:
                        return;
                }
            case 1040:
                // State 1040 takes keys in every phase and has no -6 advance, but # always skips
                // to the end.
                switch (key) {
                    case -5:
                    case 53:
                        dialogLine++;
                        this.tick = 0;
                        return;
                    case 35:
                        dialogLine = dialogScript.length;
                        this.tick = 0;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Handles keys for the retry menu when retryMode is 0 and its quit confirmation when retryMode
     * is 1.
     */
    void retryKeyPressed(int key) {
        switch (retryMode) {
            case 0:
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        // Row 0 retries the stage, row 1 opens the quit confirmation with the
                        // sound stopped, and row 2 sets retryLevel to variant - 1 and goes to
                        // scene 3.
                        switch (choice) {
                            case 0:
                                game.smallPlateImage = null;
                                game.plateImage = null;
                                retryPanelImage = null;
                                retryImage = null;
                                game.cursorImage = null;
                                game.dialogImage = null;
                                game.plateImage = null;
                                freeImages(true);
                                // Variant 1 rebuilds the stage: bonusStage is set to 0, the actors
                                // are reset, both layer arrays are emptied, then initStage runs
                                // and layers 1, 6, 9 and 10 are loaded. Other variants only
                                // restore layer 6. Both then load layer 11 and resume play in
                                // state 1001.
                                if (variant == 1) {
                                    game.bonusStage = 0;
                                    resetActors();
                                    for (int i = 0; i < 19; i++) {
                                        frontImages[i] = null;
                                    }
                                    for (int i = 0; i < 19; i++) {
                                        backImages[i] = null;
                                    }
                                    initStage();
                                    loadLayer(1);
                                    loadLayer(6);
                                    loadLayer(9);
                                    loadLayer(10);
                                } else {
                                    restoreLayer(6);
                                }
                                loadLayer(11);
                                state = 1001;
                                return;
                            case 1:
                                retryMode = 1;
                                game.sound.stop(true);
                                return;
                            case 2:
                                game.retryLevel = variant - 1;
                                game.nextScene = 3;
                                return;
                            default:
                                return;
                        }
                    case -2:
                    case 56:
                        if (++choice > 1) {
                            choice = 0;
                        }
                        return;
                    case -1:
                    case 50:
                        if (--choice < 0) {
                            choice = 1;
                        }
                        return;
                    default:
                        break;
                }
                break;
            case 1:
                switch (key) {
                    case -5:
                    case 53:
                        // Index 0 leaves to scene 5 after dropping the dialog and plate images,
                        // and 1 returns to the retry menu. Both reset the index, so the
                        // confirmation reopens on 0.
                        switch (retryConfirmIndex) {
                            case 0:
                                retryConfirmIndex = 0;
                                retryMode = 0;
                                game.nextScene = 5;
                                game.dialogImage = null;
                                game.plateImage = null;
                                break;
                            case 1:
                                retryConfirmIndex = 0;
                                retryMode = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case -4:
                    case 54:
                        // Both directions cycle between the two answers, wrapping at either end.
                        retryConfirmIndex++;
                        if (retryConfirmIndex > 1) {
                            retryConfirmIndex = 0;
                        }
                        break;
                    case -3:
                    case 52:
                        retryConfirmIndex--;
                        if (retryConfirmIndex < 0) {
                            retryConfirmIndex = 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    // swaps slot 0 with 3 and slot 1 with 2
    void swapActors() {
        // This reverses the order of the first four actors; actors must hold at least four entries
        // or it throws.
        CursorTracker first = actors[0];
        actors[0] = actors[3];
        actors[3] = first;
        CursorTracker second = actors[1];
        actors[1] = actors[2];
        actors[2] = second;
    }
}
