/**
 * Runs the per-frame collision logic for one level: updateObjects and updateMonsters each visit
 * only their active index range, stepping upward when direction is 0 and downward when it is 1,
 * with isBefore as the loop bound. Every test goes through GameMain.hitTest and compares boxes.
 * The player's box is 20x31, centred on playerX with its bottom at playerY. The four followers
 * have roughly 16x18 boxes, centred on pos with their bottom at cost. The third box is the object,
 * monster or shot. A contact changes shared fields (hitTimer, actionState, the swing values,
 * score, combo, lastHit, hitCount, pushX and pushY), and damage to the player goes through
 * takeHit. A follower whose predecessor already has span 70 takes span 70 on contact, so that
 * marking can spread down the chain in a single pass.
 */
class LevelData implements GameConstants
{
    GameMain game;
    /**
     * Four entries; every follower is tested against monsters, shots and hazards, and followers[3]
     * alone catches type 6 objects.
     */
    CursorTracker[] followers;
    ObjectLayout[] objects;
    RouteFollower[] monsters;
    int frameCount;
    int viewX;
    int viewY;
    /**
     * Either 0 or 1. It sets the loop step, mirrors slopes as 2 - slope, picks the swing angles
     * and flips the sign of horizontal monster motion.
     */
    int direction;
    int runSpeed;
    int anchorX;
    int anchorY;
    /**
     * Angle passed to cosDeg and sinDeg; a type 6 catch sets it, and the release target is placed
     * along it.
     */
    int angle;
    int swingPhase;
    int swingStep;
    int playerState;
    int playerX;
    int playerY;
    int phase;
    int powerTimer;
    int shieldTimer;
    int pushX;
    int pushY;
    int idleTimer;
    int hurtTimer;
    int moveX;
    int hitFlag;
    int aimLevel;
    int actionState;
    /**
     * Start of the visited object range; lastObject is the exclusive end in scroll order, so with
     * direction 1 firstObject is the larger index.
     */
    int firstObject;
    int lastObject;
    int firstMonster;
    int lastMonster;
    int score;
    int combo;
    /**
     * Set to -2 on a cannon hit or a catch, -10 on a plain object hit and -1 on a kill; a kill
     * adds the combo bonus only while this is negative.
     */
    int lastHit;
    int levelIndex;
    /**
     * Raised by each scoring hit, and lowered when the player touches a type 10, 11 or 12 object
     * whose timer is running.
     */
    int hitCount;
    boolean swingPrimed;
    boolean swingQueued;
    static final int BORDER_SIZE = 24;
    /**
     * Read per 20-pixel column (see shotX / 20) and by each object's cell; slopeIndex turns an
     * entry into a slope that is mirrored as 2 - slope.
     */
    byte[] cellIcons;
    // Monster hit box sizes, indexed by monster type - 20.
    static final int[] MONSTER_WIDTHS;
    static final int[] MONSTER_HEIGHTS;
    // Shot hit box sizes, indexed by shot kind.
    static final int[] SHOT_WIDTHS;
    static final int[] SHOT_HEIGHTS;
    boolean finished;

    // Whether index comes before end in the current scroll direction.
    boolean isBefore(final int index, final int end) {
        // Example: with direction 1, firstObject 9 and lastObject 4, the loop visits 9 down to 5.
        if (this.direction == 0) {
            if (index < end) {
                return true;
            }
        }
        else if (index > end) {
            return true;
        }
        return false;
    }
    
    /**
     * Each object goes through up to three stages: it advances a running hitTimer, then checks
     * whether the player or a follower sets it off, then checks whether it hurts the player or
     * marks followers. While its hitTimer is positive, only types 10, 11 and 12 go on past the
     * first stage; every other type leaves through continue, so a type 5 object that has been set
     * off no longer hurts.
     */
    void updateObjects() {
        int step = (this.direction == 0) ? 1 : -1;
        for (int i = this.firstObject; this.isBefore(i, this.lastObject); i += step) {
            // hitTimer counts frames since the object was set off. 0 means idle, and -1 marks a
            // released type 6 object, which every later branch then passes over.
            if (this.objects[i].hitTimer > 0) {
                final ObjectLayout objectLayout = this.objects[i];
                ++objectLayout.hitTimer;
                if (this.objects[i].type == 10) {
                    // Type 10 rises 4 per frame until y reaches limit; it may overshoot, e.g. y 10
                    // with limit 8 ends at 6.
                    if (this.objects[i].y > this.objects[i].limit) {
                        this.objects[i].y -= 4;
                    }
                }
                else if (this.objects[i].type == 12) {
                    // Type 12 drops 6 per frame until y reaches limit, with the same possible
                    // overshoot downward.
                    if (this.objects[i].y < this.objects[i].limit) {
                        this.objects[i].y += 6;
                    }
                }
                else if (this.objects[i].type != 11) {
                    if (this.objects[i].type == 13) {
                        // Fires once, on the frame the timer reaches 12, which is eleven frames
                        // after a follower lit it at 1.
                        if (this.objects[i].hitTimer == 12) {
                            int slope = this.slopeIndex(this.cellIcons[this.objects[i].cell]);
                            if (this.direction == 1) {
                                // Mirroring swaps slopes 0 and 2 and leaves 1 as it is.
                                slope = 2 - slope;
                            }
                            // Slope 1 gives margins 14 and 7; the other slopes give 16 and 8.
                            final int margin = (slope == 1) ? 14 : 16;
                            if (GameMain.hitTest(this.playerX - 9, this.playerY - 31, 19, 31, this.objects[i].x, this.objects[i].y, this.objects[i].width, this.objects[i].height, margin, margin >> 1)) {
                                // A cannon hit on the player sets runSpeed to 0 and counts as a
                                // hit with lastHit -2.
                                this.runSpeed = 0;
                                this.lastHit = -2;
                                ++this.hitCount;
                            }
                            this.game.sound.play("/cannon_fire.wav", 5);
                        }
                        // A lit cannon skips the trigger and damage stages on every frame.
                        continue;
                    }
                    if (this.objects[i].type == 6) {
                        // The object stays held while followers[3] still overlaps it. Once that
                        // follower leaves, hitTimer becomes -1 and a target point is set 20 units
                        // from the object centre along angle.
                        if (!GameMain.hitTest(this.followers[3].pos - 8, this.followers[3].cost - 18, 16, 18, this.objects[i].x, this.objects[i].y, this.objects[i].width, this.objects[i].height, 18, 19)) {
                            final int distance = 20;
                            this.objects[i].hitTimer = -1;
                            final ObjectLayout objectLayout2 = this.objects[i];
                            final int left = this.objects[i].x;
                            final int width = this.objects[i].width;
                            // Each trig term is multiplied by the distance and shifted right by 10
                            // bits. The y line subtracts its term, so it has the opposite sign to
                            // x.
                            objectLayout2.targetX = left + (width >> 1) + (distance * GameMain.cosDeg(this.angle) >> 10);
                            this.objects[i].targetY = this.objects[i].y + (this.objects[i].height >> 1) - (distance * GameMain.sinDeg(this.angle) >> 10);
                        }
                    }
                    // Every type other than 10, 11 and 12 stops here while its timer runs.
                    continue;
                }
            }
            // Set off only while playerState is 5, actionState is 2 and phase is at least 3. The
            // continue then skips this frame's damage check, so the same bump cannot also hurt.
            if (this.objects[i].type == 5) {
                if (this.playerState == 5 && this.actionState == 2 && this.phase >= 3) {
                    if (GameMain.hitTest(this.playerX - 10, this.playerY - 31, 20, 31, this.objects[i].x, this.objects[i].y, this.objects[i].width, this.objects[i].height, 15, 0)) {
                        this.objects[i].hitTimer = 1;
                        this.game.sound.play("/bump_stone.wav", 10);
                        continue;
                    }
                }
            }
            else if (this.objects[i].type == 6) {
                if (this.playerState == 6 && this.actionState == 2 && this.phase >= 3 && this.objects[i].hitTimer == 0) {
                    int marginX;
                    int marginY;
                    // limit 1 widens both margins, and any cell icon other than 1 adds 2 to
                    // marginX; e.g. limit 1 on icon 0 gives margins 6 and 8.
                    if (this.objects[i].limit == 1) {
                        marginX = 4;
                        marginY = 8;
                    }
                    else {
                        marginX = 2;
                        marginY = 6;
                    }
                    if (this.cellIcons[this.objects[i].cell] != 1) {
                        marginX += 2;
                    }
                    if (GameMain.hitTest(this.followers[3].pos - 8, this.followers[3].cost - 18, 16, 18, this.objects[i].x, this.objects[i].y, this.objects[i].width, this.objects[i].height, marginX, marginY)) {
                        this.objects[i].hitTimer = 1;
                        // The catch puts actionState to 1 and anchors the swing at the object
                        // centre; aimLevel then picks the angle and swing values.
                        this.actionState = 1;
                        this.moveX = -1;
                        this.hitFlag = -1;
                        this.anchorX = this.objects[i].x + (this.objects[i].width >> 1);
                        this.anchorY = this.objects[i].y + (this.objects[i].height >> 1);
                        if (this.aimLevel == 0) {
                            // Direction 1 mirrors each angle about 270, so each pair sums to 540
                            // (225/315, 181/359, 137/403); that is why one case lies past 360.
                            if (this.direction == 0) {
                                this.angle = 225;
                            }
                            else {
                                this.angle = 315;
                            }
                            // aimLevel 0 gives swingPhase 0 and swingStep 2, aimLevel 1 gives 2
                            // and 3, and any other level gives 0 and 4.
                            this.swingPhase = 0;
                            this.swingStep = 2;
                        }
                        else if (this.aimLevel == 1) {
                            if (this.direction == 0) {
                                this.angle = 181;
                            }
                            else {
                                this.angle = 359;
                            }
                            this.swingPhase = 2;
                            this.swingStep = 3;
                        }
                        else {
                            if (this.direction == 0) {
                                this.angle = 137;
                            }
                            else {
                                this.angle = 403;
                            }
                            this.swingPhase = 0;
                            this.swingStep = 4;
                        }
                        this.swingPrimed = false;
                        this.swingQueued = false;
                        // A catch counts as a hit in the same way a cannon hit does.
                        this.lastHit = -2;
                        ++this.hitCount;
                        this.game.sound.play("/bump_obstacle.wav", 5);
                    }
                    else {
                        // A miss during the action sets hitFlag to 1; a catch sets it to -1.
                        this.hitFlag = 1;
                    }
                }
            }
            else if (this.objects[i].type == 13) {
                // A cannon can be lit only in playerState 13 with phase at least 3 and actionState
                // neither 1 nor 3. Any follower can light it using a 15x18 box, and the loop stops
                // at the first hit so the wick sound plays once.
                if (this.playerState == 13 && this.actionState != 1 && this.actionState != 3 && this.phase >= 3) {
                    int slope = this.slopeIndex(this.cellIcons[this.objects[i].cell]);
                    if (this.direction == 1) {
                        slope = 2 - slope;
                    }
                    int marginX;
                    int marginY;
                    // Slopes 0 and 1 share margins 8 and 8; mirrored slope 2 uses 12 and 13.
                    if (slope == 0) {
                        marginY = 8;
                        marginX = 8;
                    }
                    else if (slope == 1) {
                        marginY = 8;
                        marginX = 8;
                    }
                    else {
                        marginX = 12;
                        marginY = 13;
                    }
                    for (int j = 0; j < 4; ++j) {
                        if (GameMain.hitTest(this.followers[j].pos - 7, this.followers[j].cost - 18, 15, 18, this.objects[i].x, this.objects[i].y, this.objects[i].width, this.objects[i].height, marginX, marginY)) {
                            this.objects[i].hitTimer = 1;
                            this.actionState = 1;
                            this.game.sound.play("/cannon_wick.wav", 10);
                            break;
                        }
                    }
                }
            }
            else if (this.phase >= 3 && this.followers[0].span != 1 && this.followers[0].span != 70 && this.objects[i].hitTimer == 0) {
                for (int l = 0; l < 4; ++l) {
                    if (GameMain.hitTest(this.followers[l].pos - 8, this.followers[l].cost - 18, 16, 18, this.objects[i].targetX - 8, this.objects[i].targetY - 8, 16, 16, 6, 5)) {
                        this.objects[i].hitTimer = 1;
                        this.lastHit = -10;
                        ++this.hitCount;
                        this.game.sound.play("/bump_obstacle.wav", 5);
                        break;
                    }
                }
            }
            // Damage applies only while hurtTimer and shieldTimer are both zero or below; type 5
            // costs takeHit(5) and the other hazards cost 4.
            if (this.objects[i].type == 5) {
                if (this.hurtTimer <= 0 && this.shieldTimer <= 0) {
                    if (GameMain.hitTest(this.playerX - 10, this.playerY - 31, 20, 31, this.objects[i].x, this.objects[i].y, this.objects[i].width, this.objects[i].height, 15, 0)) {
                        this.takeHit(5);
                        this.hitFlag = 1;
                    }
                }
                // Follower f takes span 70 only if the one before it already has 70 (the player's
                // playerState for f 0). Because f rises, one pass can mark several followers in a
                // row: with playerState 70 and followers 0 and 1 both touching, both are marked.
                for (int f = 0; f < 4; ++f) {
                    if ((f == 0 && this.playerState == 70) || (f != 0 && this.followers[f - 1].span == 70)) {
                        if (GameMain.hitTest(this.followers[f].pos - 8, this.followers[f].cost - 18, 16, 18, this.objects[i].x, this.objects[i].y, this.objects[i].width, this.objects[i].height, 5, 0)) {
                            this.followers[f].span = 70;
                        }
                    }
                }
            }
            else if (this.objects[i].type == 10) {
                if (this.hurtTimer <= 0 && this.shieldTimer <= 0) {
                    if (GameMain.hitTest(this.playerX - 10, this.playerY - 31, 20, 31, this.objects[i].x, this.objects[i].y, this.objects[i].width, this.objects[i].height, 5, 8)) {
                        this.takeHit(4);
                        this.hitFlag = 1;
                        // overlapSide is applied on each axis against the same object box that
                        // caused the hit.
                        this.pushX = GameMain.overlapSide(this.playerX - 10, 20, this.objects[i].x, this.objects[i].width);
                        this.pushY = GameMain.overlapSide(this.playerY - 31, 31, this.objects[i].y, this.objects[i].height);
                        // Touching a type 10 object after it was set off takes one back from
                        // hitCount.
                        if (this.objects[i].hitTimer > 0) {
                            --this.hitCount;
                        }
                    }
                }
                for (int f = 0; f < 4; ++f) {
                    if ((f == 0 && this.playerState == 70) || (f != 0 && this.followers[f - 1].span == 70)) {
                        if (GameMain.hitTest(this.followers[f].pos - 8, this.followers[f].cost - 18, 16, 18, this.objects[i].x, this.objects[i].y, this.objects[i].width, this.objects[i].height, 0, 5)) {
                            this.followers[f].span = 70;
                        }
                    }
                }
            }
            else if (this.objects[i].type == 11) {
                // Type 11 hurts only while hitTimer is at most 7, which includes idle. Its box is
                // widened by 40 to the right of x, and the same widened box is used for
                // overlapSide and for the followers.
                if (this.hurtTimer <= 0 && this.objects[i].hitTimer <= 7 && this.shieldTimer <= 0) {
                    if (GameMain.hitTest(this.playerX - 10, this.playerY - 31, 20, 31, this.objects[i].x, this.objects[i].y, this.objects[i].width + 20 + 20, this.objects[i].height, 15, 5)) {
                        this.takeHit(4);
                        this.hitFlag = 1;
                        this.pushX = GameMain.overlapSide(this.playerX - 10, 20, this.objects[i].x, this.objects[i].width + 20 + 20);
                        this.pushY = GameMain.overlapSide(this.playerY - 31, 31, this.objects[i].y, this.objects[i].height);
                        if (this.objects[i].hitTimer > 0) {
                            --this.hitCount;
                        }
                    }
                }
                for (int f = 0; f < 4; ++f) {
                    if ((f == 0 && this.playerState == 70) || (f != 0 && this.followers[f - 1].span == 70)) {
                        if (GameMain.hitTest(this.followers[f].pos - 8, this.followers[f].cost - 18, 16, 18, this.objects[i].x, this.objects[i].y, this.objects[i].width + 20 + 20, this.objects[i].height, 10, 0)) {
                            this.followers[f].span = 70;
                        }
                    }
                }
            }
            else if (this.objects[i].type == 12) {
                if (this.hurtTimer <= 0 && this.shieldTimer <= 0) {
                    // Type 12 uses a larger vertical margin of 10 than type 10, which uses 8.
                    if (GameMain.hitTest(this.playerX - 10, this.playerY - 31, 20, 31, this.objects[i].x, this.objects[i].y, this.objects[i].width, this.objects[i].height, 5, 10)) {
                        this.takeHit(4);
                        this.hitFlag = 1;
                        this.pushX = GameMain.overlapSide(this.playerX - 10, 20, this.objects[i].x, this.objects[i].width);
                        this.pushY = GameMain.overlapSide(this.playerY - 31, 31, this.objects[i].y, this.objects[i].height);
                        if (this.objects[i].hitTimer > 0) {
                            --this.hitCount;
                        }
                    }
                }
                for (int f = 0; f < 4; ++f) {
                    if ((f == 0 && this.playerState == 70) || (f != 0 && this.followers[f - 1].span == 70)) {
                        if (GameMain.hitTest(this.followers[f].pos - 8, this.followers[f].cost - 18, 16, 18, this.objects[i].x, this.objects[i].y, this.objects[i].width, this.objects[i].height, 0, 5)) {
                            this.followers[f].span = 70;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * For each monster in the active range, this method picks a shot size row and advances the
     * state machine: 0 waiting, 1 active through update, 2 knocked back or dying, and 3 once the
     * death motion ends. It then tests follower hits on the body and contact damage with the
     * player. Last comes the shot: removal once it is off screen, deflection by followers, and
     * damage. Monster boxes are centred on x, with their bottom at y.
     */
    void updateMonsters() {
        // Types 27, 28 or 36, and 29 select shot rows 0, 1 and 2. Any other type keeps the row
        // chosen for the previous monster in the loop, which starts at 0.
        int shotKind = 0;
        final int step = (this.direction == 0) ? 1 : -1;
        for (int i = this.firstMonster; this.isBefore(i, this.lastMonster); i += step) {
            if (this.monsters[i].type == 27) {
                shotKind = 0;
            }
            else if (this.monsters[i].type == 28 || this.monsters[i].type == 36) {
                shotKind = 1;
            }
            else if (this.monsters[i].type == 29) {
                shotKind = 2;
            }
            if (this.monsters[i].state == 0) {
                if (this.direction == 0) {
                    // Activation waits until the player reaches triggerX in the scroll direction:
                    // at or past it going forward, at or before it going backward.
                    if (this.playerX >= this.monsters[i].triggerX) {
                        this.monsters[i].state = 1;
                    }
                }
                else if (this.playerX <= this.monsters[i].triggerX) {
                    this.monsters[i].state = 1;
                }
                // Not yet triggered: idle animation only. Type 20 cycles frames 0 to 3, and type
                // 30 cycles timer 0 to 7 with frame = timer >> 2, so it shows frame 0 for four
                // frames and then frame 1 for four.
                if (this.monsters[i].state != 1) {
                    if (this.monsters[i].flying) {
                        this.monsters[i].frame = -1;
                    }
                    else if (this.monsters[i].type == 37) {
                        this.monsters[i].frame = 4;
                    }
                    else if (this.monsters[i].type == 20) {
                        if (++this.monsters[i].frame >= 4) {
                            this.monsters[i].frame = 0;
                        }
                    }
                    else if (this.monsters[i].type == 30) {
                        if (++this.monsters[i].timer >= 8) {
                            this.monsters[i].timer = 0;
                        }
                        this.monsters[i].frame = this.monsters[i].timer >> 2;
                    }
                }
                else if (this.monsters[i].type == 30) {
                    // Reached only on the activation frame, since state was 0 at the top of this
                    // iteration and has just become 1; flying types not listed get the generic fly
                    // loop.
                    this.game.sound.play("/frog.wav", 8);
                }
                else if (this.monsters[i].type == 21) {
                    this.game.sound.playLoop("/snail.wav", 4, true, 5);
                }
                else if (this.monsters[i].type == 22) {
                    this.game.sound.play("/mouse.wav", 8);
                }
                else if (this.monsters[i].type == 32) {
                    this.game.sound.playLoop("/spider.wav", 6, true, 5);
                }
                else if (this.monsters[i].type == 37) {
                    this.game.sound.play("/bat.wav", 5);
                }
                else if (this.monsters[i].type == 29) {
                    this.game.sound.play("/cannon_fire.wav", 5);
                }
                else if (this.monsters[i].type == 27) {
                    this.game.sound.play("/bear_ax.wav", 10);
                }
                else if (this.monsters[i].type == 33) {
                    this.game.sound.play("/mole.wav", 10);
                }
                else if (this.monsters[i].type == 25 || this.monsters[i].type == 35) {
                    this.game.sound.playLoop("/helicopter.wav", 10, true, 5);
                }
                else if (this.monsters[i].type == 28 || this.monsters[i].type == 36) {
                    this.game.sound.playLoop("/bear_ax.wav", 4, true, 5);
                }
                else if (this.monsters[i].flying) {
                    this.game.sound.playLoop("/mon_fly.wav", 4, true, 5);
                }
            }
            if (this.monsters[i].state == 1) {
                this.monsters[i].update();
            }
            else if (this.monsters[i].state == 2) {
                // Dying: the monster drifts by its velocity, with x mirrored for direction 1,
                // while timer runs 0 to 9, then moves to state 3. At 36 per frame, a heading 2
                // kill travels 360 horizontally.
                if (this.monsters[i].health <= 0) {
                    if (this.direction == 0) {
                        final RouteFollower routeFollower = this.monsters[i];
                        routeFollower.x += this.monsters[i].velocityX;
                    }
                    else {
                        final RouteFollower routeFollower2 = this.monsters[i];
                        routeFollower2.x -= this.monsters[i].velocityX;
                    }
                    final RouteFollower routeFollower3 = this.monsters[i];
                    routeFollower3.y += this.monsters[i].velocityY;
                    if (this.monsters[i].timer >= 10) {
                        this.monsters[i].state = 3;
                    }
                }
                else if (this.monsters[i].timer >= 3) {
                    this.monsters[i].state = 1;
                }
                else if (this.monsters[i].flying) {
                    // Flying monsters are placed relative to the player rather than moved from
                    // their own spot. Variant 0 climbs 10 per frame above the player, variant 1
                    // moves diagonally by 7 and 7, and variant 2 moves ahead by 10 at the player's
                    // height.
                    if (this.monsters[i].variant == 0) {
                        this.monsters[i].x = this.playerX;
                        final RouteFollower routeFollower4 = this.monsters[i];
                        routeFollower4.offsetY -= 10;
                        this.monsters[i].y = this.playerY + this.monsters[i].offsetY;
                    }
                    else if (this.monsters[i].variant == 1) {
                        final RouteFollower routeFollower5 = this.monsters[i];
                        routeFollower5.offsetX += 7;
                        if (this.direction == 0) {
                            this.monsters[i].x = this.playerX + this.monsters[i].offsetX;
                        }
                        else {
                            this.monsters[i].x = this.playerX - this.monsters[i].offsetX;
                        }
                        final RouteFollower routeFollower6 = this.monsters[i];
                        routeFollower6.offsetY -= 7;
                        this.monsters[i].y = this.playerY + this.monsters[i].offsetY;
                    }
                    else if (this.monsters[i].variant == 2) {
                        final RouteFollower routeFollower7 = this.monsters[i];
                        routeFollower7.offsetX += 10;
                        if (this.direction == 0) {
                            this.monsters[i].x = this.playerX + this.monsters[i].offsetX;
                        }
                        else {
                            this.monsters[i].x = this.playerX - this.monsters[i].offsetX;
                        }
                        this.monsters[i].y = this.playerY;
                    }
                }
                else if (this.monsters[i].variant == 1) {
                    if (this.direction == 0) {
                        final RouteFollower routeFollower8 = this.monsters[i];
                        routeFollower8.x += 17;
                    }
                    else {
                        final RouteFollower routeFollower9 = this.monsters[i];
                        routeFollower9.x -= 17;
                    }
                }
                else {
                    if (this.direction == 0) {
                        final RouteFollower routeFollower10 = this.monsters[i];
                        routeFollower10.x += 12;
                    }
                    else {
                        final RouteFollower routeFollower11 = this.monsters[i];
                        routeFollower11.x -= 12;
                    }
                    if (this.monsters[i].variant == 0) {
                        final RouteFollower routeFollower12 = this.monsters[i];
                        routeFollower12.y -= 12;
                    }
                    else {
                        final RouteFollower routeFollower13 = this.monsters[i];
                        routeFollower13.y += 12;
                    }
                }
                // The timer advances on every frame in state 2, whether the monster is dying or
                // knocked back.
                final RouteFollower routeFollower14 = this.monsters[i];
                ++routeFollower14.timer;
            }
            // Rows 0 to 18 of the size tables cover types 20 to 38.
            final int kind = this.monsters[i].type - 20;
            // A body hit needs phase exactly 3 and state below 2, and type 33 counts only once
            // active. Only followers 1 to 3 can hit, and the break allows one hit per monster per
            // frame.
            if (this.followers[0].span != 1 && this.followers[0].span != 70 && this.phase == 3 && this.monsters[i].state < 2 && (this.monsters[i].type != 33 || this.monsters[i].state == 1)) {
                for (int j = 1; j < 4; ++j) {
                    if (GameMain.hitTest(this.followers[j].pos - 8, this.followers[j].cost - 18, 16, 18, this.monsters[i].x - (MONSTER_WIDTHS[kind] >> 1), this.monsters[i].y - MONSTER_HEIGHTS[kind], MONSTER_WIDTHS[kind], MONSTER_HEIGHTS[kind], 5, 5)) {
                        this.idleTimer = 0;
                        this.monsters[i].state = 2;
                        this.monsters[i].timer = 0;
                        // While powerTimer runs, each hit removes 2 health instead of 1.
                        if (this.powerTimer > 0) {
                            final RouteFollower routeFollower15 = this.monsters[i];
                            routeFollower15.health -= 2;
                        }
                        else {
                            final RouteFollower routeFollower16 = this.monsters[i];
                            --routeFollower16.health;
                        }
                        if (this.monsters[i].health <= 0) {
                            // variant plus aimLevel picks the death heading: 0 straight up, 1
                            // diagonal up, 2 level, 3 diagonal down, 4 or more straight down. 25
                            // is about 36 divided by the square root of 2, so diagonal kills move
                            // at about the same speed.
                            final int heading = this.monsters[i].variant + this.aimLevel;
                            if (heading == 0) {
                                this.monsters[i].velocityX = 0;
                                this.monsters[i].velocityY = -36;
                            }
                            else if (heading == 1) {
                                this.monsters[i].velocityX = 25;
                                this.monsters[i].velocityY = -25;
                            }
                            else if (heading == 2) {
                                this.monsters[i].velocityX = 36;
                                this.monsters[i].velocityY = 0;
                            }
                            else if (heading == 3) {
                                this.monsters[i].velocityX = 25;
                                this.monsters[i].velocityY = 25;
                            }
                            else {
                                this.monsters[i].velocityX = 0;
                                this.monsters[i].velocityY = 36;
                            }
                            // A powered kill shows frame 12 and adds 10 on top of any combo bonus.
                            if (this.powerTimer > 0) {
                                this.monsters[i].frame = 12;
                                this.score += 10;
                            }
                            else {
                                this.monsters[i].frame = 10;
                            }
                            if (this.lastHit < 0) {
                                // The bonus is 10 + 5 * combo, e.g. 20 at combo 2, and combo then
                                // rises by one.
                                this.score += 10 + this.combo * 5;
                                ++this.combo;
                            }
                            this.lastHit = -1;
                            ++this.hitCount;
                        }
                        else {
                            this.monsters[i].frame = 11;
                        }
                        // pending and bias keep the position where the hit landed, taken before
                        // any knockback.
                        this.monsters[i].pending = this.monsters[i].x;
                        this.monsters[i].bias = this.monsters[i].y;
                        this.game.sound.play("/bump_monster.wav", 5);
                        break;
                    }
                }
            }
            // Only active monsters hurt the player or mark followers; knocked-back or dying ones
            // do not.
            if (this.monsters[i].state == 1) {
                if (this.hurtTimer <= 0 && this.shieldTimer <= 0) {
                    if (GameMain.hitTest(this.playerX - 10, this.playerY - 31, 20, 31, this.monsters[i].x - (MONSTER_WIDTHS[kind] >> 1), this.monsters[i].y - MONSTER_HEIGHTS[kind], MONSTER_WIDTHS[kind], MONSTER_HEIGHTS[kind], 5, 5)) {
                        this.takeHit(4);
                        this.hitFlag = 1;
                        this.pushX = GameMain.overlapSide(this.playerX - 10, 20, this.monsters[i].x - (MONSTER_WIDTHS[kind] >> 1), MONSTER_WIDTHS[kind]);
                        this.pushY = GameMain.overlapSide(this.playerY - 31, 31, this.monsters[i].y - MONSTER_HEIGHTS[kind], MONSTER_HEIGHTS[kind]);
                    }
                }
                for (int k = 0; k < 4; ++k) {
                    if ((k == 0 && this.playerState == 70) || (k != 0 && this.followers[k - 1].span == 70)) {
                        if (GameMain.hitTest(this.followers[k].pos - 8, this.followers[k].cost - 18, 16, 18, this.monsters[i].x - (MONSTER_WIDTHS[kind] >> 1), this.monsters[i].y - MONSTER_HEIGHTS[kind], MONSTER_WIDTHS[kind], MONSTER_HEIGHTS[kind], 0, 0)) {
                            this.followers[k].span = 70;
                        }
                    }
                }
            }
            this.monsters[i].adjustTarget();
            if (this.monsters[i].shotState == 3) {
                // A deflected shot is dropped once it leaves the screen.
                if (!GameMain.hitTest(this.viewX + this.monsters[i].shotX, this.viewY + this.monsters[i].shotY, SHOT_WIDTHS[shotKind], SHOT_HEIGHTS[shotKind], 0, 0, this.game.screenWidth, this.game.screenHeight, -SHOT_WIDTHS[shotKind], -SHOT_HEIGHTS[shotKind])) {
                    this.monsters[i].shotState = 4;
                }
            }
            // Any follower touching a live shot (state 1 or 2) sets it to state 3 and sends it
            // back with a velocity chosen by slope + aimLevel. The headings match the death
            // headings except that x is negative. This runs before the shot damage check, so a
            // shot deflected this frame cannot also hurt the player.
            if (this.followers[0].span != 1 && this.followers[0].span != 70 && this.phase >= 3 && (this.monsters[i].shotState == 1 || this.monsters[i].shotState == 2)) {
                for (int l = 0; l < 4; ++l) {
                    if (GameMain.hitTest(this.followers[l].pos - 8, this.followers[l].cost - 18, 16, 18, this.monsters[i].shotX, this.monsters[i].shotY, SHOT_WIDTHS[shotKind], SHOT_HEIGHTS[shotKind], 0, 0)) {
                        this.idleTimer = 0;
                        this.monsters[i].shotState = 3;
                        // shotX / 20 gives the 20-pixel column under the shot, whose icon sets the
                        // deflection slope.
                        int slope = this.slopeIndex(this.cellIcons[this.monsters[i].shotX / 20]);
                        if (this.direction == 1) {
                            slope = 2 - slope;
                        }
                        final int heading = slope + this.aimLevel;
                        if (heading == 0) {
                            this.monsters[i].shotVelocityX = 0;
                            this.monsters[i].shotVelocityY = -36;
                        }
                        else if (heading == 1) {
                            this.monsters[i].shotVelocityX = -25;
                            this.monsters[i].shotVelocityY = -25;
                        }
                        else if (heading == 2) {
                            this.monsters[i].shotVelocityX = -36;
                            this.monsters[i].shotVelocityY = 0;
                        }
                        else if (heading == 3) {
                            this.monsters[i].shotVelocityX = -25;
                            this.monsters[i].shotVelocityY = 25;
                        }
                        else {
                            this.monsters[i].shotVelocityX = 0;
                            this.monsters[i].shotVelocityY = 36;
                        }
                        this.game.sound.play("/bump_monster.wav", 5);
                    }
                }
            }
            // Live shots hurt the player with margins 4 and 4 and can mark followers in the same
            // chain order used for objects.
            if (this.monsters[i].shotState == 1 || this.monsters[i].shotState == 2) {
                if (this.hurtTimer <= 0 && this.shieldTimer <= 0) {
                    if (GameMain.hitTest(this.playerX - 10, this.playerY - 31, 20, 31, this.monsters[i].shotX, this.monsters[i].shotY, SHOT_WIDTHS[shotKind], SHOT_HEIGHTS[shotKind], 4, 4)) {
                        this.takeHit(4);
                        this.hitFlag = 1;
                        this.pushX = GameMain.overlapSide(this.playerX - 10, 20, this.monsters[i].shotX, SHOT_WIDTHS[shotKind]);
                        this.pushY = GameMain.overlapSide(this.playerY - 31, 31, this.monsters[i].shotY, SHOT_HEIGHTS[shotKind]);
                    }
                }
                for (int f = 0; f < 4; ++f) {
                    if ((f == 0 && this.playerState == 70) || (f != 0 && this.followers[f - 1].span == 70)) {
                        if (GameMain.hitTest(this.followers[f].pos - 8, this.followers[f].cost - 18, 16, 18, this.monsters[i].shotX, this.monsters[i].shotY, SHOT_WIDTHS[shotKind], SHOT_HEIGHTS[shotKind], 0, 0)) {
                            this.followers[f].span = 70;
                        }
                    }
                }
            }
        }
    }
    
    static {
        // Nineteen widths and heights, one per monster type from 20 to 38; the three shot rows are
        // square, at 21, 16 and 14.
        int[] monsterWidths = { 25, 44, 30, 41, 33, 48, 32, 52, 35, 37, 23, 25, 38, 32, 33, 48, 35, 48, 27 };
        MONSTER_WIDTHS = monsterWidths;
        int[] monsterHeights = { 24, 22, 29, 38, 34, 32, 32, 54, 40, 36, 28, 29, 30, 26, 34, 32, 40, 36, 56 };
        MONSTER_HEIGHTS = monsterHeights;
        int[] shotWidths = { 21, 16, 14 };
        SHOT_WIDTHS = shotWidths;
        int[] shotHeights = { 21, 16, 14 };
        SHOT_HEIGHTS = shotHeights;
    }
}
