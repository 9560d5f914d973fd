/*
 * Draws a level's player creature, its chick followers, status icons and trap effects, each as
 * rectangles cut from sprite sheets held in the Image fields and copied through game.drawRegion or
 * game.drawImage. Positions in actors, traps and the player fields are level-relative, and every
 * draw adds baseX and baseY2 to get screen coordinates. The methods mostly read shared state
 * (tick, the timers, direction2, the trap cursors). Only drawBurningChick changes fields, loading
 * three fire sheets on first use. drawColumn and drawTower change the clip on the shared Graphics
 * and reset it before returning.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class LevelData implements GameConstants
{
    GameMain game;
    Actor[] actors;
    Trap[] traps;
    /**
     * Animation counter whose low bits pick alternating frames; for example tick >> 1 & 1 flips
     * between 0 and 1 every two ticks.
     */
    int tick;
    /**
     * While positive, drawCreature and drawChicks return at once and draw nothing.
     */
    int hiddenTimer;
    int baseX;
    int baseY2;
    int playerX;
    int playerY;
    int hitState;
    int actionState;
    int aiState;
    int bonusLevel;
    int energy;
    /**
     * While positive, drawCreature skips one value in four (those whose low two bits are zero) and
     * draws a two-frame icon above the creature.
     */
    int blinkTimer;
    int effectX;
    int effectY;
    int effectTimer;
    /**
     * Read as 0 or 1: it sets the walk direction over traps in drawEffects, mirrors drawLimb,
     * turns wall frame 1 into 3 and is the default chick facing.
     */
    int direction2;
    /**
     * cursorA is where drawEffects starts; the loop moves one step at a time toward cursorB and
     * stops as soon as isBefore(index, cursorB) is false.
     */
    int cursorA;
    int cursorB;
    /**
     * While positive, the creature is hidden whenever hurtTimer & 3 is 0 or 1, giving two ticks
     * off and two on, unless actionState is 70 with aiState other than -3.
     */
    int hurtTimer;
    int phase;
    int auxState;
    int auxCounter;
    static final int BASE_SIZE = 24;
    /**
     * drawLimb passes an entry to orientationOf and uses the result as a row of endpointX and
     * bounceOffsets, so that result must be 0, 1 or 2.
     */
    byte[] cellIcons;
    /**
     * Maps creature frames 0 to 38 to a column in their sheet, starting again at 0 for each sheet;
     * walk frames 0 to 7 run 2,1,0,1,2,3,4,3. Example: frame 20 gives column 3, and at width 26
     * srcX is 78.
     */
    static final int[] frameIndices = {2, 1, 0, 1, 2, 3, 4, 3, 0, 1, 2, 3, 4, 5, 6, 7, 8, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0,
            1, 2, 3, 0, 1, 2, 3, 4, 5};
    /**
     * One row per limb orientation; columns 0 to 11 give the tip's x offset for each step, and
     * column 12 gives the fixed root offset.
     */
    static final int[][] endpointX = {{-12, -11, -10, -8, -7, -6, -4, -3, -2, 0, 1, 2, 3},
            {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7}, {31, 30, 29, 27, 26, 25, 23, 22, 21, 19, 18, 17, 16}};
    /**
     * Y offsets matching endpointX, with the same rows and columns: columns 0 to 11 for the tip at
     * each step and column 12 for the root.
     */
    static final int[][] bounceOffsets = {{9, 10, 11, 13, 14, 15, 17, 18, 19, 21, 22, 23, 24},
            {-15, -13, -11, -9, -7, -5, -3, -1, 1, 3, 5, 7, 8}, {-11, -10, -9, -7, -6, -5, -3, -2, -1, 1, 2, 3, 4}};
    Image bodyImage;
    Image background;
    Image cloudImage;
    Image enemyImage;
    Image beamImage;
    Image bottomImage;
    Image cloudImage2;
    Image coinImage;
    Image bulletImage;
    Image pigWalkImage;
    Image occurImage;
    Image doorImage;
    Image dieImage;
    Image backgroundImage;
    Image chickWalkImage;
    Image cursorImage;
    Image chickFly;
    Image fireFlyImage;
    Image arrowImage2;
    Image badgeImage2;
    Image cannon;
    Image dotImage;
    Image handle;
    Image hammer;
    Image lockImage;
    Image arrowImage;

    /**
     * Draws above the player's head. Mode 6 shows two beam frames (sheet columns 0 and 19) on
     * either side of a sign. Modes 3 to 5 do the same using column 19 * (mode - 3). Lower modes
     * show one beam above a bobbing sign.
     */
    void drawIndicator(Graphics graphics, int mode)
    {
        int x = baseX + playerX;
        // The base y is 31 pixels above the player's feet, which is the height of the walk cell in
        // drawCreature.
        int y = baseY2 + playerY - 31;

        if (mode == 6)
        {
            game.drawRegion(graphics, beamImage, x - 23, y - 35, 0, 20 * (tick >> 1 & 1), 19, 20);
            game.drawRegion(graphics, game.signImage, x - 3, y - 30, 58, 0, 6, 9);
            // Since + binds tighter than &, this row is the opposite of the left beam's: when one
            // shows row 0 the other shows row 20.
            game.drawRegion(graphics, beamImage, x + 4, y - 35, 19, 20 * ((tick >> 1) + 1 & 1), 19, 20);
        }
        else if (mode >= 3)
        {
            game.drawRegion(graphics, beamImage, x - 23, y - 35, 19 * (mode - 3), 20 * (tick >> 1 & 1), 19, 20);
            game.drawRegion(graphics, game.signImage, x - 3, y - 30, 58, 0, 6, 9);
            game.drawRegion(graphics, beamImage, x + 4, y - 35, 19 * (mode - 3), 20 * ((tick >> 1) + 1 & 1), 19, 20);
        }
        else
        {
            game.drawRegion(graphics, beamImage, x - 9, y - 45, 19 * mode, 20 * (tick >> 1 & 1), 19, 20);
            // (tick & 3) * 2 moves the sign down by 0, 2, 4 then 6 pixels, then jumps back.
            game.drawRegion(graphics, game.signImage, x - 6, y - 23 + (tick & 3) * 2, 45, 0, 13, 11);
        }
    }

    /**
     * x and y are the bottom centre of a 32 by 28 badge; 20 is the value of Graphics.TOP |
     * Graphics.LEFT, so left and top are its corner.
     */
    void drawBadge(Graphics graphics, int x, int y, int index)
    {
        int width = 32;
        int height = 28;
        int left = x - (width >> 1);
        int top = y - height;
        game.drawImage(graphics, bottomImage, left, top, 20);

        // Indexes 0 to 3 choose an 18-pixel column of game.arrowImage (index 2 gives srcX 36); any
        // higher index shows badgeImage2 instead.
        if (index <= 3)
        {
            game.drawRegion(graphics, game.arrowImage, left + 7, top + 2, 18 * index, 0, 18, 18);
        }
        else
        {
            game.drawImage(graphics, badgeImage2, left + 5, top + 2, 20);
        }
    }

    /**
     * x and y are the bottom centre of the creature. Four early returns cover being hidden, no
     * frame, hurt flicker and blink flicker.
     */
    void drawCreature(Graphics graphics, int x, int y, int frame, int facing)
    {
        if (hiddenTimer > 0)
        {
            return;
        }

        if (frame < 0)
        {
            return;
        }

        if (hurtTimer > 0 && (actionState != 70 || aiState == -3) && (hurtTimer & 3) < 2)
        {
            return;
        }

        if (blinkTimer > 0 && (blinkTimer & 3) == 0)
        {
            return;
        }

        int width = 25;
        int height = 31;
        int srcX = 0;
        int srcY = 0;

        // Each frame range has its own cell size and sheet; the checks match the sheet choice
        // below.
        if (frame < 17)
        {
            width = 25;
            height = 31;
        }
        else if (frame < 29)
        {
            width = 26;
            height = 30;
        }
        else if (frame < 33)
        {
            width = 30;
            height = 28;
        }
        else if (frame < 39)
        {
            width = 34;
            height = 32;
        }

        int left = x - (width >> 1);
        int top = y - height;
        // Example: frame 30 maps to column 1 with width 30, so srcX is 30.
        srcX = frameIndices[frame] * width;

        // Only the walk sheet (frames below 8) uses srcY, so only walk frames have a mirrored row;
        // the other sheets always draw from row 0.
        if (facing == 1)
        {
            srcY = height;
        }

        if (frame < 8)
        {
            game.drawRegion(graphics, pigWalkImage, left, top, srcX, srcY, width, height);
        }
        else if (frame < 17)
        {
            game.drawRegion(graphics, occurImage, left, top, srcX, 0, width, height);
        }
        else if (frame < 29)
        {
            game.drawRegion(graphics, backgroundImage, left, top, srcX, 0, width, height);
        }
        else if (frame < 33)
        {
            game.drawRegion(graphics, dieImage, left, top, srcX, 0, width, height);
        }
        else if (frame < 39)
        {
            game.drawRegion(graphics, cloudImage2, left, top, srcX, 0, width, height);
        }

        int overlayY = top - 6;

        // Reuses srcY for the 26-pixel-high overlay sheet: row 26 when facing 1. Otherwise it
        // stays 0, because only facing 1 changed it above.
        if (facing == 1)
        {
            srcY = 26;
        }

        if (bulletImage != null)
        {
            if (frame < 8)
            {
                // Masks frame to the walk step 0 to 3. Step 0 lowers the overlay 2 pixels, steps 1
                // and 3 lower it 1 pixel, and step 2 leaves it.
                frame &= 3;

                // the overlay bobs with the walk cycle
                if (frame == 0)
                {
                    overlayY += 2;
                }
                else if (frame != 2)
                {
                    ++overlayY;
                }

                game.drawRegion(graphics, bulletImage, left - 4, overlayY, 0, srcY, 33, 26);
            }
            else if (frame >= 17 && frame < 29)
            {
                game.drawRegion(graphics, bulletImage, left - 3, overlayY, 0, srcY, 33, 26);
            }
            else if (frame == 33 || frame == 34)
            {
                // Frames 33 and 34 use overlay columns 33 and 66, and the overlay shifts 5 pixels
                // between the two facings.
                int overlaySrcX;

                if (frame == 33)
                {
                    overlaySrcX = 33;
                }
                else
                {
                    overlaySrcX = 66;
                }

                int overlayX;

                if (facing == 0)
                {
                    overlayX = left - 2;
                }
                else
                {
                    overlayX = left + 3;
                }

                game.drawRegion(graphics, bulletImage, overlayX, overlayY - 1, overlaySrcX, srcY, 33, 26);
            }
        }

        // Overwrites frame with 0 or 1, changing every two ticks. The energy check below then sees
        // frame below 8 and bobs its icon by this value, not by the walk step.
        if (blinkTimer > 0)
        {
            frame = (tick & 3) >> 1;
            // Centres the 24-wide icon over the cell: width - 24 >> 1 is (width - 24) >> 1, so
            // width 26 gives an offset of 1.
            game.drawRegion(graphics, game.itemIcons[7], left + (width - 24 >> 1), top - 27, 24 * frame, 0, 24, 25);
        }

        if (energy > 0)
        {
            // top is changed only here, after every other use, so only the energy icon moves with
            // this bob.
            if (frame < 8)
            {
                int step = frame & 3;

                if (step == 0)
                {
                    top += 2;
                }
                else if (step != 2)
                {
                    ++top;
                }
            }

            game.drawImage(graphics, game.itemIcons[8], left + (width - 20 >> 1), top - 22, 20);
        }
    }

    /**
     * Draws actors 3 down to 0, so actor 0 is painted last and on top.
     */
    void drawChicks(Graphics graphics)
    {
        if (hiddenTimer > 0)
        {
            return;
        }

        int facing = direction2;

        for (int index = 3; index >= 0; --index)
        {
            // From phase 4 on, an actor with span 4 faces the player: facing 0 if it is right of
            // playerX, otherwise 1. Since facing is not reset, the value carries over to the
            // lower-index actors drawn after it.
            if (actors[index].span == 4 && phase >= 4)
            {
                if (actors[index].pos > playerX)
                {
                    facing = 0;
                }
                else
                {
                    facing = 1;
                }
            }

            // A positive bonusLevel switches every chick to the fire sheets; pos and cost are used
            // as level-relative x and y.
            if (bonusLevel > 0)
            {
                drawBurningChick(graphics, baseX + actors[index].pos, baseY2 + actors[index].cost, actors[index].cycle, facing);
            }
            else
            {
                drawChickFrame(graphics, baseX + actors[index].pos, baseY2 + actors[index].cost, actors[index].cycle, facing);
            }
        }
    }

    /**
     * Frames 0 to 3 walk, and 3 reuses cell 1 so the cycle is 0,1,2,1. Frames 4 to 8 are 16 high
     * and never mirrored. Frames 9 to 12 fly at width 18, and 12 reuses 10. Frames 13 to 17 are 19
     * by 16, and frame 18 or above draws nothing.
     */
    void drawChickFrame(Graphics graphics, int x, int y, int frame, int facing)
    {
        if (frame < 0)
        {
            return;
        }

        int width = 16;
        int height = 18;
        int srcY = 0;

        if (frame < 4)
        {
            if (frame == 3)
            {
                frame = 1;
            }
        }
        else if (frame < 9)
        {
            height = 16;
        }
        else if (frame < 13)
        {
            width = 18;

            if (frame == 12)
            {
                frame = 10;
            }
        }
        else if (frame == 13)
        {
            // Frames 13 and 14 both take column 0 of background; 13 is drawn 3 pixels lower.
            y += 3;
            width = 19;
            height = 16;
        }
        else if (frame < 18)
        {
            width = 19;
            height = 16;
        }

        int left = x - (width >> 1);
        int top = y - height;

        if (facing == 1)
        {
            srcY = height;
        }

        if (frame < 4)
        {
            game.drawRegion(graphics, chickWalkImage, left, top, frame * width, srcY, width, height);
        }
        else if (frame < 9)
        {
            game.drawRegion(graphics, cursorImage, left, top, (frame - 4) * width, 0, width, height);
        }
        else if (frame < 13)
        {
            // Example: frame 11 gives srcX (11 - 9) * 18 = 36.
            game.drawRegion(graphics, chickFly, left, top, (frame - 9) * width, srcY, width, height);
        }
        else if (frame == 13)
        {
            game.drawRegion(graphics, background, left, top, 0, srcY, width, height);
        }
        else if (frame < 18)
        {
            game.drawRegion(graphics, background, left, top, (frame - 14) * width, srcY, width, height);
        }
    }

    /**
     * Same cell geometry as drawChickFrame, but walk, fly and frames 13 to 14 come from fire
     * sheets. Frame 14 therefore shows the damage cell, not background column 0.
     */
    void drawBurningChick(Graphics graphics, int x, int y, int frame, int facing)
    {
        if (frame < 0)
        {
            return;
        }

        int width = 16;
        int height = 18;
        int srcY = 0;

        if (frame < 4)
        {
            if (frame == 3)
            {
                frame = 1;
            }
        }
        else if (frame < 9)
        {
            height = 16;
        }
        else if (frame < 13)
        {
            width = 18;

            if (frame == 12)
            {
                frame = 10;
            }
        }
        else if (frame == 13)
        {
            y += 3;
            width = 19;
            height = 16;
        }
        else if (frame < 18)
        {
            width = 19;
            height = 16;
        }

        int left = x - (width >> 1);
        int top = y - height;

        if (facing == 1)
        {
            srcY = height;
        }

        if (frame < 4)
        {
            // Each fire sheet is loaded on first use and kept in its field, so later frames reuse
            // it without loading again.
            if (cloudImage == null)
            {
                cloudImage = game.loadImage("/chick_walk_fire.png");
            }

            game.drawRegion(graphics, cloudImage, left, top, frame * width, srcY, width, height);
        }
        else if (frame < 9)
        {
            game.drawRegion(graphics, cursorImage, left, top, (frame - 4) * width, 0, width, height);
        }
        else if (frame < 13)
        {
            if (fireFlyImage == null)
            {
                fireFlyImage = game.loadImage("/chick_fly_fire.png");
            }

            game.drawRegion(graphics, fireFlyImage, left, top, (frame - 9) * width, srcY, width, height);
        }
        else if (frame < 15)
        {
            if (arrowImage2 == null)
            {
                arrowImage2 = game.loadImage("/chick_damage_fire.png");
            }

            game.drawRegion(graphics, arrowImage2, left, top, 0, srcY, width, height);
        }
        else if (frame < 18)
        {
            game.drawRegion(graphics, background, left, top, (frame - 14) * width, srcY, width, height);
        }
    }

    /**
     * The star frame is effectTimer - 2; for example effectTimer 3 shows column 1 (srcX 20).
     */
    void drawEffectTimer(Graphics graphics)
    {
        if (effectTimer > 0)
        {
            drawStar(graphics, baseX + effectX, baseY2 + effectY, effectTimer - 2);
        }
    }

    /**
     * Centres a 20 by 20 cell on x and y.
     */
    void drawStar(Graphics graphics, int x, int y, int frame)
    {
        int width = 20;
        int height = 20;
        game.drawRegion(graphics, enemyImage, x - (width >> 1), y - (height >> 1), frame * width, 0, width, height);
    }

    /**
     * The back pass (front false) draws kinds 5, 13, 10 and 12. The front pass draws kinds 6, 10,
     * 11 and 12, so kinds 10 and 12 get a column or tower behind and a bubble in front.
     */
    void drawEffects(Graphics graphics, boolean front)
    {
        // The walk order follows direction2: rising indexes for 0 and falling indexes for 1.
        int delta = direction2 == 0 ? 1 : -1;

        for (int index = cursorA; isBefore(index, cursorB); index += delta)
        {
            if (front)
            {
                if (traps[index].kind == 6)
                {
                    drawBeam(graphics, baseX + traps[index].startX, baseY2 + traps[index].startY, baseX + traps[index].targetX, baseY2 + traps[index].targetY, traps[index].stepCount);
                }
                else if (traps[index].kind == 11)
                {
                    // Kind 11 is a bubble at the target plus three wall cells placed 20 pixels
                    // apart from the start point.
                    drawBubble(graphics, baseX + traps[index].targetX, baseY2 + traps[index].targetY, traps[index].stepCount);
                    drawWall(graphics, baseX + traps[index].startX, baseY2 + traps[index].startY, traps[index].width, traps[index].height, traps[index].stepCount);
                    drawWall(graphics, baseX + traps[index].startX + 20, baseY2 + traps[index].startY, traps[index].width, traps[index].height, traps[index].stepCount);
                    drawWall(graphics, baseX + traps[index].startX + 20 + 20, baseY2 + traps[index].startY, traps[index].width, traps[index].height, traps[index].stepCount);
                }
                else if (traps[index].kind >= 10 && traps[index].kind <= 12)
                {
                    drawBubble(graphics, baseX + traps[index].targetX, baseY2 + traps[index].targetY, traps[index].stepCount);
                }
            }
            else if (traps[index].kind == 5)
            {
                drawEggStack(graphics, baseX + traps[index].startX, baseY2 + traps[index].startY, traps[index].width, traps[index].height, traps[index].stepCount);
            }
            else if (traps[index].kind == 13)
            {
                drawLimb(graphics, baseX + traps[index].startX, baseY2 + traps[index].startY, traps[index].width, traps[index].height, traps[index].index, traps[index].stepCount);
            }
            else if (traps[index].kind == 10)
            {
                drawColumn(graphics, baseX + traps[index].startX, baseY2 + traps[index].startY, baseY2 + traps[index].sideFlag);
            }
            else if (traps[index].kind == 12)
            {
                drawTower(graphics, baseX + traps[index].startX, baseY2 + traps[index].startY, baseY2 + traps[index].sideFlag);
            }
        }
    }

    /**
     * Splits height into three rows, repeating the same cell in each. Frame 0 draws coinImage at
     * each row's corner. Other frames centre 50 by 52 column frame - 1. Example: width 60 and
     * height 90 give rowHeight 30, x offset 5 and y offset (30 - 52) >> 1 = -11.
     */
    void drawEggStack(Graphics graphics, int x, int y, int width, int height, int frame)
    {
        int frameWidth = 50;
        int frameHeight = 52;
        int rowHeight = height / 3;

        for (int row = 0; row < 3; ++row)
        {
            if (frame == 0)
            {
                game.drawImage(graphics, coinImage, x, y, 20);
            }
            else
            {
                game.drawRegion(graphics, bodyImage, x + (width - frameWidth >> 1), y + (rowHeight - frameHeight >> 1), (frame - 1) * frameWidth, 0, frameWidth, frameHeight);
            }

            y += rowHeight;
        }
    }

    void drawColumn(Graphics graphics, int x, int y, int clipTop)
    {
        // clip away everything above clipTop while drawing the column
        game.clipY = clipTop;
        // The clip runs from clipTop down to the screen bottom, and the shared game.clipY and
        // game.clipHeight are written so later setClip calls use it.
        game.clipHeight = game.screenHeight - game.clipY;
        graphics.setClip(game.clipX, game.clipY, game.clipWidth, game.clipHeight);
        game.drawImage(graphics, hammer, x, y, 20);
        // The repeated slice is taken from source x 5, so moving x by 5 lines it up with the same
        // column of the top image.
        x += 5;

        // Stacks 10-pixel slices upward until one would start at or above clipTop - 10. Example: y
        // 100 and clipTop 60 give slices at 90, 80, 70 and 60.
        for (int segmentY = y - 10; segmentY > clipTop - 10; segmentY -= 10)
        {
            game.drawRegion(graphics, hammer, x, segmentY, 5, 0, 10, 10);
        }

        // Resets to full screen height; without this, drawing after this call would stay clipped
        // above clipTop.
        game.clipY = 0;
        game.clipHeight = game.screenHeight;
        graphics.setClip(game.clipX, game.clipY, game.clipWidth, game.clipHeight);
    }

    /**
     * frame is step / 5 capped at 2; step 7 gives 1, which becomes column 3 when direction2 is 1.
     */
    void drawWall(Graphics graphics, int x, int y, int width, int height, int step)
    {
        int frame = step / 5;

        if (frame > 2)
        {
            frame = 2;
        }

        if (direction2 == 1 && frame == 1)
        {
            frame = 3;
        }

        game.drawRegion(graphics, lockImage, x, y, frame * width, 0, width, height);
    }

    void drawTower(Graphics graphics, int x, int y, int clipBottom)
    {
        // The fourth argument is a height, so the clip ends at game.clipY + clipBottom, which is
        // screen row clipBottom while game.clipY is 0.
        graphics.setClip(game.clipX, game.clipY, game.clipWidth, clipBottom);
        game.drawImage(graphics, doorImage, x, y, 20);

        // Repeats a 10-pixel band from source row 31, starting 41 pixels below the top, until it
        // reaches clipBottom.
        for (int segmentY = y + 41; segmentY < clipBottom; segmentY += 10)
        {
            game.drawRegion(graphics, doorImage, x, segmentY, 0, 31, 20, 10);
        }

        // Restores the clip from the game fields, which drawTower does not change.
        graphics.setClip(game.clipX, game.clipY, game.clipWidth, game.clipHeight);
    }

    void drawBubble(Graphics graphics, int x, int y, int frame)
    {
        int width = 34;
        int height = 33;
        int unused = 0;
        // frame & 3 cycles four 34-pixel columns, centred on x and y.
        game.drawRegion(graphics, handle, x - (width >> 1), y - (height >> 1), (frame & 3) * width, 0, width, height);
    }

    /**
     * Draws a cell of cannon: column by orientation, row by direction2. Steps 0 to 11 add a
     * two-pixel line from a fixed root to a moving tip. Steps 12 to 19 send three icons outward.
     * Higher steps draw only the cell.
     */
    void drawLimb(Graphics graphics, int x, int y, int cellWidth, int cellHeight, int cellIndex, int step)
    {
        int orientation = orientationOf(cellIcons[cellIndex]);
        int srcX = orientation * cellWidth;
        int srcY = direction2 == 0 ? 0 : cellHeight;
        game.drawRegion(graphics, cannon, x, y, srcX, srcY, cellWidth, cellHeight);

        if (step <= 11)
        {
            int tipDx;
            int rootDx;

            if (direction2 == 0)
            {
                tipDx = endpointX[orientation][step];
                rootDx = endpointX[orientation][12];
            }
            else
            {
                // Mirroring flips the orientation to 2 - orientation and reflects x across
                // cellWidth. Example: cellWidth 40 and orientation 0 at step 0 become row 2, so
                // tipDx is 40 - 31 = 9. The flipped value is also used for the y lookups and the
                // thickening below.
                orientation = 2 - orientation;
                tipDx = cellWidth - endpointX[orientation][step];
                rootDx = cellWidth - endpointX[orientation][12];
            }

            int tipDy = bounceOffsets[orientation][step];
            int rootDy = bounceOffsets[orientation][12];
            int tipX = tipDx + x;
            int tipY = tipDy + y;
            int rootX = rootDx + x;
            int rootY = rootDy + y;
            int tipX2 = tipX;
            int tipY2 = tipY;
            int rootX2 = rootX;
            int rootY2 = rootY;

            // second line one pixel apart makes the line two pixels thick
            if (orientation == 0)
            {
                tipY2 = tipY + 1;
                rootY2 = rootY + 1;
            }
            else
            {
                tipX2 = tipX - 1;
                rootX2 = rootX - 1;
            }

            graphics.setColor(0, 0, 0);

            // Endpoints are ordered so each line is drawn from its smaller x; the thickening line
            // follows the same order.
            if (tipX < rootX)
            {
                graphics.drawLine(tipX, tipY, rootX, rootY);
                graphics.drawLine(tipX2, tipY2, rootX2, rootY2);
            }
            else
            {
                graphics.drawLine(rootX, rootY, tipX, tipY);
                graphics.drawLine(rootX2, rootY2, tipX2, tipY2);
            }

            // The mark at the tip appears from step 1 on and alternates its two frames with the
            // step's parity.
            if (step > 0)
            {
                drawMark(graphics, tipX, tipY, step);
            }
        }
        else if (step <= 19)
        {
            // Rebases step to 0 to 7. The second and third icons use step - 2, so they trail the
            // first by two steps. Integer division truncates, so their frame is -1 at step 0 and 0
            // at step 1.
            step -= 12;

            if (direction2 == 0)
            {
                if (orientation == 0)
                {
                    drawPanelIcon(graphics, x + 33 + step * 7, y + 8 - step * 7, step / 2);
                    drawPanelIcon(graphics, x + 28, y + 3 - (step - 2) * 10, (step - 2) / 2);
                    drawPanelIcon(graphics, x + 38 + (step - 2) * 10, y + 13, (step - 2) / 2);
                }
                else if (orientation == 1)
                {
                    drawPanelIcon(graphics, x + 38 + step * 10, y + 18, step / 2);
                    drawPanelIcon(graphics, x + 38 + (step - 2) * 7, y + 11 - (step - 2) * 7, (step - 2) / 2);
                    drawPanelIcon(graphics, x + 38 + (step - 2) * 7, y + 25 + (step - 2) * 7, (step - 2) / 2);
                }
                else
                {
                    drawPanelIcon(graphics, x + 24 + step * 5, y + 17 + step * 5, step / 2);
                    drawPanelIcon(graphics, x + 27 + (step - 2) * 7, y + 20, (step - 2) / 2);
                    drawPanelIcon(graphics, x + 20, y + 27 + (step - 2) * 7, (step - 2) / 2);
                }
            }
            else if (orientation == 0)
            {
                drawPanelIcon(graphics, x + 8 - step * 7, y + 34 + step * 7, step / 2);
                drawPanelIcon(graphics, x + 3 - (step - 2) * 10, y + 29, (step - 2) / 2);
                drawPanelIcon(graphics, x + 13, y + 39 + (step - 2) * 10, (step - 2) / 2);
            }
            else if (orientation == 1)
            {
                drawPanelIcon(graphics, x + 3 - step * 10, y + 18, step / 2);
                drawPanelIcon(graphics, x + 3 - (step - 2) * 7, y + 11 - (step - 2) * 7, (step - 2) / 2);
                drawPanelIcon(graphics, x + 3 - (step - 2) * 7, y + 25 + (step - 2) * 7, (step - 2) / 2);
            }
            else
            {
                drawPanelIcon(graphics, x + 8 - step * 7, y + 8 - step * 7, step / 2);
                drawPanelIcon(graphics, x + 3, y + 3 - (step - 2) * 10, (step - 2) / 2);
                drawPanelIcon(graphics, x + 13 - (step - 2) * 10, y + 13, (step - 2) / 2);
            }
        }
    }

    /**
     * Centres a 16 by 16 cell of dotImage; frame & 1 alternates between two columns.
     */
    void drawMark(Graphics graphics, int x, int y, int frame)
    {
        int width = 16;
        int height = 16;
        game.drawRegion(graphics, dotImage, x - (width >> 1), y - (height >> 1), (frame & 1) * width, 0, width, height);
    }

    /**
     * Draws arrowImage with its corner at the start point, then begins the beam 12 pixels right
     * and down from that corner. Mode 0 and mode -1 add a six-line beam; any other mode draws only
     * the image.
     */
    void drawBeam(Graphics graphics, int fromX, int fromY, int toX, int toY, int mode)
    {
        game.drawImage(graphics, arrowImage, fromX, fromY, 20);
        fromX += 12;
        fromY += 12;

        if (mode == 0)
        {
            // The first colour is used for the two centre lines, the second for the pair just
            // outside them, and the third for the outermost pair.
            graphics.setColor(16767826);
            graphics.drawLine(fromX, fromY - 1, toX, toY - 1);
            graphics.drawLine(fromX, fromY, toX, toY);
            graphics.setColor(9727232);
            graphics.drawLine(fromX, fromY - 2, toX, toY - 2);
            graphics.drawLine(fromX, fromY + 1, toX, toY + 1);
            graphics.setColor(6501384);
            graphics.drawLine(fromX, fromY - 3, toX, toY - 3);
            graphics.drawLine(fromX, fromY + 2, toX, toY + 2);
        }
        else if (mode == -1)
        {
            // nearly vertical beams are thickened sideways, others up and down
            if (toX < fromX - 14 || toX > fromX + 14)
            {
                graphics.setColor(16767826);
                graphics.drawLine(fromX, fromY - 1, toX, toY - 1);
                graphics.drawLine(fromX, fromY, toX, toY);
                graphics.setColor(9727232);
                graphics.drawLine(fromX, fromY - 2, toX, toY - 2);
                graphics.drawLine(fromX, fromY + 1, toX, toY + 1);
                graphics.setColor(6501384);
                graphics.drawLine(fromX, fromY - 3, toX, toY - 3);
                graphics.drawLine(fromX, fromY + 2, toX, toY + 2);
            }
            else
            {
                graphics.setColor(16767826);
                graphics.drawLine(fromX - 1, fromY, toX - 1, toY);
                graphics.drawLine(fromX, fromY, toX, toY);
                graphics.setColor(9727232);
                graphics.drawLine(fromX - 2, fromY, toX - 2, toY);
                graphics.drawLine(fromX + 1, fromY, toX + 1, toY);
                graphics.setColor(6501384);
                graphics.drawLine(fromX - 3, fromY, toX - 3, toY);
                graphics.drawLine(fromX + 2, fromY, toX + 2, toY);
            }
        }
    }
}
