/*
 * Holds the live state of one play session: many counters, flags, lookup tables and Image slots,
 * all package-visible so other game code reads and writes them directly. The constructor clears the
 * shared game's hintShown flags, builds four CursorTracker actors and derives limitX and
 * windowLength from the screen width. It then picks a level index from the variant. Variant 1 uses
 * the game's selected level, selected item and chapterSeen to run loadIntro, load a level with
 * title music, or fall back to reset(false). Every other variant maps to a fixed level index and
 * always resets. loadIntro depends on the actors array the constructor builds first.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
/**
 * Implementing GameConstants lets the class and its users refer to those constants without
 * qualification.
 */
class LevelData implements GameConstants
{

  /**
   * Shared game object, stored first in the constructor because every later step reads
   * screenWidth, bottomY, selection fields or sound through it.
   */
  GameMain game;
  /**
     * moveActors reads entries 0 to 3, and each actor's followMode picks the rule that places it;
     * actor i is positioned relative to actor i - 1, so the chain trails the player.
     */
  CursorTracker[] actors;
  /**
   * scrollWindow's cursor walks stop at the first entry outside the window, so layouts, obstacles
   * and items are each expected in ascending cell order (index, tileIndex and column respectively).
   */
  ObjectLayout[] layouts;
  /**
   * The stage's route monsters in cell order; the 1050 cutscene makes a one-entry array whose index
   * 0 is the chasing figure in step 4.
   */
  RouteFollower[] obstacles;
  ChickSprite[] items;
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
  /**
   * A value of 1 selects the story layout (progress bar, timer, loadStep, item discovery).
   * Values 2 to 5 pick which generator fills new cells during play, and variants of 2 or more
   * keep a best score in scores[variant - 1].
   */
  int variant;
  int levelIndex;
  /**
   * Counts up from 0 during play and stops at 100. Value 0 plays the stage-start tune, 20 plays
   * the "go" sound, and 7 to 17 show the start banner.
   */
  int startTimer;
  /**
   * Frame counter for state 1002; the transition ends once it passes 5.
   */
  int transitionFrame;
  /**
   * Number of opening frames; the opening moves to play when tick reaches it.
   */
  int openingFrames;
  int menuChickFrame;
  /**
   * Zero while idle. Any positive value starts the clear countdown, and once it passes 10 the
   * rank, points and save are worked out.
   */
  int hiddenTimer;
  /**
   * Set to -1 before entering 1003 so that the first result frame, which increments first,
   * passes 0 to drawClearScreen.
   */
  int resultFrame;
  /**
   * 0 shows the time page of drawClearScreen and 1 the score page; the first accepted key moves
   * from 0 to 1.
   */
  int resultPage;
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
   * Threshold compared with sound.remainingTime. After the pig sound plays, it is
   * re-armed with a negated value from GameMain.randomRange(10, 30).
   */
  int pigSoundThreshold;
  /**
	 * Indexes into hintCellKeys of up to two entries whose stage key matches the current stage; -1
	 * marks an unused slot.
	 */
  int[] hintSlots = new int[2];
  /**
   * scrollWindow derives the first visible cell from it as -baseX / 20 - 3, so baseX -400 gives
   * cell 17 before clamping.
   */
  int baseX;
  int baseY2;
  /**
   * speedX is the horizontal step and speedY the upward step applied to the player each frame in
   * 1002; in 1050, speedY is the vertical speed of the knock-back arc.
   */
  int speedX;
  /**
   * Vertical velocity for land: playerY -= speedY each call, so a positive value raises the player
   * and a negative one pushes it toward the floor.
   */
  int speedY;
  /**
     * Read as 0 or 1: it sets the walk direction over layouts in drawTraps, mirrors drawCannon,
     * turns wall frame 1 into 3 and is the default chick facing.
     */
  int stageDirection;
  /**
   * -1 while idle; otherwise it counts up and returns to -1 on reaching 19.
   */
  int boostTimer;
  /**
   * anchorX, anchorY and swingAngle give the pivot and angle that case 6 hangs the actors from;
   * a negative swingAngle leaves them where they are.
   */
  int anchorX;
  int anchorY;
  /**
     * Angle passed to cosDeg and sinDeg; a type 6 catch sets it, and the release target is placed
     * along it.
     */
  int swingAngle;
  /**
   * Per-frame change of swingAngle; swingAcceleration is added to it every frame as an
   * acceleration.
   */
  int swingSpeed;
  int swingAcceleration;
  /**
   * Compared in case 3 against 45-wide sectors whose start depends on the focus cell's slope.
   */
  int angle;
  int circlePivotX;
  int circlePivotY;
  int actionState;
  /**
   * Animation frame index. Walking loops 0 to 7, throws start at 17, 21 or 25 by selectedLane, the
   * run loops 29 to 32, falling loops 33 to 34, and deaths use 35 to 36 or 37 to 38.
   */
  int frame;
  int limitX;
  int playerX;
  int playerY;
  /**
   * Cell under playerX; advance refreshes it after every move.
   */
  int cellIndex;
  int phase;
  /**
   * Set to 2 on landing; while airborne land flips it between 2 and 1 (3 - gravityStep) and
   * subtracts it from speedY.
   */
  int gravityStep;
  /**
   * -1 while the player is on an ordinary cell; otherwise chooseSpeed increments it each call,
   * and moveActors shrinks actor spacing to 8 - coastTimer, reaching 0 once it passes 8.
   */
  int coastTimer;
  int effectType;
  int effectStartX;
  int effectEndX;
  int effectGroundY;
  int effectFrame;
  int fireTimer;
  int halfDamageTimer;
  /**
   * While positive, drawCreature skips one value in four (those whose low two bits are zero) and
   * draws a two-frame icon above the creature.
   */
  int blinkTimer;
  /**
   * Limit in frames for the fireTimer and halfDamageTimer timers; half of it limits blinkTimer.
   */
  int powerUpDuration;
  int effectX;
  int effectY;
  int effectTimer;
  /**
   * Reset from stageDirection at the start of every call, so the flip applied in cases 50, 51 and
   * 60 lasts one frame and never builds up.
   */
  int drawDir;
  int actionCooldown;
  int aiState;
  int fallSpeed;
  int deathType;
  /**
   * targetX, floorY and targetKind are written together by readTile from the cell it settles on;
   * targetKind holds that cell's kind.
   */
  int targetX;
  int floorY;
  int targetKind;
  /**
   * While positive, the creature is hidden whenever hurtTimer & 3 is 0 or 1, giving two ticks
   * off and two on, unless actionState is 70 with aiState other than -3.
   */
  int hurtTimer;
  /**
   * State to switch to next; the finishing cheat sets this rather than state itself.
   */
  int nextState;
  /**
   * -1 when nothing is pending; a value of 0 or more is copied into actionState on the next play
   * frame.
   */
  int nextActionState;
  /**
   * -1 when nothing is pending; a value of 0 or more is passed to setFollowModes once and then
   * cleared.
   */
  int nextFollowMode;
  int zoneKind;
  /**
   * Lane chosen by the 2, 5 or 8 key, always in the range 0 to 2.
   */
  int selectedLane;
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
  int throwResult;
  int focusIndex;
  int focusEnd;
  /**
   * Cell count from the file header; cells 1 to cellCount-2 are processed, so the first and last
   * cells keep default values.
   */
  int cellCount;
  int levelWidth;
  /**
   * First cell of the visible window, which spans windowLength cells.
   */
  int windowStart;
  int windowLength;
  /**
     * layoutCount, obstacleCount and itemCount are the numbers of entries used in layouts,
     * obstacles and items.
     */
  int layoutCount;
  /**
   * Length of obstacles: the kept plus newly generated item Actions.
   */
  int obstacleCount;
  int itemCount;
  /**
   * Paired window cursors: cursorA/cursorB into layouts, obstacleCursorA/obstacleCursorB into
   * obstacles, itemCursorA/itemCursorB into items; going forward the first of each pair passes
   * entries before the window and the second passes entries before its end, and going back both
   * walk down from the top.
   */
  int cursorA;
  int cursorB;
  int obstacleCursorA;
  int obstacleCursorB;
  int itemCursorA;
  int itemCursorB;
  /**
   * The player's health in halves, drawn as hearts; at 0 the game is over, and each half left is
   * worth 50 points when the stage is cleared.
   */
  int health;
  /**
   * A tenth of this, rounded down, is added to game.gold when the stage is finished.
   */
  int goldTenths;
  int goldRate;
  int baseScore;
  int currentCombo;
  /**
   * Zero while idle. From any other value it counts up, jumping from 0 to 1 so that a run
   * started below zero is not cut short. It awards the combo score on 1 and stops at 10.
   */
  int comboTicks;
  int bestCombo;
  int stageLength;
  int goalDistance;
  int progressDone;
  int progressWidth;
  /**
   * Final stage score: baseScore with the rank percentage applied and rounded, plus 50 per
   * bonus.
   */
  int points;
  int challengeCount;
  /**
   * Raised by each scoring hit, and lowered when the player touches a type 10, 11 or 12 object
   * whose timer is running.
   */
  int successCount;
  int successPercent;
  int itemTotal;
  int itemsCollected;
  int itemPercent;
  /**
   * Scales the spacing, the direction length and the burst sizes; no generator sets it.
   */
  int difficulty;
  /**
   * Holds 0, 1 or 2. In the sloped generators, 0 lowers y by 20 per cell and 2 raises it; in
   * generateSpikes it picks the rise after a kind-6 cell.
   */
  int direction;
  /**
   * This and the fields below are pattern state that no generator resets, so a crop continues
   * the pattern, and their meaning differs per generator.
   */
  int countdown;
  int jumpLimit;
  /**
   * Kind that is written into the next generated cell.
   */
  int currentType;
  /**
   * A feature kind waiting behind its lead-in cells, or in generatePlatforms the last feature
   * kind drawn.
   */
  int featureKind;
  int burstLeft;
  /**
   * Rank from 1 to 5, where 5 is best: it gets the largest bonus, and stored ranks are only
   * replaced by higher ones.
   */
  int rank;
  /**
   * Negative during normal play. A value of 0 or more freezes all play updates and draws the
   * menu over the scene.
   */
  int pausePage;
  int menuIndex;
  int optionRow;
  int limit;
  /**
   * On game over outside variant 1, -1 shows the result screen instead of the retry menu.
   */
  int choice;
  int stageKey;
  boolean groundIgnored;
  boolean dying;
  boolean falling;
  boolean swingSoundPlayed;
  boolean hasGuide;
  /**
   * Set when a repeat clear beats the stored rank; it makes the upgrade image blink and shows
   * the new-record banner.
   */
  boolean newRecord;
  /**
     * Raised on clearing past world 8; the results screen consumes it once to start dialog state
     * 1050.
     */
  boolean endingPending;
  /**
   * layoutKindsPresent has ten slots, and typeCounts has 19, the same length as monsterImages,
   * monsterDamageImages and the per-type tables such as monsterWidths, hitboxHeights,
   * monsterHintModes and each startVelocityX row, so one type index can address all of them.
   */
  boolean[] layoutKindsPresent = new boolean[10];
  /**
     * One slot per obstacle action 20 to 38 (action - 20, after 34, 35 and 36 are folded onto 24,
     * 25 and 28); scrollWindow decrements a slot as an obstacle leaves the window, first taking
     * 3840 off a value of 3840 or more.
     */
  int[] typeCounts = new int[19];
  /**
   * Up to eight monster types whose images are kept loaded, ending at the first -1.
   */
  int[] loadedMonsterTypes;
  /**
   * The ACTION, STATE, MODE and LAYER groups use separate numeric ranges, but SCREEN, FRAME and
   * FONT all start at 0, so a value alone does not tell which group it came from.
   */
  static final int SCREEN_TITLE = 0;
  static final int SCREEN_MENU = 1;
  static final int SCREEN_OPTIONS = 2;
  static final int SCREEN_HELP = 3;
  static final int SCREEN_LEVELS = 4;
  static final int SCREEN_SCORE = 5;
  static final int SCREEN_PAUSE = 6;
  static final int ACTION_UP = 10;
  static final int ACTION_DOWN = 11;
  static final int ACTION_LEFT = 12;
  static final int ACTION_RIGHT = 13;
  static final int STATE_IDLE = 20;
  static final int STATE_RUN = 21;
  static final int STATE_JUMP = 22;
  static final int STATE_FALL = 23;
  static final int STATE_HIT = 24;
  static final int STATE_DEAD = 25;
  static final int STATE_WIN = 26;
  static final int STATE_BOSS = 27;
  static final int STATE_PAUSE2 = 28;
  static final int STATE_LOAD = 29;
  static final int MODE_EASY = 30;
  static final int MODE_NORMAL = 31;
  static final int MODE_HARD = 32;
  static final int MODE_EXTREME = 33;
  static final int LAYER_BG = 34;
  static final int LAYER_MID = 35;
  static final int LAYER_FG = 36;
  static final int LAYER_UI = 37;
  static final int LAYER_TOP = 38;
  static final int MAX_LEVELS = 50;
  static final int MAX_WORLDS = 51;
  static final int MAX_ITEMS = 60;
  static final int MAX_ENEMIES = 70;
  static final int MAX_BULLETS = 80;
  static final int MAX_PARTICLES = 90;
  static final int MAX_STARS = 91;
  static final int MAX_SCORE_ROWS = 100;
  static final int FRAME_IDLE = 0;
  static final int FRAME_WALK = 1;
  static final int FRAME_JUMP = 2;
  static final int FRAME_FALL = 3;
  static final int FRAME_HIT = 4;
  static final int FRAME_DEAD = 5;
  static final int FRAME_ATTACK = 6;
  static final int FRAME_CLIMB = 7;
  static final int FRAME_SHOOT = 8;
  static final int FRAME_WIN = 9;
  static final int FRAME_EXTRA = 10;
  static final int FONT_SMALL = 0;
  static final int FONT_MEDIUM = 1;
  static final int FONT_LARGE = 2;
  static final int FONT_BOLD = 3;
  static final int FONT_ITALIC = 4;
  static final int FONT_SHADOW = 5;
  static final int TIME_STEP = 30;
  static final int TIME_LIMIT = 60;
  /**
     * cellKinds, cellIcons and cellHeights are parallel per-cell arrays; drawCells reads indexes
     * windowStart through windowStart + windowLength - 1, so all three must be at least that long.
     */
  byte[] cellKinds;
  /**
     * Indexed by cellIndex and passed through cellIconType; the code compares the result with 0, 1 and
     * 2, and treats kind 1 differently for speeds and step sizes.
     */
  byte[] cellIcons;
  /** floor cell heights **/
  int[] cellHeights;
  /**
   * Stage length in cells by level (row) and map node (column); times 20 it scales the goal
   * distance to the progress bar. Nine rows of twelve entries; some rows end in zeros before a
   * nonzero last column.
   */
  static final int[][] stageLengths = {{350, 541, 501, 579, 518, 416, 569, 0, 0, 0, 0, 890}, {393, 686, 632, 497, 493, 635, 675, 490, 781, 0, 0, 740}, {598, 383, 635, 571, 416, 612, 507, 579, 773, 732, 0, 558}, {670, 478, 666, 782, 614, 803, 873, 578, 0, 0, 0, 617}, {660, 632, 498, 820, 677, 463, 669, 551, 708, 810, 0, 878}, {705, 603, 568, 638, 888, 628, 731, 557, 856, 855, 770, 800}, {441, 746, 722, 655, 647, 645, 958, 703, 624, 687, 868, 958}, {679, 635, 967, 681, 858, 570, 626, 896, 763, 746, 858, 740}, {749, 856, 657, 627, 692, 850, 979, 986, 978, 996, 1449, 989}};

  static final int screenHeightRef = 175;
  static final int cellWidth = 20;
  static final int cellHeight = 20;
  /**
   * Indexed by a cell's cellIcons value; groundY uses half of the entry as a vertical offset.
   */
  static final int[] rowHeights = {20, 16, 20, 16, 18, 16, 12, 20, 12};

  static final int padX = 16;
  static final int padY = 16;
  static final int maxSprites = 25;
  static final int maxFrames = 31;
  static final int gridSize = 20;
  /**
     * Maps creature frames 0 to 38 to a column in their sheet, starting again at 0 for each sheet;
     * walk frames 0 to 7 run 2,1,0,1,2,3,4,3. Example: frame 20 gives column 3, and at width 26
     * srcX is 78.
     */
  static final int[] frameIndices = {2, 1, 0, 1, 2, 3, 4, 3, 0, 1, 2, 3, 4, 5, 6, 7, 8, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0, 1, 2, 3, 0, 1, 2, 3, 4, 5};

  /**
   * Added to health per equipped item id when variant is 1. Values rise by 2 every three ids, so
   * ids 0..2 give 2 and ids 15..17 give 12. All three tables have 18 entries indexed by the same
   * item id, so an id outside 0..17 throws.
   */
  static final int[] itemHealthBonus = {2, 2, 2, 4, 4, 4, 6, 6, 6, 8, 8, 8, 10, 10, 10, 12, 12, 12};

  /**
   * Frames added to powerUpDuration per item id. Only ids 1, 4, 7, 10, 13 and 16 are non-zero, from
   * 30 upward in steps of 20.
   */
  static final int[] itemDurationBonus = {0, 30, 0, 0, 50, 0, 0, 70, 0, 0, 90, 0, 0, 110, 0, 0, 130, 0};

  /**
   * Extra goldRate per item id. Only ids 2, 5, 8, 11, 14 and 17 are non-zero, from 5 to 30.
   * Together with itemDurationBonus, each id adds to at most one of powerUpDuration and goldRate.
   */
  static final int[] itemGoldRateBonus = {0, 0, 5, 0, 0, 10, 0, 0, 15, 0, 0, 20, 0, 0, 25, 0, 0, 30};

  static final int pivotX = 4;
  static final int pivotY = 16;
  static final int pivotZ = 18;
  /**
     * Spacing of each of the four actors behind the one before: row 0 on flat cells (slope 1),
     * row 1 on slopes.
     */
  static final int[][] followerSpacing = {{15, 15, 15, 15}, {11, 10, 11, 10}};


  /**
   * throwStepsX and throwStepsY share the shape 3 by 3 by 4 by 4, so one set of four indices
   * selects matching entries in both.
   */
  static final int[][][][] throwStepsX = {{{{13, 13, 9, 0}, {10, 12, 7, 0}, {9, 12, 12, 0}, {6, 8, 15, 0}}, {{15, 13, 5, -11}, {11, 7, -3, -10}, {16, 15, 9, -11}, {17, 18, 18, -10}}, {{7, 4, -3, -15}, {4, -3, -12, -15}, {13, 8, 0, -15}, {17, 16, 9, -15}}}, {{{10, 9, 3, -11}, {7, 4, -3, -10}, {11, 10, 6, -11}, {12, 12, 12, -10}}, {{15, 13, 5, -15}, {11, 7, -3, -15}, {16, 15, 9, -15}, {17, 18, 18, -15}}, {{10, 9, 3, -11}, {7, 4, -3, -10}, {11, 10, 6, -11}, {12, 12, 12, -10}}}, {{{7, 4, -3, -15}, {4, -3, -12, -15}, {13, 8, 0, -15}, {17, 16, 9, -15}}, {{15, 13, 5, -11}, {11, 7, -3, -10}, {16, 15, 9, -11}, {17, 18, 18, -10}}, {{13, 13, 9, 0}, {10, 12, 7, 0}, {9, 12, 12, 0}, {6, 8, 15, 0}}}};

  static final int[][][][] throwStepsY = {{{{-8, -5, 2, 15}, {-5, 2, 11, 15}, {-14, -9, 0, 15}, {-18, -17, -10, 15}}, {{4, 6, 9, 11}, {4, 10, 13, 10}, {-3, 3, 9, 11}, {-8, -6, 4, 10}}, {{13, 13, 9, 0}, {10, 12, 7, 0}, {9, 12, 12, 0}, {6, 8, 15, 0}}}, {{{-11, -10, -4, 11}, {-8, -5, 2, 10}, {-12, -11, -7, 11}, {-13, -13, -13, 10}}, {{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}}, {{10, 9, 3, -11}, {7, 4, -3, -10}, {11, 10, 6, -11}, {12, 12, 12, -10}}}, {{{-14, -14, -10, 0}, {-11, -13, -8, 0}, {-10, -13, -13, 0}, {-7, -9, -16, 0}}, {{-4, -6, -9, -11}, {-4, -10, -13, -10}, {3, -3, -9, -11}, {8, 6, -4, -10}}, {{7, 4, -3, -15}, {4, -3, -12, -15}, {13, 8, 0, -15}, {17, 16, 9, -15}}}};

  /**
   * hopOffsetsX/Y and circleOffsetsX/Y are three rows of four values each, by slope and actor.
   */
  static final int[][] hopOffsetsX = {{5, 15, 25, 35}, {6, 22, 38, 54}, {5, 15, 25, 35}};

  static final int[][] hopOffsetsY = {{16, 6, -4, -14}, {1, 1, 1, 1}, {6, 16, 26, 36}};

  static final int[][] circleOffsetsX = {{-8, -5, 6, 20}, {-9, 2, 18, 29}, {-1, 13, 24, 27}};

  static final int[][] circleOffsetsY = {{16, 2, -8, -11}, {-10, -19, -19, -10}, {-11, -8, 2, 16}};


  /**
   * Five rows of four offsets; each row is symmetric in magnitude around its middle, so the outer
   * values mirror each other.
   */
  static final int[][] carOffsets = {{24, 8, -8, -24}, {14, 5, -5, -14}, {3, 3, -3, -3}, {-3, -3, 3, 3}, {-14, -5, 5, 14}};

  static final int knockScale = 25;

  /**
   * orbitOffsetsX and orbitOffsetsY are both four by four.
   */
  static final int[][] orbitOffsetsX = {{0, 15, 0, -15}, {-7, 13, 7, -13}, {-10, 10, 10, -10}, {-13, 7, 13, -7}};

  static final int[][] orbitOffsetsY = {{-8, 5, 20, 5}, {-6, -1, 18, 12}, {-3, -3, 15, 15}, {0, -6, 12, 18}};

  /**
     * Frame width of each monster strip, indexed by action minus 20; drawMonsterSprite uses it both
     * as the source step and for horizontal centring.
     */
  static final int[] monsterWidths = {25, 44, 30, 41, 33, 48, 32, 52, 35, 37, 23, 25, 38, 32, 33, 48, 35, 48, 27};

  /**
   * Frame height per monster index; sprites are drawn with their bottom edge on the given y.
   */
  static final int[] hitboxHeights = {24, 22, 29, 38, 34, 32, 32, 54, 40, 36, 28, 29, 30, 26, 34, 32, 40, 36, 56};

  static final int[] bodyWidths = {27, 44, 28, 41, 33, 48, 32, 49, 33, 38, 23, 27, 38, 32, 33, 48, 33, 39, 30};

  /**
   * Width and height of the stage 10 and 11 images in monsterDamageImages, per monster index.
   */
  static final int[] bodyHeights = {24, 22, 29, 38, 34, 32, 32, 40, 32, 20, 25, 32, 30, 26, 34, 32, 32, 29, 56};

  /**
   * Projectile frame sizes: index 0 is used for monsterAxImage and index 1 for monsterKnifeImage.
   */
  static final int[] shotWidths = {21, 16, 14};

  static final int[] shotHeights = {21, 16, 14};

  /**
   * A monster's starting velocity by slope (row) and action minus 20 (column), read by
   * RouteFollower.initAction.
   */
  static int[][] startVelocityX = {{1, 2, 4, 1, 0, 0, 0, 0, -2, 0, 2, 2, 0, 0, 9, 12, 3, 10, 0}, {2, 4, 7, 2, 7, 9, 6, 0, 0, 0, 2, 2, 0, 0, 7, 9, 0, 10, 0}, {1, 2, 4, 1, 9, 12, 8, 0, 3, 0, 2, 2, 0, 0, 0, 0, -2, 10, 0}};

  static int[][] startVelocityY = {{0, 0, 0, 0, 7, 10, 6, 0, 3, 0, -20, 0, 0, 0, 0, 0, -2, 20, -27}, {0, 0, 0, 0, 6, 8, 5, 0, 4, 0, -20, 0, 12, 0, -6, -8, -4, 20, -27}, {0, 0, 0, 0, 0, 0, 0, 0, 2, 0, -20, 0, 0, 0, -7, -10, -3, 20, -27}};

  /**
   * Indexed by raw action minus 20 and passed to drawIndicator when the guide hint is shown.
   */
  static final int[] monsterHintModes = {1, 1, 1, 4, 0, 0, 3, 4, 3, 6, 0, 2, 0, 1, 2, 2, 5, 1, 0};

  static final int[] itemSizes = {5, 5, 4, 4, 6, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 4, 4, 4, 4};

  /**
     * One row per limb orientation; columns 0 to 11 give the tip's x offset for each step, and
     * column 12 gives the fixed root offset.
     */
  static final int[][] endpointX = {{-12, -11, -10, -8, -7, -6, -4, -3, -2, 0, 1, 2, 3}, {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7}, {31, 30, 29, 27, 26, 25, 23, 22, 21, 19, 18, 17, 16}};

  /**
   * Y offsets matching endpointX, with the same rows and columns: columns 0 to 11 for the tip at
   * each step and column 12 for the root.
   */
  static final int[][] endpointY = {{9, 10, 11, 13, 14, 15, 17, 18, 19, 21, 22, 23, 24}, {-15, -13, -11, -9, -7, -5, -3, -1, 1, 3, 5, 7, 8}, {-11, -10, -9, -7, -6, -5, -3, -2, -1, 1, 2, 3, 4}};

  /**
   * Points for item types 0 to 5. For example, picking up type 3 adds 50 to baseScore and 50 *
   * goldRate / 10 to goldTenths, which is 60 when goldRate is 12.
   */
  static final int[] itemPoints = {10, 30, 30, 50, 50, 100};

  static final int[] hintCellKeys = {10, 1048907, 2097284, 3145738, 16777337, 19922954, 23068682};

  static final int[] levelStarts = {0, 15, 23, 29, 38, 44, 48, 51};

  /**
     * Indexed by 5 - rank in case 90, so rank must lie in 1 to 5. Rank 5 reads index 0 for a 25
     * percent bonus, and rank 1 reads index 4 for a 20 percent cut.
     */
  static final int[] scoreOffsets = {25, 10, 0, -10, -20};

  /**
   * Held by pausePage, nextState and introId while they have no value.
   */
  static final int NO_VALUE = -1;
  static final int NO_INDEX = -2;
  static final int GROUND_Y = 35;
  static final int CEILING_Y = 42;
  Image effectImage;
  /**
     * drawCells indexes this array with cellIcons values, so those values must lie in 0..8; entry
     * 7 is also the fill tile for ground rows and kind 2 and 3 cells.
     */
  Image[] blockImages = new Image[9];
  Image[] triangleImages = new Image[2];
  Image pigWalkImage;
  Image pigThrowImage;
  Image pigDamageImage;
  Image pigRollImage;
  Image occurImage;
  Image pigBumpImage;
  Image costumeImage;
  Image chickWalkImage;
  Image chickFly;
  Image chickDamageImage;
  Image chickOccurImage;
  Image chickWalkFireImage;
  Image chickFlyFireImage;
  Image chickDamageFireImage;
  Image flameImage;
  Image streamImage;
  Image spineImage;
  Image rockImage;
  Image rockDestroyImage;
  Image cannon;
  Image sparkImage;
  Image smokeImage;
  Image handle;
  Image hammer;
  Image lanceImage;
  Image pikeImage;
  Image spotImage;
  /**
     * Nineteen slots exist, but only index 0 is ever filled here, by loadOutro; the other slots
     * stay null unless code outside this class sets them.
     */
  Image[] monsterImages = new Image[19];
  Image[] monsterDamageImages = new Image[19];
  Image monsterBumpImage;
  Image monsterAxImage;
  Image monShell;
  Image monsterKnifeImage;
  Image monsterBurnImage;
  Image positionBarImage;
  Image positionImage;
  Image lifeImage;
  Image pointIcon;
  Image getItem;
  Image getItem2;
  Image fontStartImage;
  Image postImage;
  Image menuPauseImage;
  Image spaceshipImage;
  Image legImage;
  Image spaceshipFlameImage;
  Image fontScore;
  Image fontComboImage;
  Image numPointImage;
  Image fontResultImage;
  Image scoreTitle;
  Image clearImage;
  Image barrelImage;
  Image fontSuccessImage;
  Image fontOverImage;
  Image retryImage;
  Image menuOptionImage;
  Image rankImage;
  Image rankCommentImage;
  Image stampImage;
  Image smogImage;
  Image fontUpgradeImage;
  Image pigHeadImage;
  Image chickHeadImage;
  Image chatMarkImage;
  Image guideImage;
  Image keyInfoImage;
  /**
     * Entry i of chatSteps pairs with entry i of chatTexts. Every script below builds both arrays
     * with the same length: 15, 8, 6, 9, 6, 4 and 3 entries for levels 0 to 6, and 13 for the
     * ending.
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
   * Quit confirmation choice: 0 leaves to scene 5, 1 returns to the pause menu.
   */
  int buttonIndex;
  /**
   * keyProgress is sized from keySequences.length, so adding or removing a sequence resizes the
   * progress array with it.
   */
  int[][] keySequences = {{35, 53, 49, 50, 57, 56}, {35, 54, 50, 50, 50, 52, 52}, {35, -1, -1, -2, -2, -3, -3, -4, -4, 49, 51, 51, 49, 35, 42}, {35, 53, 55, 52, 51, 54}, {35, -1, -3, -2, -4, -1, -4, -2, -3}};

  /**
   * For each sequence in keySequences, the index of the next key it expects; always the same
   * length as keySequences.
   */
  int[] keyProgress = new int[keySequences.length];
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
   * The stamp's x and y from the origin in frames 0 to 4 of the rank screen.
   */
  static final int[] stampOffsetsX = {89, 64, 64, 79, 89};

  static final int[] stampOffsetsY = {-99, -59, -59, -74, -99};

  /**
     * Four puff positions per row: rows 0 and 1 are used at frames 1 and 2, and row 2 at frame 3.
     */
  static final int[][] smogOffsetsX = {{50, 112, 55, 108}, {45, 117, 50, 113}, {40, 122, 45, 118}};

  static final int[][] smogOffsetsY = {{18, 20, 38, 40}, {15, 17, 41, 43}, {12, 14, 44, 46}};

  /**
   * Only read in case 70: while false, a landing that deals damage also lowers health.
   */
  private boolean immune = false;

  /**
   * Builds the session for the given variant. Because hintShown is cleared and actors are created
   * before any branch, the later loadIntro, loadChapterScene or reset(false) calls always see fresh
   * hint flags and a full actors array.
   */
  LevelData(GameMain game, int variant)
  {
    this.game = game;
    // Starts at 1 and is set to 0 only when a branch has already loaded content, so reset(false)
    // runs exactly when no such branch applied.
    int resetNeeded = 1;

    // Zeroes every entry of the shared game's hintShown flags, so flags from an earlier session do
    // not carry over.
    for (int k = 0; k < game.hintShown.length; k++)
      game.hintShown[k] = 0;
    actors = new CursorTracker[4];
    for (int k = 0; k < 4; k++)
      actors[k] = new CursorTracker(this);

    // Three quarters of the screen width minus 120, floored at 30. A width of 240 gives 180 - 120
    // = 60; a width of 176 gives 132 - 120 = 12, which is raised to 30.
    limitX = ((game.screenWidth * 3 >> 2) - 120);

    if (limitX < 30)
    {
      limitX = 30;
    }

    // Screen width in 20-pixel steps plus six; a width of 240 gives 12 + 6 = 18.
    windowLength = (game.screenWidth / cellWidth + 6);

    pausePage = NO_VALUE;

    hasGuide = false;

    endingPending = false;

    this.variant = variant;

    // levelIndex is taken from the selection, and levels 0 and 1 turn on hasGuide.
    if (variant == 1)
    {
      levelIndex = game.selectedLevel;

      if (levelIndex <= 1) {
        hasGuide = true;
      }
      // With no item selected, content loads directly only when chapterSeen for that level is 0.
      // Level 0 starts the intro through loadIntro; any other level goes to loadChapterScene. Both
      // paths then start the title music.
      if (game.selectedNode == 0) {
        if (game.chapterSeen[game.selectedLevel] == 0) {
          if (game.selectedLevel == 0) {
            loadIntro();
          }
          else
          {
            loadChapterScene(game.selectedLevel);
          }
          game.sound.playInternal(TITLE_MUSIC_PATH, 100, true, 5);

          resetNeeded = 0;
        }
      }
      else if ((game.selectedLevel == 0) && 
        (game.selectedNode < 7) && 
        (game.chapterSeen[(9 + game.selectedNode)] == 0)) {
        // Reached only for level 0 with a nonzero item below 7, and only if chapterSeen at 9 plus
        // the item is 0; item 3, for example, checks chapterSeen[12] and loads level 12.
        loadChapterScene(9 + game.selectedNode);
        game.sound.playInternal(TITLE_MUSIC_PATH, 100, true, 5);

        resetNeeded = 0;
      }

      // Covers every case where neither branch loaded content, for example item 0 with a nonzero
      // chapterSeen entry.
      if (resetNeeded != 0)
        reset(false);
    }
    else {
      // Variant 2 maps to level 2, 3 to 6, 4 to 3, and any other value, including 0, to 5; these
      // variants always reset.
      if (variant == 2)
        levelIndex = 2;
      else if (variant == 3)
        levelIndex = 6;
      else if (variant == 4)
        levelIndex = 3;
      else
        levelIndex = 5;
      reset(false);
    }
  }

  /**
   * Prepares the intro scene. It places the player and the four actors along the bottom of the
   * screen, loads the font and two images onto the game object, fills the parallel chat arrays and
   * sets the intro state and counters.
   */
  void loadIntro() {
    frame = 0;
    drawDir = 0;

    // Left edge of a 200-pixel span centred on the screen; a width of 240 gives 20.
    playerX = (game.screenWidth - 200 >> 1);
    for (int k = 0; k < 4; k++) {
      // Actors start 20 pixels past the span's right edge and step left by 16. A width of 240
      // gives 240, 224, 208 and 192, all on bottomY - 10, and each actor gets a distinct cycle
      // value equal to its slot.
      actors[k].pos = ((game.screenWidth + 200 >> 1) - k * 16 + 20);
      actors[k].y = (game.bottomY - 10);
      actors[k].frame = k;
    }
    // The menu plate and key icon are stored on the game object, not here, so they stay reachable
    // through game after this LevelData is discarded.
    HangulFont.load(game);
    game.plateImage = game.loadImage("/menu_plate.png");
    game.keyIcon = game.loadImage("/key_icon.png");
    chatTexts = null;
    chatSteps = null;
    // chatTexts and chatSteps both have 42 entries and pair index by index; adding, removing or
    // reordering a line in one array requires the same change in the other.
    chatTexts = new String[] { "Vien", "Thanh cong toi da thanh cong ~ ! ~!", "Cuoi cung toi da nhan ra bo gen dieu chinh sinh hoat !", "Hay tim ! Day la cuoc song cua toi lam viec lon nhat !", "Ah Super ga toi lam gi?", "Cac dinh cao cua khoa hoc di truyen cua con nguoi di truyen hoc", "Nhung dieu nay thuong gay ra boi tai nan,", "Duoc tiem vao mien dich cua con nguoi | thuc pham yeu to vo trung lon", "Hoat dong loi , | tiep xuc voi kh\u00f4ng khi b\u00ean ngoai !", "Ket qua la de thoat khoi | nh\u01b0 so phan cua Heo", "Dang sau nhung ket thuc khac cua lon vo trung", "Hey~", "Ban dang lam gi do?", "Toi nghi rang ban lam phien toi !", "Grunt Lulu ~ ~", "Chi la thu gi ?", "Ban Lam the nao de lai xe?      -_-+", "Tre em giong nhu con ga \u1edf phia truoc cua chiec xe bay qua !", "Ban uong qua nhieu ah! Ga cua ban co the bay ah ?", "Hey Lam the nao se di day ?", "Ban lam gi o day ?", "Keu Jojo !", "Tu ngu khong the noi rang con heo ?", "Keu Jojo !", "No se khong duoc con nguoi ban ?", "Thuc su lam cho no lam ton thuong con lon !", "Hey!Lon,sau do toi se noi", "Wow - ban chi can khong noi lam the nao ?", "Ga am thanh, khong phai l\u00e0 rat de thuong ?", "-_-;;;;", "Ban den tu dau?", "Tu vien gan do de tron thoat bien doi gen !", "Tron thoat ?", "Nghien cuu cua chung toi ban dau duoc mang mien dich virus cum chim !", "Tien si sai lam boi vi no la ket qua , ch\u00fang toi tro thanh mot con ga sieu", "Khong giong nhu tiem va long , vi vay truoc khi chay tron ra", "Ah! \uff01Terrible~-_-;~", "Toi co the ngung tim kiem mot noi de duoc voi nhau?", "Chung toi cung vo gia c\u01b0 , va di du lich ngay bay gio!", "Duoc roi!", "( Ban ho xiec de kiem duoc nhieu tien ! Phong Phong ~ ~ ~ Phong )", "( Cac cua hang thit, sau do ban no mot nam cho cac bua an khong phai lo lang ve !)" };

    chatSteps = new int[] { 30, 10, 10, 10, 11, 30, 30, 30, 30, 30, 12, 12, 12, 12, 30, 13, 13, 13, 13, 1, 0, 6, 0, 6, 0, 7, 5, 1, 6, 1, 0, 5, 0, 6, 7, 5, 1, 0, 6, 0, 0, 5 };

    // 1020 lies outside every named constant range in this class. nextState of -1 leaves no
    // pending state, chat begins at index 0 with chatStep 3, and tick and introId restart.
    state = 1020;
    nextState = NO_VALUE;
    chatStep = 3;
    chatIndex = 0;
    this.tick = 0;
    introId = NO_VALUE;
  }
/*
 * Sets up one chapter of play and its starting values. loadChapterScene places four actors, loads
 * sprite images and picks the chapter's dialogue lines. reset clears the play counters and adds the
 * equipped item's bonuses from three parallel tables. Both read screen size, level selection and
 * inventory from the shared game object and write results into this object's fields and a few of
 * game's. loadChapterScene leaves state at 1030, and a full reset (skipLoad false) sets it to 1000.
 */



    /**
     * Prepares a chapter and leaves state at 1030 with the chat counters at zero. Chapters without
     * a case, such as 0 or 9, keep both chat arrays null, so code that reads them must check for
     * null.
     */
    void loadChapterScene(int chapter) {
        frame = 0;
        drawDir = 0;
        // Centres a 200-pixel span: with screenWidth 240, playerX is (240 - 200) >> 1 = 20.
        playerX = (game.screenWidth - 200) >> 1;
        // Lines the four actors up leftward from playerX in 16-pixel steps, starting 20 back. With
        // playerX 20 their pos values are 0, -16, -32 and -48. actors must already hold at least
        // four non-null trackers, and cycle gets the index 0..3.
        for (int i = 0; i < 4; i++) {
            actors[i].pos = playerX - i * 16 - 20;
            actors[i].y = game.bottomY - 10;
            actors[i].frame = i;
        }
        HangulFont.load(game);
        game.loadBackgrounds(game.selectedLevel, false);
        // The images load again on every call, so a new chapter replaces the earlier references.
        // Two of them are stored on game rather than here.
        blockImages[7] = game.loadImage("/block_0_7.png");
        pigWalkImage = game.loadImage("/pig_walk.png");
        chickWalkImage = game.loadImage("/chick_walk.png");
        chatMarkImage = game.loadImage("/chat_mark.png");
        pigHeadImage = game.loadImage("/pig_head.png");
        chickHeadImage = game.loadImage("/chick_head.png");
        game.backWordImage = game.loadImage("/back_word_l.png");
        game.keyIcon = game.loadImage("/key_icon.png");
        // Cleared before the switch so that a chapter with no case does not keep the previous
        // chapter's dialogue.
        chatSteps = null;
        chatTexts = null;
        switch (chapter) {
            case 1:
                // Each case sets both arrays with equal lengths, and index k of one pairs with
                // index k of the other. Editing one array without the other misaligns speakers and
                // lines.
                chatSteps = new int[] { 0, 5, 0, 7 };
                chatTexts = new String[] {
                    "Gan day mot ban tay chat che chut! Ban co the khong phai la qua trung vang ?",
                    "Doan nay google djch k ra",
                    "Do la chua noi, kh\u00f4ng t\u1ed1t nh\u01b0 v\u1ebft r\u1ea1ch \u0111\u1ea7u ti\u00ean d\u1ea1 d\u00e0y \u0111\u1ec3 \u0111\u1ea3m b\u1ea3o !",
                    "-_-;;;"
                };
                break;

            case 2:
                chatSteps = new int[] { 1, 5, 1 };
                chatTexts = new String[] {
                    "Ah! \uff01!doi cac",
                    "Thoi gian khong dai",
                    "Oh~ chi uong dau tien cua nuoc"
                };
                break;

            case 3:
                chatSteps = new int[] { 6, 0, 7 };
                chatTexts = new String[] {
                    "Ai trong so chung ta de thuong nhat ah?",
                    "Ah 4 sinh khong ban ?", "?!"
                };
                break;

            case 4:
                chatSteps = new int[] { 0, 5, 1, 6, 0, 6, 0 };
                chatTexts = new String[] {
                    "Giong nhu noi cho no ?",
                    "Mien phi len! Toi ! Khong tin no !",
                    "Khong phai tien!", "\u0110i~!",
                    "5 nam sau ban se c\u00f3 m\u1ed9t thay \u0111\u1ed5i tuy\u1ec7t v\u1eddi!",
                    "G\u00e0 con d\u1ec5 th\u01b0\u01a1ng , nh\u1eefng g\u00ec s\u1ebd thay \u0111\u1ed5i?",
                    "KFC g\u00e0 cay t\u1ea5m \u0111\u1ed1t ph\u00e1o \u0111\u00e0i !"
                };
                break;

            case 5:
                chatSteps = new int[] { 0, 5 };
                chatTexts = new String[] {
                    "Huh n\u00e0y?N\u01a1i ah?",
                    "M\u1eb7c d\u00f9 \u0111\u00e2y l\u00e0 l\u1ea7n \u0111\u1ea7u ti\u00ean t\u1edbi, nh\u01b0ng kh\u00f4ng th\u1ec3 ng\u0103n c\u00e1ch ch\u00fang t\u00f4i -_-+"
                };
                break;

            case 6:
                chatSteps = new int[] { 5, 0, 6, 1, 7 };
                chatTexts = new String[] {
                    "Ah ~ th\u1eadt s\u1ef1 M\u1ed9t v\u1ea5n \u0111\u1ec1 nghi\u00eam tr\u1ecdng !",
                    "Im \u0111i, kh\u00f4ng \u1ed3n \u00e0o , \u0111\u01b0\u1ee3c y\u00ean t\u0129nh !",
                    "Nh\u01b0ng I! b\u01b0\u1edbc tr\u00ean !",
                    "\u0110i\u1ec1u n\u00e0y ~ Th\u1ee7y s\u1ea3n Ramen Karaoke v\u00e0ng ! Kh\u00f4ng ah !",
                    "-_-;;;"
                };
                break;

            case 7:
                chatSteps = new int[] { 0, 6 };
                chatTexts = new String[] {
                    "\u0110\u1eebng nh\u00ecn xu\u1ed1ng tr\u00ean t\u00f4i Oh!",
                    "B\u1ea1n kh\u00f4ng \u0111i ra ngo\u00e0i tr\u00ean m\u1ed9t ah d\u00e0i \u0111\u00e1ng s\u1ee3 !"
                };
                break;

            case 8:
                chatSteps = new int[] { 1, 5, 1 };
                chatTexts = new String[] {
                    "B\u1ea1n t\u00e2n binh , ph\u1ea3i kh\u00f4ng?",
                    "Humph Bi\u1ebft r\u1eb1ng ch\u00fang ta \u0111ang l\u00e0m !",
                    "Ah~\u0111\u00f3 l\u00e0, ng\u01b0\u1eddi m\u1edbi !"
                };
                break;

            case 10:
                chatSteps = new int[] { 5, 1, 7 };
                chatTexts = new String[] {
                    "Hey! Bi\u1ebft , b\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c l\u1ee3n l\u1edbn l\u00e0 r\u1ea5t n\u1eb7ng n\u1ec1 !",
                    "G\u1ea7n \u0111\u00e2y t\u00f4i \u0111\u00e3 ph\u1ea3i gi\u1ea3m c\u00e2n, v\u00e0 tr\u1ecdng l\u01b0\u1ee3ng \u00edt h\u01a1n 50 gram c\u1ee7a t\u1ea5t c\u1ea3!",
                    "-_-+"
                };
                break;

            case 11:
                chatSteps = new int[] { 1, 5 };
                chatTexts = new String[] {
                    "Die m\u00f2n ra , cu\u1ed9c s\u1ed1ng ti\u1ebft ki\u1ec7m ah, kh\u00f4ng th\u1ec3 di chuy\u1ec3n !",
                    "Kh\u00f4ng mu\u1ed1n gi\u1ea3m c\u00e2n, mu\u1ed1n c\u1eaft n\u00f3 nhanh ch\u00f3ng!"
                };
                break;

            case 12:
                chatSteps = new int[] { 1, 5 };
                chatTexts = new String[] {
                    "V\u00e2ng V\u00e2ng~ ~ C\u1ea3m th\u1ea5y h\u01a1i th\u1edf!",
                    "K\u1ebf Keke - \u0110\u1eebng qu\u00ean , ch\u00fang t\u00f4i c\u00f3 tr\u1edf l\u1ea1i c\u1ee7a b\u1ea1n !"
                };
                break;

            case 13:
                chatSteps = new int[] { 6, 0, 7, 0 };
                chatTexts = new String[] {
                    "L\u00e0m th\u1ebf n\u00e0o t\u00f4i c\u00f3 th\u1ec3 \u0103n nhanh qu\u00e1 ph\u1ea3i kh\u00f4ng? !",
                    "Jojo chirp~ ~ ",
                    "!!!!!?", "Hey ~"
                };
                break;

            case 14:
                chatSteps = new int[] { 0, 6, 1, 6 };
                chatTexts = new String[] {
                    "Oh ~ T\u00f4i kh\u00f4ng th\u00edch m\u1ed9t ng\u01b0\u1eddi m\u1ed9t m\u00ecnh ah! T\u00f4i y\u00eau \u1edf \u0111\u00e2u?",
                    "Ah,!vh by site.example",
                    "Hey B\u1ea1n ch\u1ec9 c\u1ea7n \u0111\u1ed1i ph\u00f3 v\u1edbi t\u00f4i .. !",
                    "Ah \u0110\u00e3 t\u00ecm th\u1ea5y!"
                };
                break;

            case 15:
                chatSteps = new int[] { 0, 7, 0, 7 };
                chatTexts = new String[] {
                    "T\u00f4i s\u1ebd quay tr\u1edf l\u1ea1i chi\u1ebfc xe tr\u00ean",
                    "Xe ?",
                    "Ah , m\u1eb7c d\u00f9 tay l\u00e1i v\u00e0 phanh m\u1ed9t s\u1ed1 v\u1ea5n \u0111\u1ec1 , nh\u01b0ng t\u1ed1c \u0111\u1ed9 , nh\u01b0ng r\u1ea5t nhanh ~ !",
                    "C\u00e1i g\u00ec?"
                };
                break;
        }
        // Set after all loading, together with a cleared nextState and zeroed counters, so the
        // dialogue starts from its first entry at tick 0.
        state = 1030;
        nextState = NO_VALUE;
        chatIndex = chatStep = 0;
        tick = 0;
    }

    /**
     * Restores the play counters for a new attempt and applies the equipped item's bonuses. With
     * skipLoad true it stops after the counters, leaving state, openingFrames and chickWalkImage as
     * they were.
     */
    void reset(boolean skipLoad) {
        // Runs first with the current equippedSlot; the same slot is read again below to look up
        // the item id.
        game.consumeItem(game.equippedSlot, true);
        game.farScrollX = game.nearScrollX = 0;
        startTimer = 0;
        transitionFrame = 0;
        boostTimer = swingAngle = -1;
        angle = -90;
        aiState = -3;
        coastTimer = -1;
        fireTimer = halfDamageTimer = blinkTimer = 0;
        powerUpDuration = 300;
        effectTimer = hurtTimer = actionCooldown = 0;
        groundIgnored = false;
        hiddenTimer = 0;
        // Starts negative because the result of randomRange(5, 25) is negated.
        pigSoundThreshold = -game.randomRange(5, 25);
        selectedLane = throwResult = 0;
        nextState = nextActionState = nextFollowMode = -1;
        challengeCount = successCount = itemTotal = itemsCollected = 0;
        // The stageLengths entry for the selected level and item, scaled by 20: an entry of 3 gives
        // stageLength 60.
        stageLength = stageLengths[game.selectedLevel][game.selectedNode] * cellWidth;
        baseScore = currentCombo = bestCombo = difficulty = goldTenths = 0;
        goldRate = 10;
        tick = 0;
        // The item bonuses below also apply only for variant 1. Variant 1 therefore starts at 10
        // plus the item's itemHealthBonus entry, and every other variant stays at 2.
        if (variant == 1) {
            health = 10;
        } else {
            health = 2;
        }
        int itemId;
        // The lookup runs only when equippedSlot is non-negative and that slot holds a non-negative
        // id; the assignment inside the condition stores the id. Example with variant 1 and id 4:
        // health = 10 + 4 = 14, powerUpDuration = 300 + 50 = 350, and goldRate stays 10 because
        // itemGoldRateBonus[4] is 0.
        if (game.equippedSlot >= 0 && (itemId = game.inventoryIds[game.equippedSlot]) >= 0) {
            if (variant == 1) {
                health += itemHealthBonus[itemId];
                powerUpDuration += itemDurationBonus[itemId];
                goldRate += itemGoldRateBonus[itemId];
            }
        } else {
            // costumeImage is cleared only when nothing is equipped. With an item equipped it keeps
            // whatever reference it already had.
            costumeImage = null;
        }
        newRecord = false;
        // Returning here skips the image reload and the state and openingFrames assignments below.
        if (skipLoad) {
            return;
        }
        chickWalkImage = game.loadImage("/chick_walk.png");
        // Set only on a full reset, after every counter above is in place.
        state = 1000;
        if (variant == 1) {
            openingFrames = 12;
        } else {
            openingFrames = 9;
        }
    }
/*
 * Sets up the dialogue scripts for the level tutorials and for the ending scene. loadHints fills
 * the parallel arrays chatSteps and chatTexts for one level index, then sets nextState to 1040.
 * loadOutro places the player and four followers for the ending, loads the ending script, and sets
 * nextState to 1050. Both methods load the shared head, key and back-word images into the owning
 * game object and set the chat counters back to zero, so reading of chatIndex and chatSteps starts
 * again at the first line. The game field must be assigned before either method is called.
 */

    /**
     * Only values 0 to 6 match a case. Any other value leaves both script arrays null, because
     * they are cleared just before the switch. Code that reads the script must therefore cope with
     * null arrays.
     */
    void loadHints(final int hintIndex) {
        HangulFont.load(this.game);
        this.pigHeadImage = this.game.loadImage("/pig_head.png");
        this.chickHeadImage = this.game.loadImage("/chick_head.png");
        this.game.backWordImage = this.game.loadImage("/back_word_l.png");
        this.game.keyIcon = this.game.loadImage("/key_icon.png");
        // Clearing the arrays first means a script loaded for an earlier level can never carry
        // over into a level that has no case of its own.
        this.chatSteps = null;
        this.chatTexts = null;
        switch(hintIndex) {
            case 0: {
                this.chatSteps = new int[] { 6, 6, 0, 5, 1, 6, 6, 1, 7, 6, 7, 5, 0, 5, 6 };
                this.chatTexts = new String[] { "Phiêu lưu!Mát bắt đầu~!Trước hết,học cách hoạt động?", "Hủy bỏ những trở ngại trên song song mặt đất , bấm phím Enter hoặc bấm phím 5 có thể được", "Oh Quá đơn giản!!", "Hey! Có thể bị tổn thương nhưng chúng tôi, bạn không thể chú ý đến điểm ?", "Có,có ~", "Vàng và trái cây , miễn là các hit cơ thể , họ có thể tự động ăn", "Có thể tích lũy điểm , điểm số quan trọng là phải phấn đấu ! Để tích lũy điểm thưởng!", "Hãy yên tâm!Ăn,vì chúng tôi mạnh.", "Anh chàng này thực sự dày dây thần kinh, căng thẳng mà không", "Đầu tiên để cho bạn biết[Hope Valley]và [tối tôi] có thể được sử dụng để thanh nút", "Thông qua các chướng ngại vật cố định, cảm giác nhịp điệu là rất quan trọng", "Một gợi ý,hãy chắc chắn để làm chủ nhịp điệu của các loại trở ngại!", "Ah tôi tập trung vào ăn khác bạn con nó ra !", "Cuộn~lợn!Không biết xấu hổ đến mức!", "Sẵn sàng! Khai trương ." };
                break;
            }
            case 1: {
                this.chatSteps = new int[] { 6, 6, 6, 0, 5, 6, 1, 7 };
                this.chatTexts = new String[] { "Bây giờ nhà nước rằng các phím trên và dưới .", "Nhấn phím , 2 phím, cho phép chúng ta bay trên các syncline", "Ăn mà vàng hoặc rõ ràng những trở ngại về cơ quan", "Ah! Có thể làm cho tôi bay qua nó ?", "Pig ! Ah Bạn nên chất béo ah anh em bay lên !", "Trong khoá, chìa khóa 8,nó có khuynh hướng ăn dưới cùng của vàng và loại bỏ những trở ngại", "Nếu tôi có thể bay , mà tốt hơn?", "Pig!Bay!" };
                break;
            }
            case 2: {
                this.chatSteps = new int[] { 0, 6, 6, 6, 7, 0 };
                this.chatTexts = new String[] { "Ah Mặt trận dốc !", "Đừng hoảng sợ, hoạt động là như nhau", "Hoặc sử dụng mức phím Enter để giải quyết những trở ngại", "Tuy nhiên, trên các sườn dốc của cuộc tấn công , trên dòng thứ ba giữa và thấp hơn", "Căn cứ vào góc độ dốc khác nhau, tấn công thay đổi vị trí", "Sự hiểu biết,bắt đầu ngay bây giờ!" };
                break;
            }
            case 3: {
                this.chatSteps = new int[] { 5, 0, 7, 6, 6, 5, 6, 7, 0 };
                this.chatTexts = new String[] { "Lần này, lời giải thích của đạo cụ .", "!Ah!Không phải là nó ?", "Trong thực tế, điểm số của quả cao hơn so với vàng , bạn biết không?", "Các trò chơi có thể nhận được các đạo cụ , thêm vào các loại trái cây và tiền xu , còn có những", "Chẳng hạn như truy cập đến tim và thịt, sẽ làm tăng giá trị của cuộc sống phục hồi", "Ớt có thể làm tăng sức mạnh của chúng tôi, cải thiện điểm số của mình! Oo Oh", "Lá chắn có thể được giảm một nửa thiệt hại , bạn trở thành một siêu thiên thần bất khả chiến bại lớn lợn", "Tuy nhiên , hạt tiêu, lá chắn , thiên thần có sử dụng thời gian , và kết quả không thể chồng lên nhau.", "Khen ngợi ! Đề cập đến ăn uống, ngay lập tức tinh thần của thời đại ." };
                break;
            }
            case 4: {
                this.chatSteps = new int[] { 6, 6, 6, 6, 0, 7 };
                this.chatTexts = new String[] { "Spider- Man sẽ được ngay sau khi bạn bay", "Gần các cơ quan chức trên nhấn vào phím (2 phím ),", "Và song song nhấn nút xác nhận của bạn (5nút),", "Nhấn nút ở phía dưới (8 phím)", "Roar Me!Là [Spider!Lợn!Man]", "Chúng tôi sẽ không , và [ thần kinh lợn ] trong peer- nó!" };
                break;
            }
            case 5: {
                this.chatSteps = new int[] { 0, 6, 7, 0 };
                this.chatTexts = new String[] { "Con đường phía trước bị chặn ?", "Pháo binh , bấm phím Enter đánh lửa", "Nếu bạn nhấn quá muộn , chúng tôi sẽ giảm để khởi động trước", "Để lại cho tôi!" };
                break;
            }
            case 6: {
                this.chatSteps = new int[] { 6, 6, 6 };
                this.chatTexts = new String[] { "Những rào cản với Roulette !", "Thông qua các loại chướng ngại vật cần để biến bánh xe", "Tốt vị trí quan sát bánh xe, và sau đó chúng ta vứt nó trong quá khứ" };
                break;
            }
        }
        // The state and counters are set whether or not a case matched, so an unmatched index
        // still moves on to state 1040.
        this.nextState = 1040;
        this.chatStep = 0;
        this.chatIndex = 0;
        this.tick = 0;
    }
    void loadOutro() {
        // The player and all four followers start 10 pixels above game.bottomY.
        this.playerY = this.game.bottomY - 10;
        this.frame = 0;
        this.drawDir = 0;
        // The shift binds more loosely than the subtraction, so this computes (screenWidth - 200)
        // / 2. For example, a width of 240 gives playerX = 20.
        this.playerX = this.game.screenWidth - 200 >> 1;
        for (int i = 0; i < 4; ++i) {
            // Followers line up to the left of the player at playerX - 20 - 16*i. With playerX =
            // 20 they sit at 0, -16, -32 and -48. Each follower also gets its own cycle value,
            // from 0 to 3.
            this.actors[i].pos = this.playerX - i * 16 - 20;
            this.actors[i].y = this.game.bottomY - 10;
            this.actors[i].frame = i;
        }
        // Unlike loadHints, loadOutro also loads chatMarkImage and monster image 0.
        HangulFont.load(this.game);
        this.monsterImages[0] = this.game.loadImage("/monster_0.png");
        this.chatMarkImage = this.game.loadImage("/chat_mark.png");
        this.pigHeadImage = this.game.loadImage("/pig_head.png");
        this.chickHeadImage = this.game.loadImage("/chick_head.png");
        this.game.backWordImage = this.game.loadImage("/back_word_l.png");
        this.game.keyIcon = this.game.loadImage("/key_icon.png");
        // Here the two arrays are assigned unconditionally and have matching lengths, so the
        // ending script is never null.
        this.chatSteps = new int[] { 0, 0, 0, 0, 5, 1, 7, 6, 7, 20, 30, 30, 30 };
        this.chatTexts = new String[] { "Wow ~ cuối cùng cũng tìm thấy các nhà lý tưởng", "Bạn cũng muốn bắt đầu buôn bán !", "Nhưng như vậy nhiều ngày bạn thông qua dày và mỏng ! Hãy quên nó!", "Để bạn khi những con gà con ướt , y tá đưa tôi đến mệt mỏi.", "Ai trong những ngày cuối người đã giúp!-_-+", "Alas！Tôi sẽ theo đuổi giấc mơ,Bạn chăm sóc ~", "-_-;;", ".....", "Ngoài ra cho chúng tôi, không có loài chim sẽ giúp anh ta bây giờ.", "Hoàn thành", "Zeroing - Lý Bạch -", "Đúng người bạn , | là một linh hồn sinh ra trong cơ thể trong hai |- . Aristotle-", "Ban co the vui choi trong một sự lãng phí thời gian , | nó không phải là một sự lãng phí thời gian|- . Russell -" };
        // State 1050 marks the ending, separate from the 1040 used after level hints. The chat
        // counters and tick restart from zero, as they do in loadHints.
        this.nextState = 1050;
        this.chatStep = 0;
        this.chatIndex = 0;
        this.tick = 0;
    }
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
/**
 * Keeps all per-stage state in package fields, so the update and draw helpers called from
 * paintFrame read and write the same values without passing them as arguments.
 */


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
                // Incremented before the progress bar is drawn, so with openingFrames 20 the last
                // opening frame draws progress 20 and then switches to play.
                ++this.tick;
                drawProgress(g, this.tick);
                if (this.tick >= this.openingFrames) {
                    state = 1001;
                    this.tick = 0;
                }
                break;
            case 1001: // 플레이 중
                // startTimer passes 0 and 20 only once per stage because it stops counting at 100,
                // so each cue plays once.
                if (startTimer == 0) {
                    game.sound.playInternal(STAGE_START_MUSIC_PATH, 20, false, 10);
                } else if (startTimer == 20) {
                    game.sound.playInternal(GO_SOUND_PATH, 7, false, 10);
                }
                // All play updates sit behind this check, so opening the menu freezes the world
                // while the scene below is still drawn.
                if (pausePage < 0) {
                    // Actors move after the AI decides, and the window scrolls after the actors
                    // have moved, so the scrolled view matches this frame's positions.
                    updatePlayer();
                    moveActors();
                    scrollWindow();
                    updateTraps();
                    updateMonsters();
                    updateItems();
                    updateOffset();
                    if (this.game.sound.remainingTime < pigSoundThreshold) {
                        this.game.sound.playInternal(PIG_SOUND_PATH, 7, false, 3);
                        pigSoundThreshold = -GameMain.randomRange(10, 30);
                    }
                    if (boostTimer >= 0) {
                        ++boostTimer;
                        if (boostTimer >= 19) {
                            boostTimer = -1;
                        }
                    }
                    // The swing adds swingSpeed each frame and then adds swingAcceleration to
                    // swingSpeed. The first time the angle crosses 270, the step is reset to 15
                    // with an acceleration of -2; the swingAcceleration check makes this happen
                    // only once per swing.
                    if (swingAngle >= 0) {
                        if (stageDirection == 0) {
                            swingAngle += swingSpeed;
                        } else {
                            swingAngle -= swingSpeed;
                        }
                        if ((stageDirection == 0 && swingAngle >= 270 || stageDirection == 1 && swingAngle <= 270) && swingAcceleration != -2) {
                            swingSpeed = 15;
                            swingAcceleration = -2;
                        }
                        swingSpeed += swingAcceleration;
                        // The swing ends 60 degrees past 270 on its side: at 330 for direction 0
                        // and at 210 for direction 1.
                        if (stageDirection == 0 && swingAngle >= 330 || stageDirection == 1 && swingAngle <= 210) {
                            // Only when more than 3 frames have passed in the phase does the end
                            // of the swing queue collision 1 and send all four actors searching.
                            if (phase > 3) {
                                nextFollowMode = 1;
                                for (int idx = 0; idx < 4; ++idx) {
                                    actors[idx].searching = true;
                                }
                            }
                            swingAngle = -1;
                        }
                    }
                    // A one-frame request: the queued direction becomes the action state, and -1
                    // marks the request as used.
                    if (nextActionState >= 0) {
                        actionState = nextActionState;
                        nextActionState = -1;
                    }
                    // Handled after the swing code, so a collision queued by a swing ending this
                    // frame is handled in the same frame.
                    if (nextFollowMode >= 0) {
                        setFollowModes(nextFollowMode);
                        nextFollowMode = -1;
                    }
                    if (hurtTimer > 0) {
                        ++hurtTimer;
                        if (hurtTimer > 30) {
                            hurtTimer = 0;
                        }
                    }
                    // fireTimer runs until it passes powerUpDuration and then releases its three
                    // images; halfDamageTimer uses the same limit but holds no images.
                    if (fireTimer > 0) {
                        ++fireTimer;
                        if (fireTimer > powerUpDuration) {
                            fireTimer = 0;
                            chickWalkFireImage = null;
                            chickFlyFireImage = null;
                            chickDamageFireImage = null;
                        }
                    }
                    if (halfDamageTimer > 0) {
                        ++halfDamageTimer;
                        if (halfDamageTimer > powerUpDuration) {
                            halfDamageTimer = 0;
                        }
                    }
                    // Pinning blinkTimer at 1 while dirty makes the blink last until
                    // powerUpDuration / 2 frames after dirty clears.
                    if (dirty) {
                        blinkTimer = 1;
                    }
                    if (blinkTimer > 0) {
                        ++blinkTimer;
                        if (blinkTimer > powerUpDuration / 2) {
                            blinkTimer = 0;
                        }
                    }
                    // Results are worked out once, 11 frames after the clear started, because
                    // nextState 1003 takes the game out of play at the end of that frame.
                    if (hiddenTimer > 0) {
                        ++hiddenTimer;
                        if (hiddenTimer > 10) {
                            rank = calcRank();
                            // Example: baseScore 200 and rank 4 give offset 10, so (200 * 110 + 50)
                            // / 100 = 220, plus 50 for each half of health. The +50 rounds to the
                            // nearest point.
                            points = (baseScore * (100 + scoreOffsets[5 - rank]) + 50) / 100 + health * 50;
                            // The next level unlocks only when the level just cleared is the
                            // highest one unlocked.
                            if (this.game.unlockedLevels == this.game.selectedLevel) {
                                ++this.game.unlockedLevels;
                                this.game.unlockedNodes = 0;
                            }
                            // Each level has 12 item slots in levelStars. A first clear (0 stars)
                            // stores the rank and moves the selection on, wrapping from past level
                            // 8 to level 4; a repeat clear only raises the stars and flags a new
                            // record.
                            if (this.game.levelStars[this.game.selectedLevel * 12 + this.game.selectedNode] == 0) {
                                this.game.levelStars[this.game.selectedLevel * 12 + this.game.selectedNode] = (byte) rank;
                                if (this.game.selectedLevel < 8) {
                                    ++this.game.selectedLevel;
                                } else {
                                    this.game.selectedLevel = 4;
                                    endingPending = true;
                                }
                                this.game.selectedNode = 0;
                                this.game.savedLevel = (byte) this.game.selectedLevel;
                                this.game.savedNode = (byte) this.game.selectedNode;
                            } else if (this.game.levelStars[this.game.selectedLevel * 12 + this.game.selectedNode] < rank) {
                                this.game.levelStars[this.game.selectedLevel * 12 + this.game.selectedNode] = (byte) rank;
                                newRecord = true;
                            }
                            // Points build up in scores[0], and gold gains goldTenths / 10 with
                            // integer division, so 95 adds 9.
                            this.game.scores[0] += points;
                            this.game.gold += goldTenths / 10;
                            // Saving here, before the state changes, makes sure the unlock, stars
                            // and totals persist even if the result screen is left early.
                            this.game.saveGame();
                            nextState = 1003;
                            resultFrame = -1;
                            resultPage = 0;
                        }
                    }
                    if (startTimer < 100) {
                        ++startTimer;
                    }
                    // A negative actionCooldown counts up to 0 and then stays there.
                    if (actionCooldown < 0) {
                        ++actionCooldown;
                    }
                    if (comboTicks != 0) {
                        ++comboTicks;
                        if (comboTicks == 0) {
                            comboTicks = 1;
                        }
                        // Each time the counter lands on 1, the score grows by 10 plus 5 per combo
                        // already made; with currentCombo 2 that adds 20, and the combo then
                        // becomes 3.
                        if (comboTicks == 1) {
                            baseScore += 10 + currentCombo * 5;
                            ++currentCombo;
                            if (bestCombo < currentCombo) {
                                bestCombo = currentCombo;
                            }
                        }
                        if (comboTicks >= 10) {
                            comboTicks = 0;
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
                // Drawn back to front. The traps pass with true goes under the player and
                // chicks, and the pass with false goes over them.
                game.paintBackground(g, levelIndex); // 배경그린다!
                drawCells(g);
                drawBackground(g, startTimer);
                if (hasGuide) {
                    drawEffect(g);
                }
                drawTraps(g, true);
                drawMonsters(g);
                drawCreature(g, baseX + playerX, baseY2 + playerY, frame, drawDir);
                drawChicks(g);
                drawTraps(g, false);
                drawItems(g);
                drawHitStar(g);
                drawComboCounter(g);
                if (variant == 1) {
                    drawProgressBar(g);
                    drawHealthBar(g);
                    drawPointCount(g);
                } else {
                    drawTopBar(g);
                    drawHealthBar(g);
                    drawBestCombo(g);
                }
                // The start banner is loaded on first use, shown on startTimer 7 to 17, and
                // released together with effectImage on the last of those frames.
                if (startTimer > 6 && startTimer < 18) {
                    if (fontStartImage == null) {
                        fontStartImage = game.loadImage("/font_start.png");
                    }
                    game.drawImage(g, fontStartImage, game.screenWidth >> 1, game.screenHeight >> 2, 3);
                    if (startTimer == 17) {
                        fontStartImage = null;
                        effectImage = null;
                    }
                }
                // The success banner is shown while the clear countdown runs or while actionState
                // is 90, and released once hiddenTimer passes 11.
                if (hiddenTimer > 0 || actionState == 90) {
                    if (fontSuccessImage == null) {
                        fontSuccessImage = game.loadImage("/font_success.png");
                    }
                    game.drawImage(g, fontSuccessImage, game.screenWidth >> 1, game.screenHeight >> 2, 3);
                    if (hiddenTimer > 11) {
                        fontSuccessImage = null;
                    }
                }
                // The break skips cell generation and item discovery while the menu is open.
                if (pausePage >= 0) {
                    drawMenu(g);
                    break;
                }

                if (variant != 1) {
                    // Endless modes extend the level ahead: once windowStart reaches cellCount -
                    // windowLength - 1, the variant's generator fills from that cell and scroll
                    // moves the spawn point on.
                    int cutoff = cellCount - windowLength - 1;
                    if (windowStart >= cutoff) {
                        if (variant == 2) {
                            generateGaps(cutoff);
                        } else if (variant == 3) {
                            generateSpikes(cutoff);
                        } else if (variant == 4) {
                            generatePlatforms(cutoff);
                        } else if (variant == 5) {
                            generateMonsters(cutoff);
                        }
                        scroll(cutoff);
                    }
                    break;
                }
                int slot = findHintIndex();
                // In variant 1, a hint spot reached for the first time is marked in hintShown
                // so its hints load and the looping tune starts only once.
                if (slot >= 0 && this.game.hintShown[slot] == 0) {
                    this.game.hintShown[slot] = 1;
                    loadHints(slot);
                    this.game.sound.playInternal(TITLE_MUSIC_PATH, 100, true, 5);
                }
                break;
            // Moves the player in a straight line for a few frames, with no collision checks,
            // while the next segment is set up.
            case 1002:
                playerX += speedX;
                playerY -= speedY;
                frame = 0;
                moveActors();
                updateOffset();
                // resetPhase receives the frame count before it is incremented, so its first call
                // sees the starting transitionFrame.
                resetPhase(transitionFrame);
                ++phase;
                ++transitionFrame;
                game.paintBackground(g, levelIndex); // 배경그린다
                drawCreature(g, baseX + playerX, baseY2 + playerY, frame, drawDir);
                drawChicks(g);
                drawProgressBar(g);
                drawHealthBar(g);
                drawPointCount(g);
                // Re-enters play at cell 3 when stageDirection is 0, or five cells from the end
                // when it is 1.
                if (transitionFrame > 5) {
                    if (stageDirection == 0) {
                        cellIndex = 3;
                    } else {
                        cellIndex = cellCount - 5;
                    }
                    // With tick at -10, playerX is placed 10 * speedX before the cell and playerY
                    // 10 * speedY below the cell's height, so the player walks ten frames into
                    // position.
                    tick = -10;
                    int oldX = baseX + playerX;
                    int oldY = baseY2 + playerY;
                    playerX = cellOffsetX(cellIndex) + speedX * tick;
                    playerY = groundY(cellIndex, playerX - cellOffsetX(cellIndex), 0) - speedY * tick;
                    // baseX and baseY2 take up the difference, so baseX + playerX stays where it
                    // was. For example, an old screen x of 100 and a new playerX of 40 give baseX
                    // 60, and the player does not jump on screen.
                    baseX = oldX - playerX;
                    baseY2 = oldY - playerY;
                    // The finished segment's width is added to progressDone before the new width is
                    // worked out, e.g. goalDistance 3 and stageLength 7 give 3 * 175 / 7 = 75.
                    progressDone += progressWidth;
                    progressWidth = goalDistance * 175 / stageLength;
                    if (stageDirection == 1) {
                        speedX = -speedX;
                    }
                    // Sets state directly instead of through nextState, so play resumes on the
                    // next frame with actionState 60.
                    state = 1001;
                    actionState = 60;
                    findNextFeature(0);
                }
                break;
            case 1003: // 스테이지 클리어 결과
                // resultFrame drives the result animation. Any blink still pending from dirty is
                // cancelled here so it does not carry into the next stage.
                ++resultFrame;
                game.paintBackground(g, levelIndex);
                drawCells(g);
                if (variant == 1) {
                    drawProgressBar(g);
                    drawHealthBar(g);
                    drawPointCount(g);
                } else {
                    drawTopBar(g);
                    drawHealthBar(g);
                    drawBestCombo(g);
                }
                drawClearScreen(g, resultPage, resultFrame);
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
                    ++coastTimer;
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
                updateItems();
                ++phase;
                ++tick;
                game.paintBackground(g, levelIndex);
                // Flashes the screen white on odd tick values below 10, giving five flashes when
                // tick starts from 0.
                if (tick < 10 && (tick & 1) == 1) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                }
                drawCells(g);
                drawTraps(g, true);
                drawMonsters(g);
                drawCreature(g, baseX + playerX, baseY2 + playerY, frame, drawDir);
                drawChicks(g);
                drawTraps(g, false);
                drawItems(g);
                if (variant == 1) {
                    drawProgressBar(g);
                    drawHealthBar(g);
                    drawPointCount(g);
                }
                // The game-over panel appears only after the player has dropped 31 pixels past the
                // bottom reference; its images are loaded on first use into shared GameMain
                // fields.
                if (playerY >= game.screenHeight - baseY2 + 31) {
                    if (game.okCancelImage == null) {
                        game.okCancelImage = game.loadImage("/okcancle.png");
                    }
                    if (game.plateImage == null) {
                        game.plateImage = game.loadImage("/menu_plate.png");
                    }
                    if (variant == 1) {
                        if (fontOverImage == null) {
                            fontOverImage = game.loadImage("font_over.png");
                        }
                        // Centres a block 160 pixels tall, e.g. screenHeight 320 gives (320 - 160)
                        // >> 1 = 80, and the retry menu starts 54 pixels lower.
                        int menuY = game.screenHeight - 160 >> 1;
                        game.drawImage(g, fontOverImage, game.screenWidth >> 1, menuY, 17);
                        switch (menuChoice) {
                            case 0:
                                drawRetryMenu(g, menuY + 54);
                                break;
                            case 1:
                                game.drawPlate(g, 177, 42);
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
                                game.drawPlate(g, 177, 42);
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
                            if (++actors[idx].frame >= 4) {
                                actors[idx].frame = 0;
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
                            if (++actors[idx].frame >= 4) {
                                actors[idx].frame = 0;
                            }
                        }
                        break;
                    case 3:
                        // Full-screen text step. Once chatIndex reaches 19, the walking assets are
                        // loaded and the intro returns to walking at step 0.
                        if (chatIndex >= 19) {
                            dialogImage = null;
                            this.game.plateImage = null;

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
                        int pos = 0;
                        int lineY = game.screenHeight - 90 >> 1;
                        // '|' 기준으로 줄을 나눠 그린다.
                        while (true) {
                            int separatorIndex = chatTexts[chatIndex].indexOf(124, pos);
                            String line;
                            if (separatorIndex >= 0) {
                                line = this.chatTexts[this.chatIndex].substring(pos, separatorIndex);
                            } else {
                                line = this.chatTexts[this.chatIndex].substring(pos);
                            }

                            MatrixFont.getInstance().drawString(g, line, game.screenWidth >> 1, lineY, 33);
                            lineY += 18;
                            if (separatorIndex < 0) {
                                break;
                            }
                            pos = separatorIndex + 1;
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
                    game.paintBackground(g, levelIndex);
                    g.setColor(0);
                    this.drawScene(g);
                }

                // After 35 ticks of walking together, releases the font, cutscene images and
                // dialogue arrays, resets the sound, saves, and resets the level.
                if (chatStep == 2 && tick >= 35) {

                    // 폰트 밑 다시 대화 이미지 밑 다 초기화
                    HangulFont.release();
                    this.dialogImage = null;
                    for (int idx = 0; idx < game.farLayerImages.length; ++idx) {
                        game.farLayerImages[idx] = null;
                    }
                    for (int idx = 0; idx < game.nearLayerImages.length; ++idx) {
                        game.nearLayerImages[idx] = null;
                    }
                    blockImages[7] = null;
                    pigWalkImage = null;
                    chickWalkImage = null;
                    chatMarkImage = null;
                    pigHeadImage = null;
                    chickHeadImage = null;
                    game.plateImage = null;
                    game.backWordImage = null;
                    game.keyIcon = null;
                    chatSteps = null;
                    chatTexts = null;
                    game.sound.stop(false);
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
                            if (++actors[idx].frame >= 4) {
                                actors[idx].frame = 0;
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
                            if (++actors[idx].frame >= 4) {
                                actors[idx].frame = 0;
                            }
                        }
                }
                ++tick;
                game.paintBackground(g, levelIndex);
                drawScene(g);
                // Cleanup runs once 25 ticks have passed after the dialogue ends, and then resets
                // the level.
                if (chatStep >= 2 && tick >= 25) {
                    HangulFont.release();
                    for (int idx = 0; idx < game.farLayerImages.length; ++idx) {
                        game.farLayerImages[idx] = null;
                    }
                    for (int idx = 0; idx < game.nearLayerImages.length; ++idx) {
                        game.nearLayerImages[idx] = null;
                    }
                    blockImages[7] = null;
                    pigWalkImage = null;
                    chickWalkImage = null;
                    chatMarkImage = null;
                    pigHeadImage = null;
                    chickHeadImage = null;
                    game.plateImage = null;
                    game.backWordImage = null;
                    game.keyIcon = null;
                    chatSteps = null;
                    chatTexts = null;
                    game.sound.stop(false);
                    game.saveGame();
                    reset(false);
                }
                break;
            // Draws the play scene frozen, with no update calls, and shows speech bubbles until
            // every line is used; then it queues a return to play and releases the dialogue
            // resources.
            case 1040:
                ++tick;
                game.paintBackground(g, levelIndex);
                drawCells(g);
                drawTraps(g, true);
                drawMonsters(g);
                drawCreature(g, baseX + playerX, baseY2 + playerY, frame, drawDir);
                drawChicks(g);
                drawTraps(g, false);
                drawItems(g);
                drawHitStar(g);
                drawComboCounter(g);
                drawProgressBar(g);
                drawHealthBar(g);
                drawPointCount(g);
                g.setColor(0);
                if (chatIndex < chatSteps.length) {
                    drawSpeechBubble(g, 1, 0);
                    break;
                }
                nextState = 1001;
                HangulFont.release();
                pigHeadImage = null;
                chickHeadImage = null;
                game.plateImage = null;
                game.backWordImage = null;
                game.keyIcon = null;
                game.sound.stop(false);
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
                            if (++actors[idx].frame >= 4) {
                                actors[idx].frame = 0;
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
                                obstacles[0] = new RouteFollower(this);
                            }
                            // x takes playerX + 40 and y takes playerY, and the effect
                            // timer is cleared before the chase starts.
                            obstacles[0].x = playerX + 40;
                            obstacles[0].y = playerY;
                            effectTimer = 0;
                        }
                        break;
                    case 4:
                        drawDir = 1;
                        // The chase: the player walks left 6 pixels a frame while the obstacle
                        // comes 8, closing 2 pixels a frame. Within 20 pixels the player is
                        // knocked up with speedY 8, and the hit effect is placed between the two.
                        if (actionState == 0) {
                            playerX -= 6;
                            if (++frame >= 8) {
                                frame = 0;
                            }

                            obstacles[0].x -= 8;
                            if (++obstacles[0].frame >= 4) {
                                obstacles[0].frame = 0;
                            }

                            if (obstacles[0].x <= playerX + 20) {
                                actionState = 1;
                                speedY = 8;
                                effectTimer = 1;

                                effectX = GameMain.overlapMiddle(playerX - 10, 20, obstacles[0].x, monsterWidths[0]);
                                effectY = playerY - 10;
                            }
                        } else {
                            // The arc uses speedY 8, 6, ... down to -8 over nine frames, which adds
                            // up to 0, so the player lands back at the starting height when speedY
                            // becomes -10.
                            playerX -= 8;
                            playerY -= speedY;
                            speedY -= 2;
                            // Keeps the player on the two-frame hurt animation, 33 and 34.
                            if (++frame < 33 || frame >= 35) {
                                frame = 33;
                            }

                            obstacles[0].x -= 6;
                            if (++obstacles[0].frame >= 4) {
                                obstacles[0].frame = 0;
                            }

                            // The hit effect shows for three frames, 1 to 3, and then goes back to
                            // 0.
                            if (effectTimer > 0) {
                                ++effectTimer;
                                if (effectTimer >= 4) {
                                    effectTimer = 0;
                                }
                            }

                            if (speedY < -8) {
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
                            if (++actors[idx].frame >= 4) {
                                actors[idx].frame = 0;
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
                    game.paintBackground(g, levelIndex);
                    drawScene(g);
                    return;
                }
                if (chatStep <= 7) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                    if (chatSteps[chatIndex] == 30) {
                        g.setColor(255, 255, 255);
                        int pos = 0;
                        int lineY = game.screenHeight - 90 >> 1;
                        while (true) {
                            int separatorIndex = chatTexts[chatIndex].indexOf(124, pos);
                            String line;
                            if (separatorIndex >= 0) {
                                line = chatTexts[chatIndex].substring(pos, separatorIndex);
                            } else {
                                line = chatTexts[chatIndex].substring(pos);
                            }
                            MatrixFont.getInstance().drawString(g, line, game.screenWidth >> 1, lineY, 33);
                            lineY += 18;
                            if (separatorIndex < 0) {
                                break;
                            }
                            pos = separatorIndex + 1;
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
                // Final cleanup: releases the dialogue resources, sets chapterSeen[9], saves, and
                // sets nextScene 5 so GameMain takes over.
                HangulFont.release();
                game.plateImage = null;
                game.backWordImage = null;
                game.keyIcon = null;
                chatSteps = null;
                chatTexts = null;
                game.sound.stop(false);
                game.chapterSeen[9] = 1;
                game.saveGame();
                game.nextScene = 5;
                return;
        }
        // Pending transitions are applied after the frame is drawn, so the frame that requested
        // one still draws in the old state.
        if (nextState >= 0) {
                // Entering 1050 stops the clear countdown, clears the stage state, and prepares
                // the outro before the first outro frame.
                if (nextState == 1050) {
                    hiddenTimer = 0;
                    releaseImages();
                    loadOutro();
                    if (pigDamageImage == null) {
                        pigDamageImage = game.loadImage("/pig_damage_rev.png");
                    }
                } else if (nextState == 1005 && variant >= 2) {
                    // Variants 2 to 5 keep their best score in scores[1] to scores[4], e.g.
                    // variant 3 uses scores[2]; beating it sets newRecord.
                    if (baseScore > game.scores[variant - 1]) {
                        game.scores[variant - 1] = baseScore;
                        newRecord = true;
                    }
                    if (bestCombo > game.bestCombos[variant - 1]) {
                        game.bestCombos[variant - 1] = bestCombo;
                    }
                    game.saveGame();
                } else if (nextState == 1003) {
                    // Leaving play for the result screen releases images that only play uses.
                    pigThrowImage = null;
                    pigDamageImage = null;
                    pigRollImage = null;
                }
                state = nextState;
                // -1 marks that no transition is pending.
                nextState = NO_VALUE;

        }
    }
/*
 * Loads one stage of a side-scrolling level and the images it needs, in numbered steps that a
 * caller runs one at a time. loadLevel reads the stage file's cell table and trailing item
 * records, and works out cell heights, object counts and scan cursors. loadStep then builds trap
 * and obstacle objects from those counts, pulls the image sets that match the stage's direction
 * and contents, and finally places the player and followers. startPhase and resetPhase run other
 * sequences over the same steps, so arrays sized by the counts must exist before the steps that
 * fill or draw them.
 */

	void loadLevel() {
		byte[] header = new byte[4];
		hintSlots[0] = -1;
		hintSlots[1] = -1;
		// Packs three nibbles, so level 1, item 2 and sub-stage 3 give 0x123; the scan keeps at
		// most two entries whose upper bits equal it.
		stageKey = ((game.selectedLevel & 0xf) << 8) | ((game.selectedNode & 0xf) << 4) | (game.stagePart & 0xf);
		int matchCount = 0;
		for (int idx = 0; idx < hintCellKeys.length; idx++) {
			if (stageKey == (hintCellKeys[idx] >> 16)) {
				hintSlots[matchCount] = idx;
				matchCount++;
				if (matchCount >= hintSlots.length) {
					break;
				}
			}
		}
		StringBuffer buffer = new StringBuffer();
		// Built from levelIndex, not selectedLevel: levelIndex 0, item 1 and sub-stage 2 give
		// "1_2_3.dat".
		buffer.append(levelIndex + 1).append("_").append(game.selectedNode + 1).append("_").append(game.stagePart + 1).append(".dat");
		InputStream resourceAsStream;
		try {
			resourceAsStream = getClass().getResourceAsStream(buffer.toString());
		} catch (Exception ex) {
			// A failed lookup or a missing resource sets the same dialog state and result, then
			// returns with the cell arrays left as they were.
			game.stageLoadError = 2000;
			game.nextScene = 1;
			return;
		}
		if (resourceAsStream == null) {
			game.stageLoadError = 2000;
			game.nextScene = 1;
			return;
		}
		try {
			resourceAsStream.read(header, 0, 4);
			stageDirection = resourceAsStream.read();
		} catch (Exception ex) {
		}
		// A failed header read is ignored, so the count comes from whatever the header array
		// holds.
		cellCount = GameMain.readInt(header, 0, true);
		// Cells are 20 pixels wide, so this is the level length in pixels.
		levelWidth = cellCount * cellWidth;
		cellKinds = new byte[cellCount];
		cellIcons = new byte[cellCount];
		cellHeights = new int[cellCount];
		try {
			resourceAsStream.read(cellKinds, 0, cellCount);
			resourceAsStream.read(cellIcons, 0, cellCount);
		} catch (Exception ex) {
		}
		layoutCount = 0;
		obstacleCount = 0;
		for (int idx = 0; idx < layoutKindsPresent.length; idx++) {
			layoutKindsPresent[idx] = false;
		}
		for (int idx = 0; idx < typeCounts.length; idx++) {
			typeCounts[idx] = 0;
		}
		if (stageDirection == 0) {
			limit = Integer.MIN_VALUE;
		} else {
			limit = Integer.MAX_VALUE;
		}
		// Heights start at the ground line and are tracked in a running y, where a smaller y is
		// higher on screen.
		cellHeights[0] = game.bottomY;
		int y = cellHeights[0];
		for (int k = 1; k < cellCount - 1; k++) {
			int dir = cellIconType(cellIcons[k]);
			// Kind 6 cells drop 42 or 90 pixels depending on the direction code; in reverse the
			// step is taken before the height is stored, going forward after it, so the drop falls
			// on the matching side of the cell.
			if (cellKinds[k] == 6) {
				if (stageDirection == 1) {
					if (dir == 1) {
						y -= 42;
					} else if (dir == 2) {
						y -= 90;
					}
				}
				cellHeights[k] = y;
				if (stageDirection == 0) {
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
			// challengeCount counts the start of each run of kind 4, 2 or 3 cells, new trap groups
			// and every obstacle. It and itemTotal are not reset here, so repeated loads add to
			// them.
			if (cellKinds[k] == 4) {
				cellIcons[k] = (byte) dir;
				if (cellKinds[k - 1] != 4) {
					challengeCount++;
				}
			} else if (cellKinds[k] == 2 || cellKinds[k] == 3) {
				if (cellKinds[k - 1] != cellKinds[k]) {
					challengeCount++;
				}
			} else if (cellKinds[k] >= 5 && cellKinds[k] <= 13) {
				if (cellKinds[k - 1] != 11) {
					layoutCount++;
					if (cellKinds[k - 1] != 5) {
						challengeCount++;
					}
				}
			} else if (cellKinds[k] >= 20 && cellKinds[k] <= 38) {
				obstacleCount++;
				challengeCount++;
			}
			// Goal cells store their distance in pixels from the start end, measured from
			// cellCount-2 in reverse; kinds 90 and 91 also set limit, which is tied to the screen
			// centre.
			if (cellKinds[k] == 90 || cellKinds[k] == 91) {
				limit = (game.screenWidth >> 1) - cellOffsetX(k) - 10;
				if (stageDirection == 0) {
					goalDistance = k * cellWidth;
				} else {
					goalDistance = (cellCount - 2 - k) * cellWidth;
				}
			} else if (cellKinds[k] == 50 || cellKinds[k] == 51) {
				if (stageDirection == 0) {
					goalDistance = k * cellWidth;
				} else {
					goalDistance = (cellCount - 2 - k) * cellWidth;
				}
			}
			for (int m = 0; m < hintSlots.length && hintSlots[m] >= 0; m++) {
				// Runs after the counting above, so a marked cell is still counted under its file
				// kind but is seen as kind 100 from then on.
				if (((stageKey << 16) | (k & 0xffff)) == hintCellKeys[hintSlots[m]]) {
					cellKinds[k] = 100;
				}
			}
		}
		itemCount = 0;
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
			itemCount = avail / 3;
			items = new ChickSprite[itemCount];
			itemTotal += itemCount;
			for (int m = 0; m < itemCount; m++) {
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
		// Each pair of scan cursors starts at the first entry going forward and at the last entry
		// in reverse, matching the side the player starts from.
		if (stageDirection == 0) {
			cursorA = 0;
			cursorB = 0;
			obstacleCursorA = 0;
			obstacleCursorB = 0;
			itemCursorA = 0;
			itemCursorB = 0;
			effectEndX = 0;
			effectStartX = 0;
		} else {
			cursorA = layoutCount - 1;
			cursorB = layoutCount - 1;
			obstacleCursorA = obstacleCount - 1;
			obstacleCursorB = obstacleCount - 1;
			itemCursorA = itemCount - 1;
			itemCursorB = itemCount - 1;
			effectStartX = effectEndX = cellOffsetX(cellCount - 1);
		}
	}
	void loadStep(int step) {
		switch (step) {
		case 0:
			loadLevel();
			break;
		case 1:
		{
			if (layoutCount > 0) {
				layouts = new ObjectLayout[layoutCount];
			}
			if (obstacleCount > 0) {
				obstacles = new RouteFollower[obstacleCount];
			}
			loadedMonsterTypes = new int[8];
			for (int slot = 0; slot < loadedMonsterTypes.length; slot++) {
				loadedMonsterTypes[slot] = -1;
			}
			int layoutIndex = 0;
			int obstacleIndex = 0;
			int typesSeen = 0;
			int k;
			// Uses the same kind tests as loadLevel, so layoutIndex and obstacleIndex end at
			// layoutCount and obstacleCount.
			for (k = 1; k < cellCount - 1; k++) {
				if (cellKinds[k] >= 5 && cellKinds[k] <= 13) {
					if (cellKinds[k - 1] != 11) {
						layouts[layoutIndex] = new ObjectLayout(this);
						layouts[layoutIndex].layout(cellKinds[k], k);
						// Kinds 5 to 13 map to flags 0 to 8.
						layoutKindsPresent[cellKinds[k] - 5] = true;
						layoutIndex++;
					}
				} else if (cellKinds[k] >= 20 && cellKinds[k] <= 38) {
					obstacles[obstacleIndex] = new RouteFollower(this);
					obstacles[obstacleIndex].initAction(cellKinds[k], k);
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
					// eight; typesSeen still counts beyond eight, which shows the overflow.
					if (typeCounts[t]++ == 0) {
						if (typesSeen < loadedMonsterTypes.length) {
							loadedMonsterTypes[typesSeen] = t;
						}
						typesSeen++;
					}
					obstacleIndex++;
				}
			}
			// With more than eight types in a reverse stage, counts are rebuilt by walking
			// obstacles from last to first, so the eight kept types are those met first from the
			// reverse starting end.
			if (typesSeen > loadedMonsterTypes.length && stageDirection == 1) {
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
						if (t < loadedMonsterTypes.length) {
							loadedMonsterTypes[t] = action;
						}
						t++;
					}

				}
			}
			break;
		}
		case 2:
			game.loadBackgrounds(levelIndex, false);
			break;
		case 3:
		{
			String path;
			for (int idx = 0; idx < 9; idx++) {
				path = new StringBuffer("/block_").append(levelIndex)
					.append("_").append(idx).append(".png").toString();
				// Tile set chosen by levelIndex: nine block tiles plus two triangle pieces.
				blockImages[idx] = game.loadImage(path);
			}
			path = new StringBuffer("/block_").append(levelIndex)
				.append("_tri0.png").toString();
			triangleImages[0] = game.loadImage(path);
			path = new StringBuffer("/block_").append(levelIndex)
				.append("_tri1.png").toString();
			triangleImages[1] = game.loadImage(path);
			break;
		}
		case 4:
			flameImage = game.loadImage("/flame.png");
			spineImage = game.loadImage("/spine.png");
			streamImage = game.loadImage("/stream.png");
			break;
		case 5:
			pigWalkImage = game.loadImage("/pig_walk.png");
			pigBumpImage = game.loadImage("/pig_bump.png");
			// The costume image loads only when a slot is equipped and it holds an id.
			if (game.equippedSlot >= 0 && game.inventoryIds[game.equippedSlot] >= 0) {
				costumeImage = game.loadImage(new StringBuffer().append("/costume_").append(game.inventoryIds[game.equippedSlot]).append(".png").toString());
			}
			chickFly = game.loadImage("/chick_fly.png");
			chickDamageImage = game.loadImage("/chick_damage.png");
			break;
		case 6:
			// Cleared first, so a direction change or a stage without a guide never keeps stale
			// images.
			pigThrowImage = null;
			pigDamageImage = null;
			pigRollImage = null;
			guideImage = null;
			if (stageDirection == 0) {
				pigThrowImage = game.loadImage("/pig_throw.png");
				pigDamageImage = game.loadImage("/pig_damage.png");
				pigRollImage = game.loadImage("/pig_roll.png");
				if (hasGuide) {
					guideImage = game.loadImage("guide.png");
				}
			} else {
				pigThrowImage = game.loadImage("/pig_throw_rev.png");
				pigDamageImage = game.loadImage("/pig_damage_rev.png");
				pigRollImage = game.loadImage("/pig_roll_rev.png");
				if (hasGuide) {
					guideImage = game.loadImage("guide_rev.png");
				}
			}
			break;
		case 7:
			game.scoreBackImage = game.loadImage("/score_back.png");
			if (variant == 1) {
				positionBarImage = game.loadImage("/position_bar.png");
				positionImage = game.loadImage("/position.png");
				pointIcon = game.loadImage("/point.png");
			} else {
				fontScore = game.loadImage("/font_score.png");
			}
			fontComboImage = game.loadImage("/font_combo.png");
			lifeImage = game.loadImage("/life.png");
			numPointImage = game.loadImage("/num_point.png");
			game.numberImage = game.loadImage("/num_score.png");
			postImage = game.loadImage("/post.png");
			game.arrowImage = game.loadImage("/arrow.png");
			break;
		case 8:
			if (hasGuide) {
				keyInfoImage = game.loadImage("/key_info.png");
			}
			game.signImage = game.loadImage("/sign.png");
			getItem = game.loadImage("/get_item.png");
			getItem2 = game.loadImage("/get_item_2.png");
			for (int idx = 0; idx < 11; idx++) {
				if (idx == 9) {
					// Slot 9 reuses the life image loaded in step 7, so step 7 must run before
					// step 8.
					game.itemIcons[idx] = lifeImage;
				} else {
					game.itemIcons[idx] = game.loadImage(new StringBuffer().append("/item_").append(idx).append(".png").toString());
				}
			}
			break;
		case 9:
			// Each present trap kind loads its images and each absent one releases them, so memory
			// matches the current stage.
			for (int idx = 0; idx < layoutKindsPresent.length; idx++) {
				int kind = idx + 5;
				if (!layoutKindsPresent[idx]) {
					if (kind == 5) {
						rockImage = null;
						rockDestroyImage = null;
					} else if (kind == 6) {
						spotImage = null;
					} else if (kind == 10) {
						hammer = null;
					} else if (kind == 11) {
						pikeImage = null;
					} else if (kind == 12) {
						lanceImage = null;
					} else if (kind == 13) {
						cannon = null;
						sparkImage = null;
						smokeImage = null;
					}
				} else {
					if (kind == 5) {
						rockImage = game.loadImage("/rock.png");
						rockDestroyImage = game.loadImage("/rock_destroy.png");
					} else if (kind == 6) {
						spotImage = game.loadImage("/spot.png");
					} else if (kind == 10) {
						hammer = game.loadImage("/hammer.png");
					} else if (kind == 11) {
						pikeImage = game.loadImage("/pike.png");
					} else if (kind == 12) {
						lanceImage = game.loadImage("/lance.png");
					} else if (kind == 13) {
						cannon = game.loadImage("/cannon.png");
						sparkImage = game.loadImage("/spark.png");
						smokeImage = game.loadImage("/smoke.png");
					}
				}
			}
			// Flags 5, 6 and 7 are trap kinds 10, 11 and 12, which share the handle image.
			if (layoutKindsPresent[5] || layoutKindsPresent[6] || layoutKindsPresent[7]) {
				handle = game.loadImage("/handle.png");
			} else {
				handle = null;
			}
			break;
		case 10:
			// The shared monster images load only once; after that only the images of each kept
			// type are loaded.
			if (monsterBumpImage == null) {
				monsterBumpImage = game.loadImage("/mon_bump.png");
			}
			if (monsterBurnImage == null) {
				monsterBurnImage = game.loadImage("/mon_burn.png");
			}
			for (int idx = 0; idx < loadedMonsterTypes.length && loadedMonsterTypes[idx] != -1; idx++) {
				loadMonster(loadedMonsterTypes[idx], false);
			}
			break;
		case 11:
			actionState = 80;
			if (stageDirection == 0) {
				// The player starts four cells in from the starting end; in reverse that is
				// cellCount-5, since the last cell is never processed.
				cellIndex = 3;
			} else {
				cellIndex = cellCount - 5;
			}
			playerX = cellOffsetX(cellIndex);
			playerY = groundY(cellIndex, playerX - cellOffsetX(cellIndex), 0);
			frame = -1;
			phase = 0;
			progressDone = 0;
			// Progress bar length: the goal distance scaled to 175 and divided by stageLength,
			// which is not set in this class, so stageLength must be nonzero.
			progressWidth = goalDistance * 175 / stageLength;
			int x = playerX;
			// Followers trail behind the player 15 pixels apart: going forward, a player at x 60
			// puts them at 45, 30, 15 and 0.
			for (int idx = 0; idx < 4; idx++) {
				if (stageDirection == 0) {
					x -= followerSpacing[0][idx];
				} else {
					x += followerSpacing[0][idx];
				}
				actors[idx].start(x);
			}
			if (stageDirection == 0) {
				baseX = 0;
				baseY2 = 0;
			} else {
				// In reverse the view scrolls so the last cell lines up with the right screen edge
				// and the player's base height sits on the ground line.
				baseX = game.screenWidth - cellOffsetX(cellCount - 1);
				baseY2 = game.bottomY - surfaceY(cellIndex, playerX - cellOffsetX(cellIndex));
			}
			findNextFeature(0);
			// Copied after findNextFeature(0), so they hold the zone values present after it runs.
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
			stageDirection = 0;
			limit = Integer.MIN_VALUE;
			effectEndX = 0;
			effectStartX = 0;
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
				featureKind = 1;
				generatePlatforms(0);
			} else if (variant == 5) {
				countdown = 58;
				direction = 1;
				jumpLimit = 14;
				currentType = 1;
				generateMonsters(0);
			}
			break;
		case 7:
			if (variant == 2) {
				loadStep(4);
				rockImage = game.loadImage("/rock.png");
				rockDestroyImage = game.loadImage("/rock_destroy.png");
			} else if (variant == 3) {
				spotImage = game.loadImage("/spot.png");
			} else if (variant == 4) {
				hammer = game.loadImage("/hammer.png");
				pikeImage = game.loadImage("/pike.png");
				lanceImage = game.loadImage("/lance.png");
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
		// Eviction happens only when all eight slots are full: otherwise the sort ends with pos on
		// the first -1 slot and the new type just fills it.
		if (replace) {
			// sort the loaded types by use count and drop the last one to make room
			int pos;
			for (pos = 0; pos < loadedMonsterTypes.length - 1 && loadedMonsterTypes[pos] != -1; pos++) {
				for (int j = pos + 1; j < loadedMonsterTypes.length; j++) {
					if (loadedMonsterTypes[j] == -1) {
						pos = j - 1;
						break;
					}
					// Compares only the low byte of each count, while the 3840 test below reads
					// the full value.
					if ((typeCounts[loadedMonsterTypes[pos]] & 0xff) < (typeCounts[loadedMonsterTypes[j]] & 0xff)) {
						int tmp = loadedMonsterTypes[pos];
						loadedMonsterTypes[pos] = loadedMonsterTypes[j];
						loadedMonsterTypes[j] = tmp;
					}
				}
			}
			if (loadedMonsterTypes[pos] != -1) {
				// Moves back past any slot whose full count is at least 3840, so those types are
				// never evicted; the chosen type's images, including its extra image for types 7,
				// 8 and 9, are released.
				for (; typeCounts[loadedMonsterTypes[pos]] >= 3840; pos--) {
				}
				monsterImages[loadedMonsterTypes[pos]] = null;
				monsterDamageImages[loadedMonsterTypes[pos]] = null;
				if (loadedMonsterTypes[pos] == 7) {
					monsterAxImage = null;
				} else if (loadedMonsterTypes[pos] == 8) {
					monsterKnifeImage = null;
				} else if (loadedMonsterTypes[pos] == 9) {
					monShell = null;
				}
			}
			loadedMonsterTypes[pos] = type;
		}
		// Images already loaded are kept, so a type that was never evicted costs nothing.
		if (monsterImages[type] == null) {
			String path;
			// Type 12 has no reversed sprite, and types 12 and 13 have no reversed damage sprite,
			// so reverse stages use the normal files for them.
			if (stageDirection == 0 || type == 12) {
				path = new StringBuffer("/monster_").append(type).append(".png").toString();
			} else {
				path = new StringBuffer("/monster_").append(type).append("_rev.png").toString();
			}
			monsterImages[type] = game.loadImage(path);
		}
		if (monsterDamageImages[type] == null) {
			String path;
			if (stageDirection == 0 || type == 12 || type == 13) {
				path = new StringBuffer("/monster_dmg_").append(type).append(".png").toString();
			} else {
				path = new StringBuffer("/monster_dmg_").append(type).append("_rev.png").toString();
			}
			monsterDamageImages[type] = game.loadImage(path);
		}
		if (type == 7) {
			if (monsterAxImage == null) {
				if (stageDirection == 0) {
					monsterAxImage = game.loadImage("/mon_ax.png");
				} else {
					monsterAxImage = game.loadImage("/mon_ax_rev.png");
				}
			}
		} else if (type == 8) {
			if (monsterKnifeImage == null) {
				monsterKnifeImage = game.loadImage("/mon_knife.png");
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
			game.stagePart++;
			if (game.selectedLevel == game.unlockedLevels
				&& game.selectedNode == game.unlockedNodes
				&& game.furthestStagePart < game.stagePart) {
				game.furthestStagePart = (byte) game.stagePart;
			}
			releaseArrays();
			// All monster images are dropped so step 4 loads only the types the new sub-stage
			// uses.
			for (int idx = 0; idx < 19; idx++) {
				monsterImages[idx] = null;
			}
			for (int idx = 0; idx < 19; idx++) {
				monsterDamageImages[idx] = null;
			}
			monsterAxImage = null;
			monsterKnifeImage = null;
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
/*
 * Builds a strip of floor cells described by the parallel arrays cellKinds, cellIcons and
 * cellHeights, plus one object per special cell. Each generator either starts a fresh 100-cell
 * strip or, given cropLeft, drops that many cells from the left, shifts the kept cells and their
 * objects back, and fills the freed cells on the right. The fields direction, countdown, jumpLimit,
 * currentType, featureKind and burstLeft carry the pattern state between calls, so a crop continues
 * where the last fill stopped. A crop call reads the arrays and objects left by an earlier call, so
 * a fresh call must come first.
 */

	/**
	 * Fills cells whose height steps by 20 per cell or stays level, with runs of kinds 2 to 5
	 * between normal kind-1 stretches; each kind-5 cell gets an ObjectLayout. cropLeft must be
	 * below cellCount-1, or the resume step reads cellHeights[-1].
	 */
	void generateGaps(int cropLeft)
	{
		int index;
		int y;
		int nextCell;
		ObjectLayout[] holes = null;
		int count = 0;
		int minCells, maxCells;

		// Cell 0 is always a normal kind-1 cell at game.bottomY and is never scanned for objects,
		// so filling and object building both begin at cell 1.
		if(cropLeft == 0)
		{
			layoutCount = 0;
			cellCount = 100;
			cellKinds = new byte[cellCount];
			cellIcons = new byte[cellCount];
			cellHeights = new int[cellCount];
			cellKinds[0] = 1;
			cellIcons[0] = (byte)(game.randomInt(3) * 3 + 1);
			cellHeights[0] = game.bottomY;
			y = cellHeights[0];
			nextCell = 1;
		}
		else
		{
			// 取消范围内的洞
			for(count=0, index=0; index<layoutCount; index++) if( layouts[index].index >= cropLeft ) count++;
			holes = new ObjectLayout[count];
			for(count=0, index=0; index<layoutCount; index++) if( layouts[index].index >= cropLeft ) holes[count++] = layouts[index];
			layoutCount = count;
			
			// 取消范围内之底板
			for(nextCell=0; nextCell<cellCount-cropLeft-1; nextCell++)
			{
				// Moves cells cropLeft through cellCount-2 down to 0 and leaves nextCell on the
				// first freed cell; for example, cropLeft 30 keeps 69 cells and regenerates cells
				// 69 to 98, while cell 99 is never written by any generator.
				cellKinds[nextCell] = cellKinds[nextCell+cropLeft];
				cellIcons[nextCell] = cellIcons[nextCell+cropLeft];
				cellHeights[nextCell] = cellHeights[nextCell+cropLeft];
			}
			// Resumes the running height from the last kept cell; the added 20 undoes the 20 that
			// the loop subtracts from the stored height of direction-2 cells.
			y = cellHeights[nextCell-1];
			if( cellIconType(cellIcons[nextCell-1]) == 2 ) y += 20;
		}
		
		// Each pass writes one cell from the state left by the previous pass and then updates that
		// state, so a type chosen here shows up from the next cell on.
		for( ; nextCell<cellCount-1; nextCell++)
		{
			cellKinds[nextCell] = (byte)currentType;
			cellIcons[nextCell] = (byte)(game.randomInt(3) * 3 + direction);

			// 若要改变高度
			if( direction == 0 ) y -= 20;
			else if( direction == 2 ) y += 20;
			cellHeights[nextCell] = y;
			// A direction-2 cell stores the height from before its step while y already holds the
			// new level; for example, y goes from 200 to 220 but the cell stores 200.
			if( direction == 2 ) cellHeights[nextCell] -= 20;

			// Kind-4 cells keep only the direction as their icon. Kind-5 cells are counted here
			// with the same test as the scan below, because layoutCount sizes layouts.
			if( cellKinds[nextCell] == 4 ) cellIcons[nextCell] = (byte)direction;
			else if( cellKinds[nextCell] == 5 ) layoutCount++;
			
			// jumpLimit works in two phases: a positive value counts the normal cells left before
			// a feature, and a negative value counts the feature cells left before the next normal
			// stretch.
			if( jumpLimit > 0)
			{
				jumpLimit--;
				if( jumpLimit == 0 )
				{
					currentType = game.randomRange(2, 5);
					switch(currentType)
					{
						case 2:
							if( direction == 1 ) jumpLimit = -3;
							else jumpLimit = -2;
							// Raising countdown to 1 - jumpLimit keeps the direction from changing
							// during the feature; for example, jumpLimit -3 lifts countdown to at
							// least 4.
							if( countdown < 1 - jumpLimit ) countdown = 1 - jumpLimit;
							break;
						case 3:
							if( direction == 1 ) jumpLimit = -1;
							else jumpLimit = -1;
							if( countdown < 3 ) countdown = 3;
							break;
						case 4:
							if( direction == 1 ) jumpLimit = -6;
							else jumpLimit = -4;
							if( countdown < 1 - jumpLimit ) countdown = 1 - jumpLimit;
							break;
						case 5:
							if( direction == 1 ) jumpLimit = -4;
							else jumpLimit = -3;
							if( countdown < 1 - jumpLimit ) countdown = 1 - jumpLimit;
							break;
					}
				}
			}
			else if( jumpLimit < 0 )
			{
				jumpLimit++;
				if( jumpLimit == 0 )
				{
					currentType = 1;
					// The normal stretch narrows with difficulty but has floors of 3 and 4; for
					// example, difficulty 4 gives randomRange(3, 5).
					minCells = 5 - (difficulty>>1);
					if( minCells < 3 ) minCells = 3;
					maxCells = 9 - difficulty;
					if( maxCells < 4 ) maxCells = 4;
					jumpLimit = game.randomRange(minCells, maxCells);
					// Only a countdown of exactly jumpLimit - 1 is pulled down to jumpLimit - 2;
					// for example, jumpLimit 6 with countdown 5 becomes 4.
					if( countdown > jumpLimit - 2 && countdown < jumpLimit ) countdown = jumpLimit - 2;
				}
			}
			countdown--;

			// 若須改变行动
			if( countdown < 0 )
			{
				// When randomInt(2) returns 1, direction 2 becomes 4 and wraps to 1, and direction
				// 1 becomes 3 and wraps to 0.
				direction += 1 + game.randomInt(2);
				if( direction > 2 ) direction -= 3;

				// setup countdown
				minCells = 19 - difficulty * 2;
				// A direction lasts randomRange(minCells, maxCells) cells, and the range shrinks
				// with difficulty down to (9, 18); for example, difficulty 3 gives randomRange(13,
				// 26).
				if( minCells < 9 ) minCells = 9;
				maxCells = 38 - difficulty * 4;
				if( maxCells < 18 ) maxCells = 18;
				countdown = game.randomRange(minCells, maxCells);
			}
		}
		
		// add the objects to the buffer
		layouts = null;
		// layouts stays null when there are no gaps; the loops below then write nothing, because
		// count is 0 and no new kind-5 cell exists.
		if( layoutCount > 0 ) layouts = new ObjectLayout[layoutCount];

		if( cropLeft == 0 )
		{
			count = 0;
			for(index=1; index<cellCount-1; index++)
			{
				if( cellKinds[index] == 5 )
				{
					layouts[count] = new ObjectLayout(this);
					layouts[count].layout(cellKinds[index], index);
					count++;
				}
			}
		}
		else
		{
			// Add 历史之洞
			for(index=0; index<count; index++)
			{
				// Each kept gap moves left by cropLeft cells, which is 20 in startX per cell, so
				// its index matches the shifted cell arrays again.
				layouts[index] = holes[index];
				layouts[index].startX -= cropLeft * cellWidth;
				layouts[index].index -= cropLeft;
			}

			// Add 新洞
			for(index=cellCount-cropLeft-1; index<cellCount-1; index++)
			{
				// Only the newly generated cells are scanned, and their objects are appended after
				// the kept gaps, starting at position count.
				if(cellKinds[index] == 5)
				{
					layouts[count] = new ObjectLayout(this);
					layouts[count].layout(cellKinds[index], index);
					count++;
				}
			}
		}

		cursorA = 0;
		cursorB = 0;
		itemCursorA = 0;
		itemCursorB = 0;
	}

	/**
	 * Fills level cells with features made of kind-0 cells around a single kind-6 cell; each
	 * kind-6 cell gets an ObjectLayout and raises the cells after it by 0, 42 or 90 depending on
	 * direction. burstLeft and countdown group the features into bursts at difficulty 2 to 5.
	 */
	void generateSpikes(int cropLeft)
	{
		int index = 0, y;
		int nextCell;
		ObjectLayout[] keptLayouts = null;
		int count = 0, x = 0;
		
		if(cropLeft == 0)
		{	// start generating
			layoutCount = 0;
			cellCount = 100;
			cellKinds = new byte[cellCount];
			cellIcons = new byte[cellCount];
			cellHeights = new int[cellCount];
			cellKinds[0] = 1;
			cellIcons[0] = (byte)(game.randomInt(3) * 3 + 1);
			cellHeights[0] = game.bottomY;
			y = cellHeights[0];
			nextCell = 1;
		}
		else
		{
			// 取消范围内循环 / 跳板
			for(count=0, index=0; index<layoutCount; index++)
				if( layouts[index].index >= cropLeft ) count++;
			keptLayouts = new ObjectLayout[count];
			for(count=0, index=0; index<layoutCount; index++)
				if( layouts[index].index >= cropLeft ) keptLayouts[count++] = layouts[index];
			layoutCount = count;
			// 取消范围内之底板
			for(nextCell=0; nextCell<cellCount-cropLeft-1; nextCell++)
			{
				cellKinds[nextCell] = cellKinds[nextCell + cropLeft];
				cellIcons[nextCell] = cellIcons[nextCell + cropLeft];
				cellHeights[nextCell] = cellHeights[nextCell + cropLeft];
			}
			// 前底板高度为循环 / 跳板时要加长度
			y = cellHeights[nextCell-1];
			// When the last kept cell is kind 6, the rise the loop applied after it must be added
			// again; kind-6 cells store the direction as their icon.
			if( cellKinds[nextCell-1] == 6 )
			{
				if( cellIconType(cellIcons[nextCell-1]) == 1 ) y += 42;
				else if( cellIconType(cellIcons[nextCell-1]) == 2 ) y += 90;
			}
		}
		
		while(nextCell<cellCount-1)
		{
			cellKinds[nextCell] = (byte)currentType;
			if( cellKinds[nextCell] == 6 ) cellIcons[nextCell] = (byte)direction;
			else  cellIcons[nextCell] = (byte)(game.randomInt(3) * 3 + 1);

			cellHeights[nextCell] = y;
			// The kind-6 cell itself stays at y, and only the cells after it sit higher.
			if( cellKinds[nextCell] == 6 )
			{
				cellHeights[nextCell] = y;
				if( direction == 1 ) y += 42;
				else if( direction == 2 ) y += 90;
			}
			
			if( cellKinds[nextCell] == 6 ) layoutCount++;
			// Both blocks can run in one pass: when the positive count ends, the new -6 or -5 is
			// raised at once by the block below. For direction 1 the next cells are kinds 0, 0, 0,
			// 6, 0, 0, then 1; other directions give one fewer leading 0.
			if( jumpLimit >= 0 )
			{
				jumpLimit--;
				if( jumpLimit <= 0 )
				{
					// From the feature where countdown reaches 0, every feature re-rolls the
					// direction until a new burst resets countdown.
					countdown--;
					if( countdown <= 0 ) direction = game.randomInt(3);
					if( direction == 1 ) jumpLimit = -6;
					else jumpLimit = -5;
				}
				currentType = 1;
			}
			if( jumpLimit < 0 )
			{
				jumpLimit++;
				if( jumpLimit == 0 )
				{
					int x2;
					// burstLeft counts the features left in the current burst; while it stays
					// positive, jumpLimit 1 starts the next feature right away, and once it runs
					// out a random spacing is used and a new burst may start.
					burstLeft--;
					if( burstLeft <= 0 )
					{
						x = 6 - (difficulty>>1);
						if( x < 4 ) x = 4;
						x2 = 9 - difficulty;
						if( x2 < 4 ) x2 = 4;
						// Burst size grows with difficulty. Difficulty 2 sets countdown to
						// burstLeft, so the direction changes at its last feature, and
						// difficulties outside 2 to 5 never start a burst.
						if( difficulty == 2 )
						{	if( game.randomInt(5) == 0 )
							{
								burstLeft = game.randomRange(2, 3);
								countdown = burstLeft;
							}
						}
						else if( difficulty == 3 )
						{	if( game.randomInt(3) == 0 )
							{
								burstLeft = game.randomRange(2, 4);
								countdown = game.randomRange(1, burstLeft);
							}
						}
						else if( difficulty == 4 )
						{	if( game.randomInt(2) == 0 )
							{
								burstLeft = game.randomRange(3, 5);
								countdown = game.randomRange(1, burstLeft);
							}
						}
						else if( difficulty == 5 )
						{	if( game.randomInt(2) == 0 )
							{
								burstLeft = game.randomRange(4, 10);
								countdown = game.randomRange(1, burstLeft);
							}
						}
					}
					else x2 = 1;

					// x2 is 1 only while a burst continues, because the spacing branch clamps it
					// to at least 4.
					if( x2 == 1 ) jumpLimit = 1;
					else jumpLimit = game.randomRange(x, x2);
					currentType = 0;
				}
				else if( jumpLimit == -2 )
					currentType = 6;
				else currentType = 0;
			}
			nextCell++;
		}


		// add the objects to the buffer
		layouts = null;
		if( layoutCount > 0 ) layouts = new ObjectLayout[layoutCount];

		if( cropLeft == 0 )
		{
			count = 0;
			// This test must match the kind-6 count in the loop, because layoutCount sized layouts.
			for(index=1; index<cellCount-1; index++)
			{	if( cellKinds[index] == 6 )
				{	layouts[count] = new ObjectLayout(this);
					layouts[count].layout(cellKinds[index], index);
					count++;
				}
			}
		}
		else
		{
			// Add 历史之乱石
			for(index=0; index<count; index++)
			{	layouts[index] = keptLayouts[index];
				layouts[index].startX -= cropLeft * cellWidth;
				layouts[index].index -= cropLeft;
				// Kept spikes also shift targetX by the same amount as startX.
				layouts[index].targetX -= cropLeft * cellWidth;
			 }
			// Add 新乱石
			for(index=cellCount-cropLeft-1; index<cellCount-1; index++)
			{	if( cellKinds[index] == 6 )
				{	layouts[count] = new ObjectLayout(this);
					layouts[count].layout(cellKinds[index], index);
					count++;
				}
			}
		}

		cursorA = 0;
		cursorB = 0;
		itemCursorA = 0;
		itemCursorB = 0;
	}

	/**
	 * Fills cells at one height, each copying the previous cell, with single feature cells drawn
	 * by randomRange(10, 12) between normal stretches. Cells of kinds 5 to 13 get an ObjectLayout
	 * unless they follow a kind-11 cell, and y here is a cell index, not a height.
	 */
	void generatePlatforms(int cropLeft)
	{
		int index = 0, y;
		ObjectLayout[] keptLayouts = null;
		int count = 0, x, x2;
		
		if(cropLeft == 0)
		{
			layoutCount = 0;
			cellCount = 100;
			cellKinds = new byte[cellCount];
			cellIcons = new byte[cellCount];
			cellHeights = new int[cellCount];
			cellKinds[0] = 1;
			cellIcons[0] = (byte)(game.randomInt(3) * 3 + 1);
			cellHeights[0] = game.bottomY;
			// On a fresh call, filling starts at cell 1; on a crop, the copy loop leaves y on the
			// first freed cell.
			y = 1;
		}
		else
		{
			// 取消范围内消失之浮板
			for(count=0, index=0; index<layoutCount; index++)
				if( layouts[index].index >= cropLeft ) count++;
			keptLayouts = new ObjectLayout[count];
			for(count=0, index=0; index<layoutCount; index++)
				if( layouts[index].index >= cropLeft ) keptLayouts[count++] = layouts[index];
			layoutCount = count;
			// 取消范围内之底板
			for(y=0; y<cellCount-cropLeft-1; y++)
			{
				cellKinds[y] = cellKinds[y + cropLeft];
				cellIcons[y] = cellIcons[y + cropLeft];
				cellHeights[y] = cellHeights[y + cropLeft];
			}
		}
		
		while(y<cellCount-1)
		{
			cellKinds[y] = (byte)currentType;
			cellIcons[y] = (byte)(game.randomInt(3) * 3 + 1);
			
			// 浮板高度为碰触底板高度
			cellHeights[y] = cellHeights[y-1];
			
			// The same test, including the look-back at the previous cell, is used when building
			// objects, which keeps layoutCount equal to the number of objects written.
			if( cellKinds[y] >= 5 && cellKinds[y] <= 13 && cellKinds[y-1] != 11 )
				layoutCount++;
                       
			if( jumpLimit > 0 )
			{
				jumpLimit--;
				if( jumpLimit == 0 )
				{
					// currentType briefly holds the previous feature kind for the comparison. For
					// example, a previous 10 followed by a new 11 sets jumpLimit -2, which yields
					// a kind-1 cell and then the 11 cell when jumpLimit reaches -1.
					currentType = featureKind;
					featureKind = game.randomRange(10, 12);
					// a stretch of type 11 that follows another type starts with a normal stretch
					if( currentType != 11 && featureKind == 11 )
					{
						currentType = 1;
						jumpLimit = -2;
					}
					else
					{
						currentType = featureKind;
						jumpLimit = -1;
					}
				}
			}
			else if( jumpLimit < 0 )
			{
				// At -1 the else branch writes featureKind as the next kind. At 0, a normal stretch
				// of randomRange(max(3, 8-d), max(4, 14-2d)) follows; for example, difficulty 2
				// gives 6 to 10.
				jumpLimit++;
				if( jumpLimit == 0 )
				{
					x = 8 - difficulty;
					if( x < 3 ) x = 3;
					x2 = 14 - difficulty * 2;
					if( x2 < 4 ) x2 = 4;
					jumpLimit = game.randomRange(x, x2);
					// After a kind-11 feature, the normal stretch is at least 4 cells long.
					if( jumpLimit == 3 && featureKind == 11 )
						jumpLimit++;
					currentType = 1;
				}
				else
					currentType = featureKind;
			}
			y++;
		}


		// add the platforms to the buffer
		layouts = null;
		if( layoutCount > 0 ) layouts = new ObjectLayout[layoutCount];

		if( cropLeft == 0 )
		{
			count = 0;
			for(index=1; index<cellCount-1; index++)
			{
				if( cellKinds[index] >= 5
						&& cellKinds[index] <= 13
						&& cellKinds[index-1] != 11 )
				{
					layouts[count] = new ObjectLayout(this);
					layouts[count].layout(cellKinds[index], index);
					count++;
				}
			}
		}
		else
		{
			// Add 历史之浮板
			for(y=0; y<count; y++)
			{
				// Kept platforms shift startX, targetX and index in step with the cell arrays.
				layouts[y] = keptLayouts[y];
				layouts[y].startX -= cropLeft * cellWidth;
				layouts[y].index -= cropLeft;
				layouts[y].targetX -= cropLeft * cellWidth;
			}
			// Add 新浮板
			for(index=cellCount-cropLeft-1; index<cellCount-1; index++)
			{
				if( cellKinds[index] >= 5
						&& cellKinds[index] <= 13
						&& cellKinds[index-1] != 11 )
				{
					layouts[count] = new ObjectLayout(this);
					layouts[count].layout(cellKinds[index], index);
					count++;
				}
			}
		}

		cursorA = 0;
		cursorB = 0;
		itemCursorA = 0;
		itemCursorB = 0;
	}

	/**
	 * Fills cells with the same slope handling as generateGaps, but direction is not changed here,
	 * so every new cell follows the slope set before the call. Item cells of kinds 20 to 38 each
	 * get an Action in obstacles, and a fresh call also records per-type counts and the order in
	 * which types first appear.
	 */
	void generateMonsters(int cropLeft)
	{
		int index;
		int y;
		int nextCell;
		RouteFollower[] keptObstacles = null;
		int count = 0;
		int x, x2;
               
		if(cropLeft == 0)
		{
			obstacleCount = 0;
			cellCount = 100;
			cellKinds = new byte[cellCount];
			cellIcons = new byte[cellCount];
			cellHeights = new int[cellCount];
			cellKinds[0] = 1;
			cellIcons[0] = (byte)(game.randomInt(3) * 3 + 1);
			cellHeights[0] = game.bottomY;
			y = cellHeights[0];
			nextCell = 1;
		}
		else
		{
			// 取消范围内之 Item
			for(count=0, index=0; index<obstacleCount; index++) if( obstacles[index].tileIndex >= cropLeft ) count++;
			keptObstacles = new RouteFollower[count];
			for(count=0, index=0; index<obstacleCount; index++) if( obstacles[index].tileIndex >= cropLeft ) keptObstacles[count++] = obstacles[index];
			obstacleCount = count;
			
			// 取消范围内之底板
			for(nextCell=0; nextCell<cellCount-cropLeft-1; nextCell++)
			{
				cellKinds[nextCell] = cellKinds[nextCell+cropLeft];
				cellIcons[nextCell] = cellIcons[nextCell+cropLeft];
				cellHeights[nextCell] = cellHeights[nextCell+cropLeft];
			}
			y = cellHeights[nextCell-1];
			if( cellIconType(cellIcons[nextCell-1]) == 2 ) y += 20;
		}
		
		for( ; nextCell<cellCount-1; nextCell++)
		{
			cellKinds[nextCell] = (byte)currentType;
			cellIcons[nextCell] = (byte)(game.randomInt(3) * 3 + direction);

			// 若要改变高度
			if( direction == 0 ) y -= 20;
			else if( direction == 2 ) y += 20;
			cellHeights[nextCell] = y;
			if( direction == 2 ) cellHeights[nextCell] -= 20;

			// This range must match the scans below, because obstacleCount sizes obstacles.
			if( cellKinds[nextCell] >= 20
					&& cellKinds[nextCell] <= 38)
				obstacleCount++;
			
			if( jumpLimit > 0)
			{
				jumpLimit--;
				if( jumpLimit == 0 )
				{
					if( direction == 1 )
					{
						// On level ground the draw covers more kinds: 34 and 35 become 37 and 38,
						// and 24, 25 and 28 become 34, 35 and 36 when randomInt(2) returns 0.
						// Sloped ground draws only up to 27, with only 24 and 25 swappable.
						currentType = game.randomRange(20, 35);
						if( currentType >= 34 )
							currentType += 3;
						else if( currentType == 24 )
						{
							if( game.randomInt(2) == 0 ) currentType = 34;
						}
						else if( currentType == 25 )
						{
							if( game.randomInt(2) == 0 ) currentType = 35;
						}
						else if( currentType == 28 )
						{
							if( game.randomInt(2) == 0 ) currentType = 36;
						}
					}
					else
					{
						currentType = game.randomRange(20, 27);
						if( currentType == 24 )
						{
							if( game.randomInt(2) == 0 ) currentType = 34;
						}
						else if( currentType == 25 )
						{
							if( game.randomInt(2) == 0 ) currentType = 35;
						}
					}

					// Kinds 23, 26, 27, 28, 29 and 36 get a lead-in of kind-1 cells, with
					// featureKind holding the kind until jumpLimit reaches -1. For 27 on level
					// ground, -5 gives cells 1, 1, 1, 1, 27, then a normal stretch; all other kinds
					// fill a single cell.
					if( currentType == 27 )
					{
						if( direction == 1 ) jumpLimit = -5;
						else jumpLimit = -3;
						featureKind = currentType;
						currentType = 1;
					}
					else if( currentType == 28 || currentType == 36 )
					{
						jumpLimit = -4;
						featureKind = currentType;
						currentType = 1;
					}
					else if( currentType == 29 )
					{
						jumpLimit = -3;
						featureKind = currentType;
						currentType = 1;
					}
					else if( currentType == 26 || currentType == 23 )
					{
						if( direction == 1 ) jumpLimit = -3;
						else jumpLimit = -2;
						featureKind = currentType;
						currentType = 1;
					}
					else jumpLimit = -1;
					
					// Keeps countdown at least 2 above the feature length; for example, jumpLimit
					// -4 lifts it to 6.
					if( countdown < 2 - jumpLimit ) countdown = 2 - jumpLimit;
				}
			}
			else if( jumpLimit < 0 )
			{
				jumpLimit++;
				if( jumpLimit == 0 )
				{
					currentType = 1;
					x = 5 - (difficulty>>1);
					if( x < 3 ) x = 3;
					x2 = 9 - difficulty;
					if( x2 < 4 ) x2 = 4;
					jumpLimit = game.randomRange(x, x2);
					if( countdown > jumpLimit - 2 && countdown < jumpLimit ) countdown = jumpLimit - 2;
				}
				else if( jumpLimit == -1 )
				{
					currentType = featureKind;
				}
			}
		}
		
		// add the items to the buffer
		obstacles = null;
		if( obstacleCount > 0 ) obstacles = new RouteFollower[obstacleCount];

		if( cropLeft == 0 )
		{
			// loadedMonsterTypes keeps up to 10 first-seen slots, with -1 marking unused entries;
			// count keeps counting past 10, but writing stops there.
			loadedMonsterTypes = new int[10];
			for(index=0; index<loadedMonsterTypes.length; index++) loadedMonsterTypes[index] = -1;

			index = 0;
			count = 0;
			for(nextCell=1; nextCell<cellCount-1; nextCell++)
			{
				if( cellKinds[nextCell] >= 20
						&& cellKinds[nextCell] <= 38)
				{
					obstacles[index] = new RouteFollower(this);
					obstacles[index].initAction(cellKinds[nextCell], nextCell);

					// Maps the swapped kinds 34, 35 and 36 back to 24, 25 and 28 and subtracts 20,
					// giving slots 0 to 18; for example, 36 is counted under slot 8.
					x = cellKinds[nextCell];
					if( x == 34 ) x = 24;
					else if( x == 35 ) x = 25;
					else if( x == 36 ) x = 28;
					x -= 20;
					// typeCounts is not cleared here, so a slot counted by an earlier fresh call
					// is not listed again, and crop calls update neither array.
					if( typeCounts[x]++ == 0 )
					{
						if( count < loadedMonsterTypes.length )
							loadedMonsterTypes[count] = x;
						count++;
					}
					index++;
				}
			}
		}
		else
		{
			// Add 历史之 Item
			x = cropLeft * cellWidth;
			// Each kept item shifts every stored coordinate, leadX included, by cropLeft * 20 and
			// its index by cropLeft; keptObstacles.length equals the kept count.
			for(count=0; count<keptObstacles.length; count++)
			{
				obstacles[count] = keptObstacles[count];
				obstacles[count].x -= x;
				obstacles[count].originX -= x;
				obstacles[count].tileIndex -= cropLeft;
				obstacles[count].leadX -= x;
				obstacles[count].subPhase -= x;
				obstacles[count].itemX -= x;
			}
			// Add 新 Item
			for(nextCell=cellCount-cropLeft-1; nextCell<cellCount-1; nextCell++)
			{
				if( cellKinds[nextCell] >= 20
						&& cellKinds[nextCell] <= 38)
				{
					obstacles[count] = new RouteFollower(this);
					obstacles[count].initAction(cellKinds[nextCell], nextCell);
					count++;
				}
			}
		}

		obstacleCursorA = 0;
		obstacleCursorB = 0;
		itemCursorA = 0;
		itemCursorB = 0;
	}
/*
 * Per-frame motion for a side-scrolling track of cells. chooseSpeed picks speedX from the kind of
 * the player's cell, actionState, phase and the zone range, and advance moves playerX by that speed
 * and refreshes cellIndex. land integrates the vertical velocity held in speedY, readTile finds the
 * next non-empty cell ahead and sets targetX and floorY from it, and moveActors positions the four
 * actors one after another from the player's position. scrollWindow turns baseX into a window of
 * windowLength cells starting at windowStart and slides cursors into the layouts, obstacles and
 * items arrays to match. All of these share stageDirection (0 travels toward higher x and cell
 * indices, 1 the reverse), and slopes come from cellIconType treated as 0, 1 or 2, mirrored as 2 -
 * slope when travelling in reverse.
 */
// Level state: the track cells, the chain of actors that follows the player
// and the scrolling window over layouts, obstacles and items.

    /**
     * Kinds 0 and 6 or a pause make the player coast: speedX drops by one per call and coastTimer
     * counts up; on any other cell coastTimer returns to -1 and speedX is chosen fresh, 7 for slope
     * 1 and 5 otherwise, then overridden by the action phases or by the zone slowdown.
     */
    void chooseSpeed(int slope) {
        if (this.cellKinds[this.cellIndex] == 0 || this.cellKinds[this.cellIndex] == 6 || this.groundIgnored) {
            if (this.speedX > 0) {
                --this.speedX;
            } else {
                // Also clamps a speedX that was already negative back to 0.
                this.speedX = 0;
            }
            // Starting from -1, the first coasting call brings it to 0, which moveActors already
            // treats as active.
            ++this.coastTimer;
        } else {
            this.coastTimer = -1;
            if (slope == 1) {
                this.speedX = 7;
            } else {
                this.speedX = 5;
            }
            // Going forward the slow range is [currentZone, exitCell); with slope 1 speed drops
            // from 7 to 5, otherwise from 5 to 4.
            int lower = this.currentZone;
            int upper = this.exitCell;
            if (this.actionState == 4 && this.phase >= 4) {
                if (slope == 1) {
                    // slope 1 runs at 13 except on phases 7 and 11, which use 12.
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
                if (slope == 1) {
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
            } else if (this.zoneKind >= 2 && this.zoneKind <= 3) {
                // In reverse the range is mirrored to [exitCell - 1, currentZone + 1); for
                // example, currentZone 40 and exitCell 30 slow cells 29 to 40.
                if (this.stageDirection == 1) {
                    lower = this.exitCell - 1;
                    upper = this.currentZone + 1;
                }
                if (this.cellIndex >= lower && this.cellIndex < upper) {
                    if (slope == 1) {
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
        if (this.stageDirection == 0) {
            this.playerX += this.speedX;
        } else {
            this.playerX -= this.speedX;
        }
        this.cellIndex = this.tileAt(this.playerX);
    }

    /**
     * surface is the floor y for the player; reaching or passing it snaps playerY to it and resets
     * speedY from the slope under the player.
     */
    void land(int surface) {
        int slope = this.cellIconType(this.cellIcons[this.cellIndex]);
        this.playerY -= this.speedY;
        if (this.playerY >= surface) {
            this.playerY = surface;
            // Slope 0 going forward or 2 going back gives speedY 0, flat gives -4 and the other
            // slope -8, so on the next call playerY is pushed down by that much and the clamp
            // catches it again.
            if (this.stageDirection == 0 && slope == 0 || this.stageDirection == 1 && slope == 2) {
                this.speedY = 0;
            } else if (slope == 1) {
                this.speedY = -4;
            } else {
                this.speedY = -8;
            }
            this.gravityStep = 2;
        } else if (this.actionState == 4 && this.phase >= 4) {
            if ((this.phase&7) <= 3) {
                if (stageDirection == 1) slope = 2 - slope;
                if (slope == 0) ++this.playerY;
                else if (slope == 2) --this.playerY;
            }
            this.speedY -= 3;
        } else {
            // Alternating 2 and 1 gives 1.5 per call on average, for example speedY 10, 8, 7, 5, 4.
            this.speedY -= this.gravityStep;
            this.gravityStep = 3 - this.gravityStep;
        }
    }

    /**
     * Relies on a cell of non-zero kind lying ahead of cellIndex in the travel direction, because
     * the scan has no bound of its own.
     */
    void readTile() {
        int index = this.cellIndex;
        while (this.cellKinds[index] == 0) {
            if (this.stageDirection == 0) {
                ++index;
                continue;
            }
            --index;
        }
        // A kind-6 cell at least 4 cells from either end is swapped for the cell 3 further along
        // if that one is kind 1; the bounds keep index ± 3 inside the array.
        if (this.cellKinds[index] == 6 && index > 3 && index < this.cellCount-3) {
            int checkIndex;
            if (this.stageDirection == 0) {
                checkIndex = index + 3;
            } else {
                checkIndex = index - 3;
            }
            if (this.cellKinds[checkIndex] == 1) {
                index = checkIndex;
            }
        }
        this.targetKind = this.cellKinds[index];
        this.targetX = this.cellOffsetX(index);
        // Kind 6 offsets targetX by -48 forward or +68 in reverse and takes floorY from the cell
        // height adjusted by slope: -52, -10 or +38, then +15, so slope 1 at height 100 gives
        // 105.
        if (this.targetKind == 6) {
            if (this.stageDirection == 0) {
                this.targetX -= 48;
            } else {
                this.targetX += 68;
            }
            this.floorY = this.cellHeights[index];
            int slope = this.cellIconType(this.cellIcons[index]);
            if (slope == 0) {
                this.floorY -= 52;
            } else if (slope == 1) {
                this.floorY -= 10;
            } else {
                this.floorY += 38;
            }
            this.floorY += 15;
        } else {
            // Other kinds use offsets -20 and +40, and groundY supplies floorY.
            if (this.stageDirection == 0) {
                this.targetX -= 20;
            } else {
                this.targetX += 40;
            }
            this.floorY = this.groundY(index, 10, 0);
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
            switch (this.actors[i].followMode) {
                // followMode 1 follows at a fixed spacing: 15 on slope 1 or 11/10 otherwise, scaled
                // by 1.5 while boostTimer is non-negative (15 becomes 22 in integer division) or
                // shrunk by coastTimer while coasting.
                case 1: {
                    int step;
                    if (slope == 1) {
                        step = followerSpacing[0][i];
                    } else {
                        step = followerSpacing[1][i];
                    }
                    if (this.boostTimer >= 0) {
                        step = step * 15 / 10;
                    } else if (this.coastTimer >= 0) {
                        step = this.coastTimer > 8 ? 0 : 8 - this.coastTimer;
                    } else if (this.actors[i].dist == 2) {
                        step = 5;
                        if (this.actors[i].y >= this.actors[i].bound) {
                            this.actors[i].dist = -3;
                        }
                    } else if (this.actors[i].dist == 1) {
                        step = 0;
                        if (this.actors[i].y <= this.floorY) {
                            this.actors[i].dist = 2;
                        }
                    }
                    this.actors[i].setLimits();
                    if (this.stageDirection == 0) {
                        x -= step;
                    } else {
                        x += step;
                    }
                    this.actors[i].advance(x);
                    boolean blocked = false;
                    // On cells of kinds 2 to 4 an actor switches to followMode 70 when the one
                    // ahead already has (or, for actor 0, when actionState is 70); the actor ahead
                    // is handled earlier in the same loop, so the whole chain can switch in one
                    // call.
                    if (this.cellKinds[this.actors[i].tileIndex] >= 2 && this.cellKinds[this.actors[i].tileIndex] <= 4) {
                        if (i == 0) {
                            if (this.actionState == 70) {
                                blocked = true;
                            }
                        } else if (this.actors[i - 1].followMode == 70) {
                            blocked = true;
                        }
                        if (blocked) {
                            this.actors[i].followMode = 70;
                            this.actors[i].dist = -3;
                        }
                    }
                    slope = this.cellIconType(this.cellIcons[this.actors[i].tileIndex]);
                    break;
                }
                case 2: {
                    // Phases 0 to 2 step each actor by throwStepsX/throwStepsY indexed
                    // [selectedLane][slope][actor][phase], lifting the lead actor 6 more, and pass
                    // on the actor's own slope.
                    if (this.phase < 3) {
                        if (this.stageDirection == 1) {
                            slope = 2 - slope;
                        }
                        int dx = throwStepsX[this.selectedLane][slope][i][this.phase];
                        int dy = throwStepsY[this.selectedLane][slope][i][this.phase];
                        if (i == 0) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.stageDirection == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                        slope = this.cellIconType(this.cellIcons[this.actors[i].tileIndex]);
                        break;
                    }
                    if (this.phase == 3) {
                        // Only the lead actor mirrors the slope here, and this branch never
                        // reloads it, so the trailing actors reuse the lead's mirrored value.
                        if (i == 0 && this.stageDirection == 1) {
                            slope = 2 - slope;
                        }
                        int dx = throwStepsX[this.selectedLane][slope][i][this.phase];
                        int dy = throwStepsY[this.selectedLane][slope][i][this.phase];
                        if (i == 0) {
                            // selectedLane 2 replaces the lead's +6 lift with -2 on slope 1 and +2
                            // on slope 2.
                            if (this.selectedLane == 2 && slope == 1) {
                                dy -= 2;
                            } else if (this.selectedLane == 2 && slope == 2) {
                                dy += 2;
                            } else {
                                dy += 6;
                            }
                        }
                        this.actors[i].setLimits();
                        if (this.stageDirection == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                        break;
                    }
                    // Phase 4 snaps every actor to a fixed spot beside the focus cell; for
                    // example, slope 1, actor 2, going forward gives cellOffsetX + 38 and height + 1,
                    // and reverse mirrors x as cellOffsetX + 20 - offset.
                    if (this.phase == 4) {
                        slope = this.cellIconType(this.cellIcons[this.focusIndex]);
                        if (this.stageDirection == 1) {
                            slope = 2 - slope;
                        }
                        y = this.cellHeights[this.focusIndex] + hopOffsetsY[slope][i];
                        if (this.stageDirection == 0) {
                            x = this.cellOffsetX(this.focusIndex) + hopOffsetsX[slope][i];
                        } else {
                            x = this.cellOffsetX(this.focusIndex) + 20 - hopOffsetsX[slope][i];
                        }
                        this.actors[i].nudge(x, y);
                        break;
                    }
                    // From phase 5 on, the actor whose slotWidth band contains playerX shows frame
                    // 13 and the others loop frames 9 to 12.
                    boolean onSlot = false;
                    if (this.stageDirection == 0) {
                        if (this.playerX >= this.cellOffsetX(this.focusIndex) + i * this.slotWidth && this.playerX < this.cellOffsetX(this.focusIndex) + (i + 1) * this.slotWidth) {
                            onSlot = true;
                        }
                    } else if (this.playerX <= this.cellOffsetX(this.focusIndex) + 20 - i * this.slotWidth && this.playerX > this.cellOffsetX(this.focusIndex) + 20 - (i + 1) * this.slotWidth) {
                        onSlot = true;
                    }
                    if (onSlot) {
                        this.actors[i].frame = 13;
                        break;
                    }
                    this.actors[i].frame++;
                    // Any cycle outside 9 to 12 restarts the loop at 9, so an actor leaving frame
                    // 13 rejoins the loop at 9.
                    if (this.actors[i].frame < 9 || this.actors[i].frame >= 13) {
                        this.actors[i].frame = 9;
                    }
                    break;
                }
                case 3: {
                    if (this.phase < 3) {
                        if (this.stageDirection == 1) {
                            slope = 2 - slope;
                        }
                        int dx = throwStepsX[this.selectedLane][slope][i][this.phase];
                        int dy = throwStepsY[this.selectedLane][slope][i][this.phase];
                        if (i == 0) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.stageDirection == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                        slope = this.cellIconType(this.cellIcons[this.actors[i].tileIndex]);
                        break;
                    }
                    if (this.phase == 3) {
                        if (i == 0 && this.stageDirection == 1) {
                            slope = 2 - slope;
                        }
                        int dx = throwStepsX[this.selectedLane][slope][i][this.phase];
                        int dy = throwStepsY[this.selectedLane][slope][i][this.phase];
                        if (i == 0 && this.selectedLane != 2) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.stageDirection == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                        break;
                    }
                    // Like case 2, but the snap uses circleOffsetsX for x and circleOffsetsY for y.
                    if (this.phase == 4) {
                        slope = this.cellIconType(this.cellIcons[this.focusIndex]);
                        if (this.stageDirection == 1) {
                            slope = 2 - slope;
                        }
                        y = this.cellHeights[this.focusIndex] + circleOffsetsY[slope][i];
                        if (this.stageDirection == 0) {
                            x = this.cellOffsetX(this.focusIndex) + circleOffsetsX[slope][i];
                        } else {
                            x = this.cellOffsetX(this.focusIndex) + 20 - circleOffsetsX[slope][i];
                        }
                        this.actors[i].nudge(x, y);
                        break;
                    }
                    // Actor i is on its slot when angle lies strictly inside its 45-wide sector;
                    // going forward on slope 1 these are (135, 180) for actor 0 and (90, 135) for
                    // actor 1.
                    boolean onSlot = false;
                    slope = this.cellIconType(this.cellIcons[this.focusIndex]);
                    if (this.stageDirection == 0) {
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
                        this.actors[i].frame = 13;
                        break;
                    }
                    this.actors[i].frame++;
                    if (this.actors[i].frame < 9 || this.actors[i].frame >= 13) {
                        this.actors[i].frame = 9;
                    }
                    break;
                }
                // Before phase 4 each actor covers 1 / (4 - phase) of the remaining gap to its car
                // spot, so at phase 3 it lands exactly; for example, a gap of 30 moves 7, then 23
                // / 3 = 7, then 8, then 8.
                case 4: {
                    if (this.phase < 4) {
                        int dx = this.playerX + (this.stageDirection == 0 ? carOffsets[0][i] : -carOffsets[0][i]) - this.actors[i].pos;
                        int dy = this.playerY - 25 - this.actors[i].y;
                        int stepX = dx / (4 - this.phase);
                        int stepY = dy / (4 - this.phase);
                        this.actors[i].moveBy(stepX, stepY, 0);
                        break;
                    }
                    // From phase 4 on, the spots cycle through the five carOffsets rows, and
                    // moveBy gets absolute coordinates with flag 1, where the earlier phases
                    // passed deltas with flag 0.
                    int frame = (this.phase - 4) % 5;
                    if (this.stageDirection == 0) {
                        x = this.playerX + carOffsets[frame][i];
                    } else {
                        x = this.playerX - carOffsets[frame][i];
                    }
                    y = this.playerY - 25;
                    this.actors[i].moveBy(x, y, 1);
                    break;
                }
                // Always uses animation set 0 whatever selectedLane is; from phase 3 on it cycles
                // four frames of orbitOffsetsX and orbitOffsetsY around the player.
                case 5: {
                    if (this.phase < 3) {
                        if (this.stageDirection == 1) {
                            slope = 2 - slope;
                        }
                        int dx = throwStepsX[0][slope][i][this.phase];
                        int dy = throwStepsY[0][slope][i][this.phase];
                        if (i == 0) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.stageDirection == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                        slope = this.cellIconType(this.cellIcons[this.actors[i].tileIndex]);
                        break;
                    }
                    int frame = (this.phase - 3) % 4;
                    if (this.stageDirection == 0) {
                        x = this.playerX + orbitOffsetsX[frame][i];
                    } else {
                        x = this.playerX - orbitOffsetsX[frame][i];
                    }
                    y = this.playerY - orbitOffsetsY[frame][i];
                    this.actors[i].placeAt(x, y);
                    break;
                }
                case 6: {
                    if (this.phase < 3) {
                        if (this.stageDirection == 1) {
                            slope = 2 - slope;
                        }
                        int dx = throwStepsX[this.selectedLane][slope][i][this.phase];
                        int dy = throwStepsY[this.selectedLane][slope][i][this.phase];
                        if (i == 0) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.stageDirection == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                        slope = this.cellIconType(this.cellIcons[this.actors[i].tileIndex]);
                        break;
                    }
                    // Phase 3 always uses the slope-1 row, ignoring the tile.
                    if (this.phase == 3) {
                        int dx = throwStepsX[this.selectedLane][1][i][this.phase];
                        int dy = throwStepsY[this.selectedLane][1][i][this.phase];
                        if (i == 0 && this.selectedLane != 2) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.stageDirection == 0) {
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
                        x = this.anchorX + ((3 - i) * 15 * GameMain.cosDeg(this.swingAngle) >> 10);
                        y = this.anchorY - ((3 - i) * 15 * GameMain.sinDeg(this.swingAngle) >> 10) + 9;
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
                // These modes only follow the step animation through phase 3; after that the
                // actors stay where they are.
                case 38: {
                    if (this.phase < 3) {
                        if (this.stageDirection == 1) {
                            slope = 2 - slope;
                        }
                        int dx = throwStepsX[this.selectedLane][slope][i][this.phase];
                        int dy = throwStepsY[this.selectedLane][slope][i][this.phase];
                        if (i == 0) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.stageDirection == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                        slope = this.cellIconType(this.cellIcons[this.actors[i].tileIndex]);
                        break;
                    }
                    if (this.phase == 3) {
                        if (i == 0 && this.stageDirection == 1) {
                            slope = 2 - slope;
                        }
                        int dx = throwStepsX[this.selectedLane][slope][i][this.phase];
                        int dy = throwStepsY[this.selectedLane][slope][i][this.phase];
                        if (i == 0 && this.selectedLane != 2) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.stageDirection == 0) {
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
                        if (this.stageDirection == 1) {
                            slope = 2 - slope;
                        }
                        int dx = throwStepsX[this.selectedLane][slope][i][this.phase];
                        int dy = throwStepsY[this.selectedLane][slope][i][this.phase];
                        if (i == 0) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.stageDirection == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                        slope = this.cellIconType(this.cellIcons[this.actors[i].tileIndex]);
                        break;
                    }
                    if (this.phase == 3) {
                        if (i == 0 && this.stageDirection == 1) {
                            slope = 2 - slope;
                        }
                        int dx = throwStepsX[this.selectedLane][slope][i][this.phase];
                        int dy = throwStepsY[this.selectedLane][slope][i][this.phase];
                        if (i == 0 && this.selectedLane != 2) {
                            dy += 6;
                        }
                        this.actors[i].setLimits();
                        if (this.stageDirection == 0) {
                            x -= dx;
                        } else {
                            x += dx;
                        }
                        y -= dy;
                        this.actors[i].nudge(x, y);
                    }
                    break;
                }
                // followMode 70 follows like followMode 1 but ignores boostTimer and dist; the
                // frame shows deathType (2 gives 15, 3 alternates 16 and 17, others 14) unless dist
                // is -3 outside state 1005.
                case 70: {
                    int step;
                    if (slope == 1) {
                        step = followerSpacing[0][i];
                    } else {
                        step = followerSpacing[1][i];
                    }
                    if (this.coastTimer >= 0) {
                        step = this.coastTimer > 8 ? 0 : 8 - this.coastTimer;
                    }
                    this.actors[i].setLimits();
                    if (this.stageDirection == 0) {
                        x -= step;
                    } else {
                        x += step;
                    }
                    this.actors[i].advance(x);
                    if (this.actors[i].dist != -3 || this.state == 1005) {
                        if (this.deathType == 2) {
                            this.actors[i].frame = 15;
                        } else if (this.deathType == 3) {
                            ++this.actors[i].frame;
                            if (this.actors[i].frame < 16 || this.actors[i].frame >= 18) {
                                this.actors[i].frame = 16;
                            }
                        } else {
                            this.actors[i].frame = 14;
                        }
                    }
                    // Once y reaches bound, an actor still active on a kind-1 cell returns to
                    // followMode 1; otherwise it inherits dist from aiState or the actor ahead
                    // (skipping -3) and gets a velocity from it.
                    if (this.actors[i].y >= this.actors[i].bound) {
                        if (this.actors[i].dist != -3 && this.cellKinds[this.actors[i].tileIndex] == 1) {
                            this.actors[i].followMode = 1;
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
                                if (this.stageDirection == 0 && slope == 0 || this.stageDirection == 1 && slope == 2) {
                                    this.actors[i].velocity = 10;
                                } else if (slope == 1) {
                                    this.actors[i].velocity = 5;
                                } else {
                                    this.actors[i].velocity = 0;
                                }
                            } else if (this.actors[i].dist == -1) {
                                int actorSlope = this.cellIconType(this.cellIcons[this.actors[i].tileIndex]);
                                if (this.stageDirection == 0 && actorSlope == 0 || this.stageDirection == 1 && actorSlope == 2) {
                                    this.actors[i].velocity = 16;
                                } else if (actorSlope == 1) {
                                    this.actors[i].velocity = 12;
                                } else {
                                    this.actors[i].velocity = 9;
                                }
                            }
                        }
                    }
                    slope = this.cellIconType(this.cellIcons[this.actors[i].tileIndex]);
                    break;
                }
                case 80: {
                    // When not cued, a cycle of 4 or more counts up to 8 and then drops to 2,
                    // where it stays because values below 4 are held.
                    if (this.startTimer != i + 9) {
                        if (this.actors[i].frame < 4 || ++this.actors[i].frame <= 8) break;
                        this.actors[i].frame = 2;
                        break;
                    }
                    // Loaded once on the first cue, in the orientation of the current direction; a
                    // later direction change does not reload it.
                    if (this.chickOccurImage == null) {
                        if (this.stageDirection == 0) {
                            this.chickOccurImage = this.game.loadImage("/chick_occur.png");
                        } else {
                            this.chickOccurImage = this.game.loadImage("/chick_occur_rev.png");
                        }
                    }
                    this.actors[i].frame = 4;
                    break;
                }
            }
        }
        // Once the last actor reaches focusEnd, the focus moves on to the current zone range.
        if (this.stageDirection == 0 && this.actors[3].tileIndex >= this.focusEnd || this.stageDirection == 1 && this.actors[3].tileIndex <= this.focusEnd) {
            this.focusIndex = this.currentZone;
            this.focusEnd = this.exitCell;
        }
    }

    /**
     * Recomputes the window start from baseX and walks each cursor pair to the window's edges;
     * obstacles that leave the window give their count back to typeCounts.
     */
    void scrollWindow() {
        this.windowStart = -this.baseX / cellWidth - 3;
        // Clamped to 0 .. cellCount - windowLength - 1 so the window never runs past either end of
        // the track.
        if (this.windowStart < 0) {
            this.windowStart = 0;
        } else if (this.windowStart + this.windowLength > this.cellCount-1) {
            this.windowStart = this.cellCount - this.windowLength - 1;
        }
        if (this.stageDirection == 0) {
            while (this.cursorA < this.layoutCount && this.layouts[this.cursorA].index < this.windowStart) {
                ++this.cursorA;
            }
            while (this.cursorB < this.layoutCount && this.layouts[this.cursorB].index < this.windowStart + this.windowLength) {
                ++this.cursorB;
            }
            while (this.obstacleCursorA < this.obstacleCount && this.obstacles[this.obstacleCursorA].tileIndex < this.windowStart) {
                int index = this.obstacles[this.obstacleCursorA].action;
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
                ++this.obstacleCursorA;
            }
            // This cursor also passes obstacles still inside the window once their leadX is at or
            // behind playerX.
            while (this.obstacleCursorB < this.obstacleCount && (this.obstacles[this.obstacleCursorB].tileIndex < this.windowStart + this.windowLength || this.obstacles[this.obstacleCursorB].leadX <= this.playerX)) {
                ++this.obstacleCursorB;
            }
            while (this.itemCursorA < this.itemCount && this.items[this.itemCursorA].column < this.windowStart) {
                ++this.itemCursorA;
            }
            while (this.itemCursorB < this.itemCount && this.items[this.itemCursorB].column < this.windowStart + this.windowLength) {
                ++this.itemCursorB;
            }
        } else {
            // In reverse the cursors start from the top and step down, stopping at -1 when nothing
            // is left.
            while (this.cursorA >= 0 && this.layouts[this.cursorA].index >= this.windowStart + this.windowLength) {
                --this.cursorA;
            }
            while (this.cursorB >= 0 && this.layouts[this.cursorB].index >= this.windowStart) {
                --this.cursorB;
            }
            while (this.obstacleCursorA >= 0 && this.obstacles[this.obstacleCursorA].tileIndex >= this.windowStart + this.windowLength) {
                int index = this.obstacles[this.obstacleCursorA].action;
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
                --this.obstacleCursorA;
            }
            while (this.obstacleCursorB >= 0 && (this.obstacles[this.obstacleCursorB].tileIndex >= this.windowStart || this.obstacles[this.obstacleCursorB].leadX >= this.playerX)) {
                --this.obstacleCursorB;
            }
            while (this.itemCursorA >= 0 && this.items[this.itemCursorA].column >= this.windowStart + this.windowLength) {
                --this.itemCursorA;
            }
            while (this.itemCursorB >= 0 && this.items[this.itemCursorB].column >= this.windowStart) {
                --this.itemCursorB;
            }
        }
    }
/**
 * Runs the per-frame collision logic for one level: updateTraps and updateMonsters each visit only
 * their active index range, stepping upward when stageDirection is 0 and downward when it is 1,
 * with isBefore as the loop bound. Every test goes through GameMain.hitTest and compares boxes. The
 * player's box is 20x31, centred on playerX with its bottom at playerY. The four followers have
 * roughly 16x18 boxes, centred on pos with their bottom at y. The third box is the object, monster
 * or shot. A contact changes shared fields (stepCount, throwResult, the swing values, baseScore,
 * currentCombo, comboTicks, successCount, effectX and effectY), and damage to the player goes
 * through kill. A follower whose predecessor already has followMode 70 takes followMode 70 on
 * contact, so that marking can spread down the chain in a single pass.
 */

    // Whether index comes before end in the current scroll direction.
    boolean isBefore(final int index, final int end) {
        // Example: with stageDirection 1, cursorA 9 and cursorB 4, the loop visits 9 down to 5.
        if (this.stageDirection == 0) {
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
     * Each object goes through up to three stages: it advances a running stepCount, then checks
     * whether the player or a follower sets it off, then checks whether it hurts the player or
     * marks followers. While its stepCount is positive, only types 10, 11 and 12 go on past the
     * first stage; every other type leaves through continue, so a type 5 object that has been set
     * off no longer hurts.
     */
    void updateTraps() {
        int step = (this.stageDirection == 0) ? 1 : -1;
        for (int i = this.cursorA; this.isBefore(i, this.cursorB); i += step) {
            // stepCount counts frames since the object was set off. 0 means idle, and -1 marks a
            // released type 6 object, which every later branch then passes over.
            if (this.layouts[i].stepCount > 0) {
                ++this.layouts[i].stepCount;
                if (this.layouts[i].kind == 10) {
                    // Type 10 rises 4 per frame until startY reaches kindValue; it may overshoot,
                    // e.g. startY 10 with kindValue 8 ends at 6.
                    if (this.layouts[i].startY > this.layouts[i].kindValue) {
                        this.layouts[i].startY -= 4;
                    }
                }
                else if (this.layouts[i].kind == 12) {
                    // Type 12 drops 6 per frame until startY reaches kindValue, with the same
                    // possible overshoot downward.
                    if (this.layouts[i].startY < this.layouts[i].kindValue) {
                        this.layouts[i].startY += 6;
                    }
                }
                else if (this.layouts[i].kind != 11) {
                    if (this.layouts[i].kind == 13) {
                        // Fires once, on the frame the timer reaches 12, which is eleven frames
                        // after a follower lit it at 1.
                        if (this.layouts[i].stepCount == 12) {
                            int slope = this.cellIconType(this.cellIcons[this.layouts[i].index]);
                            if (this.stageDirection == 1) {
                                // Mirroring swaps slopes 0 and 2 and leaves 1 as it is.
                                slope = 2 - slope;
                            }
                            // Slope 1 gives margins 14 and 7; the other slopes give 16 and 8.
                            final int margin = (slope == 1) ? 14 : 16;
                            if (GameMain.hitTest(this.playerX - 9, this.playerY - 31, 19, 31, this.layouts[i].startX, this.layouts[i].startY, this.layouts[i].width, this.layouts[i].height, margin, margin >> 1)) {
                                // A cannon hit on the player sets boostTimer to 0 and counts as a
                                // hit with comboTicks -2.
                                this.boostTimer = 0;
                                this.comboTicks = -2;
                                ++this.successCount;
                            }
                            this.game.sound.play(CANNON_FIRE_SOUND_PATH, 5);
                        }
                        // A lit cannon skips the trigger and damage stages on every frame.
                        continue;
                    }
                    if (this.layouts[i].kind == 6) {
                        // The object stays held while actors[3] still overlaps it. Once that
                        // follower leaves, stepCount becomes -1 and a target point is set 20 units
                        // from the object centre along swingAngle.
                        if (!GameMain.hitTest(this.actors[3].pos - 8, this.actors[3].y - 18, 16, 18, this.layouts[i].startX, this.layouts[i].startY, this.layouts[i].width, this.layouts[i].height, 18, 19)) {
                            final int distance = 20;
                            this.layouts[i].stepCount = -1;
                            // Each trig term is multiplied by the distance and shifted right by 10
                            // bits. The y line subtracts its term, so it has the opposite sign to
                            // x.
                            this.layouts[i].targetX = this.layouts[i].startX + (this.layouts[i].width >> 1) + (distance * GameMain.cosDeg(this.swingAngle) >> 10);
                            this.layouts[i].targetY = this.layouts[i].startY + (this.layouts[i].height >> 1) - (distance * GameMain.sinDeg(this.swingAngle) >> 10);
                        }
                    }
                    // Every type other than 10, 11 and 12 stops here while its timer runs.
                    continue;
                }
            }
            // Set off only while actionState is 5, throwResult is 2 and phase is at least 3. The
            // continue then skips this frame's damage check, so the same bump cannot also hurt.
            if (this.layouts[i].kind == 5) {
                if (this.actionState == 5 && this.throwResult == 2 && this.phase >= 3) {
                    if (GameMain.hitTest(this.playerX - 10, this.playerY - 31, 20, 31, this.layouts[i].startX, this.layouts[i].startY, this.layouts[i].width, this.layouts[i].height, 15, 0)) {
                        this.layouts[i].stepCount = 1;
                        this.game.sound.play(BUMP_STONE_SOUND_PATH, 10);
                        continue;
                    }
                }
            }
            else if (this.layouts[i].kind == 6) {
                if (this.actionState == 6 && this.throwResult == 2 && this.phase >= 3 && this.layouts[i].stepCount == 0) {
                    int marginX;
                    int marginY;
                    // kindValue 1 widens both margins, and any cell icon other than 1 adds 2 to
                    // marginX; e.g. kindValue 1 on icon 0 gives margins 6 and 8.
                    if (this.layouts[i].kindValue == 1) {
                        marginX = 4;
                        marginY = 8;
                    }
                    else {
                        marginX = 2;
                        marginY = 6;
                    }
                    if (this.cellIcons[this.layouts[i].index] != 1) {
                        marginX += 2;
                    }
                    if (GameMain.hitTest(this.actors[3].pos - 8, this.actors[3].y - 18, 16, 18, this.layouts[i].startX, this.layouts[i].startY, this.layouts[i].width, this.layouts[i].height, marginX, marginY)) {
                        this.layouts[i].stepCount = 1;
                        // The catch puts throwResult to 1 and anchors the swing at the object
                        // centre; selectedLane then picks the swingAngle and swing values.
                        this.throwResult = 1;
                        this.nextActionState = -1;
                        this.nextFollowMode = -1;
                        this.anchorX = this.layouts[i].startX + (this.layouts[i].width >> 1);
                        this.anchorY = this.layouts[i].startY + (this.layouts[i].height >> 1);
                        if (this.selectedLane == 0) {
                            // Direction 1 mirrors each angle about 270, so each pair sums to 540
                            // (225/315, 181/359, 137/403); that is why one case lies past 360.
                            if (this.stageDirection == 0) {
                                this.swingAngle = 225;
                            }
                            else {
                                this.swingAngle = 315;
                            }
                            // selectedLane 0 gives swingSpeed 0 and swingAcceleration 2,
                            // selectedLane 1 gives 2 and 3, and any other level gives 0 and 4.
                            this.swingSpeed = 0;
                            this.swingAcceleration = 2;
                        }
                        else if (this.selectedLane == 1) {
                            if (this.stageDirection == 0) {
                                this.swingAngle = 181;
                            }
                            else {
                                this.swingAngle = 359;
                            }
                            this.swingSpeed = 2;
                            this.swingAcceleration = 3;
                        }
                        else {
                            if (this.stageDirection == 0) {
                                this.swingAngle = 137;
                            }
                            else {
                                this.swingAngle = 403;
                            }
                            this.swingSpeed = 0;
                            this.swingAcceleration = 4;
                        }
                        this.groundIgnored = false;
                        this.swingSoundPlayed = false;
                        // A catch counts as a hit in the same way a cannon hit does.
                        this.comboTicks = -2;
                        ++this.successCount;
                        this.game.sound.play(BUMP_OBSTACLE_SOUND_PATH, 5);
                    }
                    else {
                        // A miss during the action sets nextFollowMode to 1; a catch sets it to -1.
                        this.nextFollowMode = 1;
                    }
                }
            }
            else if (this.layouts[i].kind == 13) {
                // A cannon can be lit only in actionState 13 with phase at least 3 and throwResult
                // neither 1 nor 3. Any follower can light it using a 15x18 box, and the loop stops
                // at the first hit so the wick sound plays once.
                if (this.actionState == 13 && this.throwResult != 1 && this.throwResult != 3 && this.phase >= 3) {
                    int slope = this.cellIconType(this.cellIcons[this.layouts[i].index]);
                    if (this.stageDirection == 1) {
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
                        if (GameMain.hitTest(this.actors[j].pos - 7, this.actors[j].y - 18, 15, 18, this.layouts[i].startX, this.layouts[i].startY, this.layouts[i].width, this.layouts[i].height, marginX, marginY)) {
                            this.layouts[i].stepCount = 1;
                            this.throwResult = 1;
                            this.game.sound.play(CANNON_WICK_SOUND_PATH, 10);
                            break;
                        }
                    }
                }
            }
            else if (this.phase >= 3 && this.actors[0].followMode != 1 && this.actors[0].followMode != 70 && this.layouts[i].stepCount == 0) {
                for (int l = 0; l < 4; ++l) {
                    if (GameMain.hitTest(this.actors[l].pos - 8, this.actors[l].y - 18, 16, 18, this.layouts[i].targetX - 8, this.layouts[i].targetY - 8, 16, 16, 6, 5)) {
                        this.layouts[i].stepCount = 1;
                        this.comboTicks = -10;
                        ++this.successCount;
                        this.game.sound.play(BUMP_OBSTACLE_SOUND_PATH, 5);
                        break;
                    }
                }
            }
            // Damage applies only while hurtTimer and blinkTimer are both zero or below; type 5
            // costs kill(5) and the other hazards y 4.
            if (this.layouts[i].kind == 5) {
                if (this.hurtTimer <= 0 && this.blinkTimer <= 0) {
                    if (GameMain.hitTest(this.playerX - 10, this.playerY - 31, 20, 31, this.layouts[i].startX, this.layouts[i].startY, this.layouts[i].width, this.layouts[i].height, 15, 0)) {
                        this.kill(5);
                        this.nextFollowMode = 1;
                    }
                }
                // Follower f takes followMode 70 only if the one before it already has 70 (the
                // player's actionState for f 0). Because f rises, one pass can mark several
                // followers in a row: with actionState 70 and followers 0 and 1 both touching, both
                // are marked.
                for (int f = 0; f < 4; ++f) {
                    if ((f == 0 && this.actionState == 70) || (f != 0 && this.actors[f - 1].followMode == 70)) {
                        if (GameMain.hitTest(this.actors[f].pos - 8, this.actors[f].y - 18, 16, 18, this.layouts[i].startX, this.layouts[i].startY, this.layouts[i].width, this.layouts[i].height, 5, 0)) {
                            this.actors[f].followMode = 70;
                        }
                    }
                }
            }
            else if (this.layouts[i].kind == 10) {
                if (this.hurtTimer <= 0 && this.blinkTimer <= 0) {
                    if (GameMain.hitTest(this.playerX - 10, this.playerY - 31, 20, 31, this.layouts[i].startX, this.layouts[i].startY, this.layouts[i].width, this.layouts[i].height, 5, 8)) {
                        this.kill(4);
                        this.nextFollowMode = 1;
                        // overlapMiddle is applied on each axis against the same object box that
                        // caused the hit.
                        this.effectX = GameMain.overlapMiddle(this.playerX - 10, 20, this.layouts[i].startX, this.layouts[i].width);
                        this.effectY = GameMain.overlapMiddle(this.playerY - 31, 31, this.layouts[i].startY, this.layouts[i].height);
                        // Touching a type 10 object after it was set off takes one back from
                        // successCount.
                        if (this.layouts[i].stepCount > 0) {
                            --this.successCount;
                        }
                    }
                }
                for (int f = 0; f < 4; ++f) {
                    if ((f == 0 && this.actionState == 70) || (f != 0 && this.actors[f - 1].followMode == 70)) {
                        if (GameMain.hitTest(this.actors[f].pos - 8, this.actors[f].y - 18, 16, 18, this.layouts[i].startX, this.layouts[i].startY, this.layouts[i].width, this.layouts[i].height, 0, 5)) {
                            this.actors[f].followMode = 70;
                        }
                    }
                }
            }
            else if (this.layouts[i].kind == 11) {
                // Type 11 hurts only while stepCount is at most 7, which includes idle. Its box is
                // widened by 40 to the right of x, and the same widened box is used for
                // overlapMiddle and for the followers.
                if (this.hurtTimer <= 0 && this.layouts[i].stepCount <= 7 && this.blinkTimer <= 0) {
                    if (GameMain.hitTest(this.playerX - 10, this.playerY - 31, 20, 31, this.layouts[i].startX, this.layouts[i].startY, this.layouts[i].width + 20 + 20, this.layouts[i].height, 15, 5)) {
                        this.kill(4);
                        this.nextFollowMode = 1;
                        this.effectX = GameMain.overlapMiddle(this.playerX - 10, 20, this.layouts[i].startX, this.layouts[i].width + 20 + 20);
                        this.effectY = GameMain.overlapMiddle(this.playerY - 31, 31, this.layouts[i].startY, this.layouts[i].height);
                        if (this.layouts[i].stepCount > 0) {
                            --this.successCount;
                        }
                    }
                }
                for (int f = 0; f < 4; ++f) {
                    if ((f == 0 && this.actionState == 70) || (f != 0 && this.actors[f - 1].followMode == 70)) {
                        if (GameMain.hitTest(this.actors[f].pos - 8, this.actors[f].y - 18, 16, 18, this.layouts[i].startX, this.layouts[i].startY, this.layouts[i].width + 20 + 20, this.layouts[i].height, 10, 0)) {
                            this.actors[f].followMode = 70;
                        }
                    }
                }
            }
            else if (this.layouts[i].kind == 12) {
                if (this.hurtTimer <= 0 && this.blinkTimer <= 0) {
                    // Type 12 uses a larger vertical margin of 10 than type 10, which uses 8.
                    if (GameMain.hitTest(this.playerX - 10, this.playerY - 31, 20, 31, this.layouts[i].startX, this.layouts[i].startY, this.layouts[i].width, this.layouts[i].height, 5, 10)) {
                        this.kill(4);
                        this.nextFollowMode = 1;
                        this.effectX = GameMain.overlapMiddle(this.playerX - 10, 20, this.layouts[i].startX, this.layouts[i].width);
                        this.effectY = GameMain.overlapMiddle(this.playerY - 31, 31, this.layouts[i].startY, this.layouts[i].height);
                        if (this.layouts[i].stepCount > 0) {
                            --this.successCount;
                        }
                    }
                }
                for (int f = 0; f < 4; ++f) {
                    if ((f == 0 && this.actionState == 70) || (f != 0 && this.actors[f - 1].followMode == 70)) {
                        if (GameMain.hitTest(this.actors[f].pos - 8, this.actors[f].y - 18, 16, 18, this.layouts[i].startX, this.layouts[i].startY, this.layouts[i].width, this.layouts[i].height, 0, 5)) {
                            this.actors[f].followMode = 70;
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
        final int step = (this.stageDirection == 0) ? 1 : -1;
        for (int i = this.obstacleCursorA; this.isBefore(i, this.obstacleCursorB); i += step) {
            if (this.obstacles[i].action == 27) {
                shotKind = 0;
            }
            else if (this.obstacles[i].action == 28 || this.obstacles[i].action == 36) {
                shotKind = 1;
            }
            else if (this.obstacles[i].action == 29) {
                shotKind = 2;
            }
            if (this.obstacles[i].phase == 0) {
                if (this.stageDirection == 0) {
                    // Activation waits until the player reaches leadX in the scroll direction:
                    // at or past it going forward, at or before it going backward.
                    if (this.playerX >= this.obstacles[i].leadX) {
                        this.obstacles[i].phase = 1;
                    }
                }
                else if (this.playerX <= this.obstacles[i].leadX) {
                    this.obstacles[i].phase = 1;
                }
                // Not yet triggered: idle animation only. Type 20 cycles frames 0 to 3, and type
                // 30 cycles frameCount 0 to 7 with frame = frameCount >> 2, so it shows frame 0 for four
                // frames and then frame 1 for four.
                if (this.obstacles[i].phase != 1) {
                    if (this.obstacles[i].isJump) {
                        this.obstacles[i].frame = -1;
                    }
                    else if (this.obstacles[i].action == 37) {
                        this.obstacles[i].frame = 4;
                    }
                    else if (this.obstacles[i].action == 20) {
                        if (++this.obstacles[i].frame >= 4) {
                            this.obstacles[i].frame = 0;
                        }
                    }
                    else if (this.obstacles[i].action == 30) {
                        if (++this.obstacles[i].frameCount >= 8) {
                            this.obstacles[i].frameCount = 0;
                        }
                        this.obstacles[i].frame = this.obstacles[i].frameCount >> 2;
                    }
                }
                else if (this.obstacles[i].action == 30) {
                    // Reached only on the activation frame, since state was 0 at the top of this
                    // iteration and has just become 1; flying types not listed get the generic fly
                    // loop.
                    this.game.sound.play(FROG_SOUND_PATH, 8);
                }
                else if (this.obstacles[i].action == 21) {
                    this.game.sound.playInternal(SNAIL_SOUND_PATH, 4, true, 5);
                }
                else if (this.obstacles[i].action == 22) {
                    this.game.sound.play(MOUSE_SOUND_PATH, 8);
                }
                else if (this.obstacles[i].action == 32) {
                    this.game.sound.playInternal(SPIDER_SOUND_PATH, 6, true, 5);
                }
                else if (this.obstacles[i].action == 37) {
                    this.game.sound.play(BAT_SOUND_PATH, 5);
                }
                else if (this.obstacles[i].action == 29) {
                    this.game.sound.play(CANNON_FIRE_SOUND_PATH, 5);
                }
                else if (this.obstacles[i].action == 27) {
                    this.game.sound.play(BEAR_AX_SOUND_PATH, 10);
                }
                else if (this.obstacles[i].action == 33) {
                    this.game.sound.play(MOLE_SOUND_PATH, 10);
                }
                else if (this.obstacles[i].action == 25 || this.obstacles[i].action == 35) {
                    this.game.sound.playInternal(HELICOPTER_SOUND_PATH, 10, true, 5);
                }
                else if (this.obstacles[i].action == 28 || this.obstacles[i].action == 36) {
                    this.game.sound.playInternal(BEAR_AX_SOUND_PATH, 4, true, 5);
                }
                else if (this.obstacles[i].isJump) {
                    this.game.sound.playInternal(MON_FLY_SOUND_PATH, 4, true, 5);
                }
            }
            if (this.obstacles[i].phase == 1) {
                this.obstacles[i].update();
            }
            else if (this.obstacles[i].phase == 2) {
                // Dying: the monster drifts by its velocity, with x mirrored for stageDirection 1,
                // while timer runs 0 to 9, then moves to state 3. At 36 per frame, a heading 2
                // kill travels 360 horizontally.
                if (this.obstacles[i].animMode <= 0) {
                    if (this.stageDirection == 0) {
                        this.obstacles[i].x += this.obstacles[i].vx;
                    }
                    else {
                        this.obstacles[i].x -= this.obstacles[i].vx;
                    }
                    this.obstacles[i].y += this.obstacles[i].vy;
                    if (this.obstacles[i].frameCount >= 10) {
                        this.obstacles[i].phase = 3;
                    }
                }
                else if (this.obstacles[i].frameCount >= 3) {
                    this.obstacles[i].phase = 1;
                }
                else if (this.obstacles[i].isJump) {
                    // Flying monsters are placed relative to the player rather than moved from
                    // their own spot. Variant 0 climbs 10 per frame above the player, variant 1
                    // moves diagonally by 7 and 7, and variant 2 moves ahead by 10 at the player's
                    // height.
                    if (this.obstacles[i].shape == 0) {
                        this.obstacles[i].x = this.playerX;
                        this.obstacles[i].jumpDy -= 10;
                        this.obstacles[i].y = this.playerY + this.obstacles[i].jumpDy;
                    }
                    else if (this.obstacles[i].shape == 1) {
                        this.obstacles[i].jumpDx += 7;
                        if (this.stageDirection == 0) {
                            this.obstacles[i].x = this.playerX + this.obstacles[i].jumpDx;
                        }
                        else {
                            this.obstacles[i].x = this.playerX - this.obstacles[i].jumpDx;
                        }
                        this.obstacles[i].jumpDy -= 7;
                        this.obstacles[i].y = this.playerY + this.obstacles[i].jumpDy;
                    }
                    else if (this.obstacles[i].shape == 2) {
                        this.obstacles[i].jumpDx += 10;
                        if (this.stageDirection == 0) {
                            this.obstacles[i].x = this.playerX + this.obstacles[i].jumpDx;
                        }
                        else {
                            this.obstacles[i].x = this.playerX - this.obstacles[i].jumpDx;
                        }
                        this.obstacles[i].y = this.playerY;
                    }
                }
                else if (this.obstacles[i].shape == 1) {
                    if (this.stageDirection == 0) {
                        this.obstacles[i].x += 17;
                    }
                    else {
                        this.obstacles[i].x -= 17;
                    }
                }
                else {
                    if (this.stageDirection == 0) {
                        this.obstacles[i].x += 12;
                    }
                    else {
                        this.obstacles[i].x -= 12;
                    }
                    if (this.obstacles[i].shape == 0) {
                        this.obstacles[i].y -= 12;
                    }
                    else {
                        this.obstacles[i].y += 12;
                    }
                }
                // The timer advances on every frame in state 2, whether the monster is dying or
                // knocked back.
                ++this.obstacles[i].frameCount;
            }
            // Rows 0 to 18 of the size tables cover types 20 to 38.
            final int kind = this.obstacles[i].action - 20;
            // A body hit needs phase exactly 3 and state below 2, and type 33 counts only once
            // active. Only followers 1 to 3 can hit, and the break allows one hit per monster per
            // frame.
            if (this.actors[0].followMode != 1 && this.actors[0].followMode != 70 && this.phase == 3 && this.obstacles[i].phase < 2 && (this.obstacles[i].action != 33 || this.obstacles[i].phase == 1)) {
                for (int j = 1; j < 4; ++j) {
                    if (GameMain.hitTest(this.actors[j].pos - 8, this.actors[j].y - 18, 16, 18, this.obstacles[i].x - (monsterWidths[kind] >> 1), this.obstacles[i].y - hitboxHeights[kind], monsterWidths[kind], hitboxHeights[kind], 5, 5)) {
                        this.actionCooldown = 0;
                        this.obstacles[i].phase = 2;
                        this.obstacles[i].frameCount = 0;
                        // While fireTimer runs, each hit removes 2 health instead of 1.
                        if (this.fireTimer > 0) {
                            this.obstacles[i].animMode -= 2;
                        }
                        else {
                            --this.obstacles[i].animMode;
                        }
                        if (this.obstacles[i].animMode <= 0) {
                            // shape plus selectedLane picks the death heading: 0 straight up, 1
                            // diagonal up, 2 level, 3 diagonal down, 4 or more straight down. 25
                            // is about 36 divided by the square root of 2, so diagonal kills move
                            // at about the same speed.
                            final int heading = this.obstacles[i].shape + this.selectedLane;
                            if (heading == 0) {
                                this.obstacles[i].vx = 0;
                                this.obstacles[i].vy = -36;
                            }
                            else if (heading == 1) {
                                this.obstacles[i].vx = 25;
                                this.obstacles[i].vy = -25;
                            }
                            else if (heading == 2) {
                                this.obstacles[i].vx = 36;
                                this.obstacles[i].vy = 0;
                            }
                            else if (heading == 3) {
                                this.obstacles[i].vx = 25;
                                this.obstacles[i].vy = 25;
                            }
                            else {
                                this.obstacles[i].vx = 0;
                                this.obstacles[i].vy = 36;
                            }
                            // A powered kill shows frame 12 and adds 10 on top of any combo bonus.
                            if (this.fireTimer > 0) {
                                this.obstacles[i].frame = 12;
                                this.baseScore += 10;
                            }
                            else {
                                this.obstacles[i].frame = 10;
                            }
                            if (this.comboTicks < 0) {
                                // The bonus is 10 + 5 * currentCombo, e.g. 20 at currentCombo 2,
                                // and currentCombo then rises by one.
                                this.baseScore += 10 + this.currentCombo * 5;
                                ++this.currentCombo;
                            }
                            this.comboTicks = -1;
                            ++this.successCount;
                        }
                        else {
                            this.obstacles[i].frame = 11;
                        }
                        // subPhase and subTimer keep the position where the hit landed, taken before
                        // any knockback.
                        this.obstacles[i].subPhase = this.obstacles[i].x;
                        this.obstacles[i].subTimer = this.obstacles[i].y;
                        this.game.sound.play(BUMP_MONSTER_SOUND_PATH, 5);
                        break;
                    }
                }
            }
            // Only active monsters hurt the player or mark followers; knocked-back or dying ones
            // do not.
            if (this.obstacles[i].phase == 1) {
                if (this.hurtTimer <= 0 && this.blinkTimer <= 0) {
                    if (GameMain.hitTest(this.playerX - 10, this.playerY - 31, 20, 31, this.obstacles[i].x - (monsterWidths[kind] >> 1), this.obstacles[i].y - hitboxHeights[kind], monsterWidths[kind], hitboxHeights[kind], 5, 5)) {
                        this.kill(4);
                        this.nextFollowMode = 1;
                        this.effectX = GameMain.overlapMiddle(this.playerX - 10, 20, this.obstacles[i].x - (monsterWidths[kind] >> 1), monsterWidths[kind]);
                        this.effectY = GameMain.overlapMiddle(this.playerY - 31, 31, this.obstacles[i].y - hitboxHeights[kind], hitboxHeights[kind]);
                    }
                }
                for (int k = 0; k < 4; ++k) {
                    if ((k == 0 && this.actionState == 70) || (k != 0 && this.actors[k - 1].followMode == 70)) {
                        if (GameMain.hitTest(this.actors[k].pos - 8, this.actors[k].y - 18, 16, 18, this.obstacles[i].x - (monsterWidths[kind] >> 1), this.obstacles[i].y - hitboxHeights[kind], monsterWidths[kind], hitboxHeights[kind], 0, 0)) {
                            this.actors[k].followMode = 70;
                        }
                    }
                }
            }
            this.obstacles[i].moveShot();
            if (this.obstacles[i].carryState == 3) {
                // A deflected shot is dropped once it leaves the screen.
                if (!GameMain.hitTest(this.baseX + this.obstacles[i].itemX, this.baseY2 + this.obstacles[i].itemY, shotWidths[shotKind], shotHeights[shotKind], 0, 0, this.game.screenWidth, this.game.screenHeight, -shotWidths[shotKind], -shotHeights[shotKind])) {
                    this.obstacles[i].carryState = 4;
                }
            }
            // Any follower touching a live shot (state 1 or 2) sets it to state 3 and sends it
            // back with a velocity chosen by slope + selectedLane. The headings match the death
            // headings except that x is negative. This runs before the shot damage check, so a
            // shot deflected this frame cannot also hurt the player.
            if (this.actors[0].followMode != 1 && this.actors[0].followMode != 70 && this.phase >= 3 && (this.obstacles[i].carryState == 1 || this.obstacles[i].carryState == 2)) {
                for (int l = 0; l < 4; ++l) {
                    if (GameMain.hitTest(this.actors[l].pos - 8, this.actors[l].y - 18, 16, 18, this.obstacles[i].itemX, this.obstacles[i].itemY, shotWidths[shotKind], shotHeights[shotKind], 0, 0)) {
                        this.actionCooldown = 0;
                        this.obstacles[i].carryState = 3;
                        // itemX / 20 gives the 20-pixel column under the shot, whose icon sets the
                        // deflection slope.
                        int slope = this.cellIconType(this.cellIcons[this.obstacles[i].itemX / cellWidth]);
                        if (this.stageDirection == 1) {
                            slope = 2 - slope;
                        }
                        final int heading = slope + this.selectedLane;
                        if (heading == 0) {
                            this.obstacles[i].itemVx = 0;
                            this.obstacles[i].itemVy = -36;
                        }
                        else if (heading == 1) {
                            this.obstacles[i].itemVx = -25;
                            this.obstacles[i].itemVy = -25;
                        }
                        else if (heading == 2) {
                            this.obstacles[i].itemVx = -36;
                            this.obstacles[i].itemVy = 0;
                        }
                        else if (heading == 3) {
                            this.obstacles[i].itemVx = -25;
                            this.obstacles[i].itemVy = 25;
                        }
                        else {
                            this.obstacles[i].itemVx = 0;
                            this.obstacles[i].itemVy = 36;
                        }
                        this.game.sound.play(BUMP_MONSTER_SOUND_PATH, 5);
                    }
                }
            }
            // Live shots hurt the player with margins 4 and 4 and can mark followers in the same
            // chain order used for objects.
            if (this.obstacles[i].carryState == 1 || this.obstacles[i].carryState == 2) {
                if (this.hurtTimer <= 0 && this.blinkTimer <= 0) {
                    if (GameMain.hitTest(this.playerX - 10, this.playerY - 31, 20, 31, this.obstacles[i].itemX, this.obstacles[i].itemY, shotWidths[shotKind], shotHeights[shotKind], 4, 4)) {
                        this.kill(4);
                        this.nextFollowMode = 1;
                        this.effectX = GameMain.overlapMiddle(this.playerX - 10, 20, this.obstacles[i].itemX, shotWidths[shotKind]);
                        this.effectY = GameMain.overlapMiddle(this.playerY - 31, 31, this.obstacles[i].itemY, shotHeights[shotKind]);
                    }
                }
                for (int f = 0; f < 4; ++f) {
                    if ((f == 0 && this.actionState == 70) || (f != 0 && this.actors[f - 1].followMode == 70)) {
                        if (GameMain.hitTest(this.actors[f].pos - 8, this.actors[f].y - 18, 16, 18, this.obstacles[i].itemX, this.obstacles[i].itemY, shotWidths[shotKind], shotHeights[shotKind], 0, 0)) {
                            this.actors[f].followMode = 70;
                        }
                    }
                }
            }
        }
    }
/*
 * Tracks one play level and draws it: item pickup and scoring, a camera offset that follows the
 * player, the ground cells, dialogue panels with speaker portraits, and pickup effects. The update
 * methods (updateItems, updateOffset) change shared fields such as baseX, baseY2, the score
 * fields and each item's active state. The draw methods read those same fields and place
 * everything at baseX/baseY2 plus a level position, so an update normally runs before a frame is
 * drawn. Screen size, bottomY, background scroll and the image helpers come from game, which must
 * be set before any method runs.
 */
    /**
     * An item's active value drives a small state cycle: 1 means it can be taken, 2 means it was
     * taken and is playing its exit, and 0 means it is gone. The scan starts at itemCursorA and
     * runs for as long as isBefore(index, itemCursorB) holds. At most one sound is played per call,
     * after the loop has finished.
     */
    void updateItems() { // picks up the items touched by the player or a chick
        int soundType = 0;
        // When stageDirection is nonzero the scan runs backwards from itemCursorA.
        int step = stageDirection != 0 ? -1 : 1;
        boolean touched = false;
        for(int index = itemCursorA; isBefore(index, itemCursorB); index += step) {
            int type = items[index].type;
            if(items[index].active == 1) {
                touched = false;
                // The player's box is 20 wide and 31 tall, with its bottom centre at (playerX,
                // playerY). The item's 20x20 box has its corner at (stageLength, y).
                if(GameMain.hitTest(playerX - 10, playerY - 31, 20, 31, items[index].x, items[index].y, 20, 20, 0, 0))
                    touched = true;
                if(!touched) {
                    // The four chicks are tested only when the player misses. Each chick uses a
                    // 16x18 box whose bottom centre is at (pos, y), and the first hit ends the
                    // loop.
                    for(int n = 0; n < 4; n++)
                        if(GameMain.hitTest(actors[n].pos - 8, actors[n].y - 18, 16, 18, items[index].x, items[index].y, 20, 20, -10, -10)) {
                            touched = true;
                            break;
                        }
                }
                if(touched) {
                    items[index].active = 2;
                    // exitFrame is reset here because, from now on, it counts frames of the exit
                    // animation.
                    items[index].exitFrame = 0;
                    itemsCollected++;
                    if(type <= 5) {
                        goldTenths += (itemPoints[type] * goldRate) / 10;
                        baseScore += itemPoints[type];
                        // A point item only raises a sound that is still below 2: type 0 gives 1
                        // and the other point types give 2. A tech sound (3) chosen earlier is
                        // never replaced by a point sound.
                        if(soundType < 2)
                            if(type == 0)
                                soundType = 1;
                            else
                                soundType = 2;
                    } else {
                        // Types 6 to 8 switch modes. Type 6 sets fireTimer to 1 and clears
                        // blinkTimer and halfDamageTimer. Types 7 and 8 each set one of blinkTimer
                        // or halfDamageTimer and clear the other, and they reset a nonzero
                        // fireTimer to powerUpDuration.
                        if(type == 6) {
                            fireTimer = 1;
                            blinkTimer = 0;
                            halfDamageTimer = 0;
                        } else
                        if(type == 7) {
                            blinkTimer = 1;
                            halfDamageTimer = 0;
                            if(fireTimer != 0)
                                fireTimer = powerUpDuration;
                        } else
                        if(type == 8) {
                            halfDamageTimer = 1;
                            blinkTimer = 0;
                            if(fireTimer != 0)
                                fireTimer = powerUpDuration;
                        } else
                        if(type == 9) {
                            health += 2;
                        } else
                        if(type == 10)
                            health += 6;
                        // Every type above 5 selects the tech sound, including types above 10 that
                        // change nothing else.
                        soundType = 3;
                    }
                }
            } else
            if(items[index].active == 2) {
                // A type 0 item rises 7 px on its first four exit frames (exitFrame 1 to 4). Every
                // collected item is removed when speed reaches 9.
                items[index].exitFrame++;
                if(type == 0 && items[index].exitFrame < 5)
                    items[index].y -= 7;
                if(items[index].exitFrame > 8)
                    items[index].active = 0;
            }
        }

        // Sound values 1 and 2 play the same clip at the same priority argument.
        if(soundType == 1)
            game.sound.play(ITEM_POINT_MUSIC_PATH, 7);
        else
        if(soundType == 2)
            game.sound.play(ITEM_POINT_MUSIC_PATH, 7);
        else
        if(soundType == 3)
            game.sound.play(ITEM_TECH_SOUND_PATH, 8);
    }
    void updateOffset() { // updates Offset
		// Nothing moves once baseX has reached limit in the current direction.
		if((stageDirection == 0 && baseX <= limit) || (stageDirection == 1 && baseX >= limit))
		    return;
		// In the normal case the camera follows the ground under the player. The other branch, for
		// state 1002 or actionState 50, 51 or 60, centres the player instead.
		if(state != 1002 && actionState != 50 && actionState != 51 && actionState != 60) {
		    // The target is bottomY minus the surfaceY value for the current cell, sampled at
		    // the player's x measured from that cell's left edge.
		    int target = game.bottomY - surfaceY(cellIndex, playerX - cellOffsetX(cellIndex));
		    // baseY2 moves at most 16 per call. For example, going from 100 toward 140 it passes
		    // 116 and 132, then snaps to 140.
		    if(Math.abs(baseY2 - target) <= 16) {
		        baseY2 = target;
		    } else
		    if(baseY2 < target)
		        baseY2 += 16;
		    else
		        baseY2 -= 16;
		    if(stageDirection == 0) {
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
		        // The background offsets wrap so that nearScrollX stays in (-570, 0] and farScrollX
		        // stays in (-427, 0]; the other direction wraps into the same ranges.
		        game.nearScrollX -= 3;
		        if(game.nearScrollX <= -NEAR_LAYER_WIDTH)
		            game.nearScrollX += NEAR_LAYER_WIDTH;
		        game.farScrollX--;
		        if(game.farScrollX <= -FAR_LAYER_WIDTH)
		            game.farScrollX += FAR_LAYER_WIDTH;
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
		        game.nearScrollX += 3;
		        if(game.nearScrollX > 0)
		            game.nearScrollX -= NEAR_LAYER_WIDTH;
		        game.farScrollX++;
		        if(game.farScrollX > 0)
		            game.farScrollX -= FAR_LAYER_WIDTH;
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
	void drawProgress(Graphics g, int loadingTick) {
		int x = (game.screenWidth - 124) / 2;
		int y =  (game.screenHeight - 18) / 2;
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);
		loadingTick = loadingTick % 6;
		for(int j = 0; j < loadingTick; j++) {
		    game.drawRegion(g, chickWalkImage, x, y, 32, 0, 16, 18);
		    x += 20;
		}
	}
	/**
	 * Breaks s into fixed-size chunks, one chunk per line. Characters per line is width divided by
	 * the MatrixFont width of one wide character, and the line count is height divided by the line
	 * height. If stringWidth returned 8, a width of 160 would give 20 characters per line. When the width
	 * is smaller than that sample, each chunk is empty and nothing is drawn.
	 */
	public void drawWrappedText(Graphics g, String s, int x, int y, int width, int height) {
		g.setFont(Font.getFont(0, 1, Font.SIZE_SMALL));
		// The trailing space keeps the last real character inside the chunk, because the end index
		// is capped at length - 1.
		String s1 = new StringBuffer().append(s).append(" ").toString();
		int max_characters = width / MatrixFont.getInstance().stringWidth("\u00e2");
		int lineCount = height / MatrixFont.getInstance().getLineHeight();
		for(int i = 0; i < lineCount; i++) {
		    int chunkEnd;
		    int chunkStart;
		    // Once the text runs out, chunkStart and chunkEnd both become length - 1, so the
		    // remaining lines draw an empty chunk.
		    if((i + 1) * max_characters < s1.length())
		        chunkEnd = (i + 1) * max_characters;
		    else
		        chunkEnd = s1.length() - 1;
		    if(i * max_characters < s1.length())
		        chunkStart = i * max_characters;
		    else
		        chunkStart = s1.length() - 1;
		    String chunk = s1.substring(chunkStart, chunkEnd);
		    // Each character is drawn separately on a fixed advance, so the columns line up
		    // whatever each glyph's own width is.
		    for(int j = 0; j < chunk.length(); j++) {
		        String letter = null;
		        if(j + 1 < chunk.length())
		            letter = chunk.substring(j, j + 1);
		        else
		            letter = chunk.substring(j, chunk.length());
		        MatrixFont.getInstance().drawString(g, letter, x + j * MatrixFont.getInstance().stringWidth("\u00e2"), y + i * MatrixFont.getInstance().getLineHeight(), 0);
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
		game.drawPlate(g, panelY, panelHeight - 10);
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
		game.drawPlate(g, panelY, panelHeight - 10);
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
			drawChickFrame(g, actors[i].pos, actors[i].y, actors[i].frame, playerX >= actors[i].pos ? 0 : 1);
		drawCreature(g, playerX, 171, frame, drawDir);
		// The obstacle and star appear only at chatStep 4; every odd chatStep also draws the
		// bubble in layout 1.
		if(chatStep == 4) {
		    drawMonsterSprite(g, 0, obstacles[0].x, obstacles[0].y, obstacles[0].frame, 0);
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
		int charsPerLine;
		int textX;
		if(layout == 0) {
		    x = (game.screenWidth - 176) >> 1;
		    textX = x + 20;
		    charsPerLine = 17;
		    y += 10;
		} else {
		    // For example, a screenWidth of 240 gives left = 3, and any width under 220 gives -7.
		    int left = game.screenWidth < 220 ? -7 : (game.screenWidth - 234) >> 1;
		    x = left + 40;
		    textX = left + 60;
		    int groundY = game.bottomY + 10;
		    // When more than 64 px lie below groundY, a 64-px box is centred in that gap;
		    // otherwise it sits at the screen bottom. For example, screenHeight 320 and bottomY
		    // 200 give y = (530 - 64) / 2 = 233.
		    if(game.screenHeight - groundY > 64)
		        y = ((game.screenHeight + groundY) - 64) >> 1;
		    else
		        y = game.screenHeight - 64;
		    // the panel image is loaded on the first call and drawn from the next one on
		    if(game.backWordImage == null)
		        game.backWordImage = game.loadImage("/back_word_l.png");
		    else
		        game.drawImage(g, game.backWordImage, x, y -30, 20);
			if(chatSteps[chatIndex] < 5) {
				if(state != 1040)
					game.drawImage(g, chatMarkImage, playerX - 25, (playerY - 52 - (((tick & 7) > 3) ? 0 : 2)) -30, 20);
				game.drawRegion(g, pigHeadImage, left, y + 5 -30, chatSteps[chatIndex] * 56, ((tick & 7) > 3) ? 0 : 43, 56, 43);
			} else {
				if(state != 1040)
					game.drawImage(g, chatMarkImage, actors[3].pos - 2, (actors[3].y - 55 + 16 - (((tick & 7) > 3) ? 0 : 2)) -30, 20);
				game.drawRegion(g, chickHeadImage, left, y + 5 -30, (chatSteps[chatIndex] - 5) * 50, ((tick & 7) > 3) ? 0 : 42, 50, 42);
			}
			// Characters per line for this layout, at 8 px each, capped at 20 below. For example,
			// screenWidth 240 and textX 23 give 207 >> 3 = 25, which is capped to 20.
			charsPerLine = (game.screenWidth - textX - 10) >> 3;
		}
		if(charsPerLine > 20)
		    charsPerLine = 20;
		int len = (chatTexts[chatIndex].length() - 1) / charsPerLine;
		int textY = y + 20;
		// Step 3 uses a 160x60 box; the other steps use 170x66.
		if(chatStep == 3)
			drawWrappedText(g, chatTexts[chatIndex], textX-12, textY -20, 160, 60);
		else {
			g.setColor(0);
			drawWrappedText(g, chatTexts[chatIndex], textX-5, textY -42, 170, 66);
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
		int charsPerLine;
		int textX;
		if(layout == 0) {
		    x = (game.screenWidth - 176) >> 1;
		    textX = x + 20;
		    charsPerLine = 17;
		    y += 10;
		} else {
		    int left = game.screenWidth < 220 ? -7 : (game.screenWidth - 234) >> 1;
		    x = left + 40;
		    textX = left + 60;
		    int groundY = game.bottomY + 10;
		    if(game.screenHeight - groundY > 64)
		        y = ((game.screenHeight + groundY) - 64) >> 1;
		    else
		        y = game.screenHeight - 64;
		    // the panel image is loaded on the first call and drawn from the next one on
		    if(game.backWordImage == null)
		        game.backWordImage = game.loadImage("/back_word_l.png");
		    else
		        game.drawImage(g, game.backWordImage, x, y -30, 20);
			if(chatSteps[chatIndex] < 5) {
				if(state != 1040)
					game.drawImage(g, chatMarkImage, playerX - 25, (playerY - 52 - (((tick & 7) > 3) ? 0 : 2)) -30, 20);
				game.drawRegion(g, pigHeadImage, left, y + 5 -30, chatSteps[chatIndex] * 56, ((tick & 7) > 3) ? 0 : 43, 56, 43);
			} else {
				if(state != 1040)
					game.drawImage(g, chatMarkImage, actors[3].pos - 2, (actors[3].y - 55 + 16 - (((tick & 7) > 3) ? 0 : 2)) -30, 20);
				game.drawRegion(g, chickHeadImage, left, y + 5 -30, (chatSteps[chatIndex] - 5) * 50, ((tick & 7) > 3) ? 0 : 42, 50, 42);
			}
			charsPerLine = (game.screenWidth - textX - 10) >> 3;
		}
		if(charsPerLine > 20)
		    charsPerLine = 20;
		int len = (chatTexts[chatIndex].length() - 1) / charsPerLine;
		int textY = y + 20;
		if(chatStep == 3)
			drawWrappedText(g, chatTexts[chatIndex], textX-12, textY -20, 160, 40);
		if(chatStep == 7) {
			g.setColor(0);
			drawWrappedText(g, chatTexts[chatIndex], game.screenWidth/2, (game.screenHeight/4)*3, 170, 66);
		} else {
			g.setColor(0);
			drawWrappedText(g, chatTexts[chatIndex], textX-5, textY -42, 170, 66);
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
	 void drawCells(Graphics g) { // draws the visible cells of the play area
		// Kind 0 cells are skipped. && binds tighter than ||, so a kind 2 cell is also skipped at
		// index 0 or when the cell before it is kind 2; a run of kind 2 cells is drawn once, from
		// its first cell.
		for(int i = windowStart; i < windowStart + windowLength; i++) {
		    if(cellKinds[i] == 0 || cellKinds[i] == 2 && (i == 0 || cellKinds[i - 1] == 2))
		        continue;
		    int shape = cellIconType(cellIcons[i]);
		    int top = cellHeights[i] - 10;
		    // Cell 4 when moving one way, or cell cellCount - 7 the other way, gets a badge styled
		    // by stageDirection. It shows while variant is 1 or startTimer is under 90. Kinds 50
		    // and 51 use styles 2 and 3, kind 90 uses style 4, and kind 91 draws a ship timed by
		    // hiddenTimer.
		    if((stageDirection == 0 && i == 4) || (stageDirection == 1 && i == cellCount - 7)) {
		        if(variant == 1 || startTimer < 90)
		            drawBadge(g, baseX + cellOffsetX(i) + 10, baseY2 + groundY(i, 10, 0), stageDirection);
		    } else
		    if(cellKinds[i] == 50 || cellKinds[i] == 51)
		        drawBadge(g, baseX + cellOffsetX(i) + 10, baseY2 + groundY(i, 10, 0), (cellKinds[i] - 50) + 2);
		    else
		    if(cellKinds[i] == 90)
		        drawBadge(g, baseX + cellOffsetX(i) + 10, baseY2 + groundY(i, 10, 0), 4);
		    else
		    if(cellKinds[i] == 91)
		        drawShip(g, baseX + cellOffsetX(i) + 10, baseY2 + groundY(i, 10, 0), hiddenTimer);
		    // A kind 2 cell draws a structure of 20-px tiles from its own corner. cellIconType of
		    // the cell's icon picks one of three layouts, each with icon tiles inside a frame of
		    // block and button tiles.
		    if(cellKinds[i] == 2) {
		        if(shape == 0) {
		            game.drawImage(g, triangleImages[0], baseX + cellOffsetX(i) - 20, (baseY2 + top + 20 + 20), 20);
		            game.drawImage(g, blockImages[7], baseX + cellOffsetX(i), (baseY2 + top + 20 + 20), 20);
		            game.drawImage(g, blockImages[7], baseX + cellOffsetX(i) + 20, (baseY2 + top + 20 + 20), 20);
		            game.drawImage(g, blockImages[7], baseX + cellOffsetX(i) + 20 + 20, (baseY2 + top + 20 + 20), 20);
		            game.drawImage(g, blockImages[7], baseX + cellOffsetX(i) + 20 + 20, (baseY2 + top + 20), 20);
		            game.drawImage(g, blockImages[7], baseX + cellOffsetX(i) + 20 + 20, (baseY2 + top), 20);
		            game.drawImage(g, triangleImages[0], baseX + cellOffsetX(i) + 20 + 20, (baseY2 + top - 20), 20);
		            game.drawImage(g, spineImage, baseX + cellOffsetX(i), (baseY2 + top + 20), 20);
		            game.drawImage(g, spineImage, baseX + cellOffsetX(i) + 20, (baseY2 + top + 20), 20);
		        } else
		        if(shape == 1) {
		            game.drawImage(g, blockImages[7], baseX + cellOffsetX(i) - 20, baseY2 + top + 20, 20);
		            game.drawImage(g, blockImages[7], baseX + cellOffsetX(i) - 20, baseY2 + top + 20 + 20, 20);
		            game.drawImage(g, blockImages[7], baseX + cellOffsetX(i), baseY2 + top + 20 + 20, 20);
		            game.drawImage(g, blockImages[7], baseX + cellOffsetX(i) + 20, baseY2 + top + 20 + 20, 20);
		            game.drawImage(g, blockImages[7], baseX + cellOffsetX(i) + 20 + 20, baseY2 + top + 20 + 20, 20);
		            game.drawImage(g, blockImages[7], baseX + cellOffsetX(i) + 20 + 20 + 20, baseY2 + top + 20 + 20, 20);
		            game.drawImage(g, blockImages[7], baseX + cellOffsetX(i) + 20 + 20 + 20, baseY2 + top + 20, 20);
		            game.drawImage(g, spineImage, baseX + cellOffsetX(i), baseY2 + top + 20, 20);
		            game.drawImage(g, spineImage, baseX + cellOffsetX(i) + 20, baseY2 + top + 20, 20);
		            game.drawImage(g, spineImage, baseX + cellOffsetX(i) + 20 + 20, baseY2 + top + 20, 20);
		        } else {
		            game.drawImage(g, triangleImages[1], baseX + cellOffsetX(i) - 20, baseY2 + top, 20);
		            game.drawImage(g, blockImages[7], baseX + cellOffsetX(i) - 20, baseY2 + top + 20, 20);
		            game.drawImage(g, blockImages[7], baseX + cellOffsetX(i) - 20, baseY2 + top + 20 + 20, 20);
		            game.drawImage(g, blockImages[7], baseX + cellOffsetX(i) - 20, baseY2 + top + 20 + 20 + 20, 20);
		            game.drawImage(g, blockImages[7], baseX + cellOffsetX(i), baseY2 + top + 20 + 20 + 20, 20);
		            game.drawImage(g, blockImages[7], baseX + cellOffsetX(i) + 20, baseY2 + top + 20 + 20 + 20, 20);
		            game.drawImage(g, triangleImages[1], baseX + cellOffsetX(i) + 20 + 20, baseY2 + top + 20 + 20 + 20, 20);
		            game.drawImage(g, spineImage, baseX + cellOffsetX(i), baseY2 + top + 20 + 20, 20);
		            game.drawImage(g, spineImage, baseX + cellOffsetX(i) + 20, baseY2 + top + 20 + 20, 20);
		        }
		    } else
		    if(cellKinds[i] == 3) {
		        // Only shape 1 keeps its original top; the others sit one tile lower. The
		        // streamImage frame alternates between x 0 and x 20 every tick.
		        if(shape != 1)
		            top += 20;
		        game.drawImage(g, blockImages[7], baseX + cellOffsetX(i), baseY2 + top, 20);
		        game.drawRegion(g, streamImage, baseX + cellOffsetX(i), baseY2 + top - 20, 20 * (tick & 1), 0, 20, 20);
		    } else
		    if(cellKinds[i] == 4)
		        game.drawRegion(g, flameImage, baseX + cellOffsetX(i), baseY2 + top, ((tick & 3) >> 1) * 20, 0, 20, 20);
		    else
		    if(cellKinds[i] != 6)
		        game.drawImage(g, blockImages[cellIcons[i]], baseX + cellOffsetX(i), baseY2 + top, 20);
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
		    // Drawn only until the player passes effectEndX in the current direction. The x value
		    // centres a 25-px sprite at the midpoint of effectEndX and effectStartX. The bubble
		    // switches to its second frame once the player reaches effectStartX.
		    if((stageDirection != 0 || playerX <= effectEndX) && (stageDirection != 1 || playerX >= effectEndX)) {
		        x = baseX + ((effectEndX + effectStartX - 25) >> 1);
		        y = baseY2 + effectGroundY - 31;
		        game.drawRegion(g, keyInfoImage, x + 3, y - 45, effectFrame * 19, ((tick >> 1) & 1) * 20, 19, 20);
		        game.drawRegion(g, game.signImage, x + 6, (y - 23) + (tick & 3) * 2, 45, 0, 13, 11);
		        if((stageDirection == 0 && playerX >= effectStartX) || (stageDirection == 1 && playerX <= effectStartX))
		            game.drawRegion(g, guideImage, x, y, 25, 0, 25, 31);
		        else
		            game.drawRegion(g, guideImage, x, y, 0, 0, 25, 31);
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
		        game.drawRegion(g, keyInfoImage, x - 23, y - 35, 0, ((tick >> 1) & 1) * 20, 19, 20);
		        game.drawRegion(g, game.signImage, x - 3, y - 30, 58, 0, 6, 9);
		        game.drawRegion(g, keyInfoImage, x + 4, y - 35, 19, (((tick >> 1) + 1) & 1) * 20, 19, 20);
		    } else if(effectFrame >= 3) {
		        game.drawRegion(g, keyInfoImage, x - 23, y - 35, (effectFrame - 3) * 19, ((tick >> 1) & 1) * 20, 19, 20);
		        game.drawRegion(g, game.signImage, x - 3, y - 30, 58, 0, 6, 9);
		        game.drawRegion(g, keyInfoImage, x + 4, y - 35, (effectFrame - 3) * 19, (((tick >> 1) + 1) & 1) * 20, 19, 20);
		    } else {
		        game.drawRegion(g, keyInfoImage, x - 9, y - 45, effectFrame * 19, ((tick >> 1) & 1) * 20, 19, 20);
		        game.drawRegion(g, game.signImage, x - 6, (y - 23) + (tick & 3) * 2, 45, 0, 13, 11);
		    }
		}
	}
/*
 * Draws a level's player creature, its chick followers, status icons and trap effects, each as
 * rectangles cut from sprite sheets held in the Image fields and copied through game.drawRegion or
 * game.drawImage. Positions in actors, layouts and the player fields are level-relative, and every
 * draw adds baseX and baseY2 to get screen coordinates. The methods mostly read shared state (tick,
 * the timers, stageDirection, the trap cursors). Only drawBurningChick changes fields, loading
 * three fire sheets on first use. drawHammer and drawLance change the clip on the shared Graphics
 * and reset it before returning.
 */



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
            game.drawRegion(graphics, keyInfoImage, x - 23, y - 35, 0, 20 * (tick >> 1 & 1), 19, 20);
            game.drawRegion(graphics, game.signImage, x - 3, y - 30, 58, 0, 6, 9);
            // Since + binds tighter than &, this row is the opposite of the left beam's: when one
            // shows row 0 the other shows row 20.
            game.drawRegion(graphics, keyInfoImage, x + 4, y - 35, 19, 20 * ((tick >> 1) + 1 & 1), 19, 20);
        }
        else if (mode >= 3)
        {
            game.drawRegion(graphics, keyInfoImage, x - 23, y - 35, 19 * (mode - 3), 20 * (tick >> 1 & 1), 19, 20);
            game.drawRegion(graphics, game.signImage, x - 3, y - 30, 58, 0, 6, 9);
            game.drawRegion(graphics, keyInfoImage, x + 4, y - 35, 19 * (mode - 3), 20 * ((tick >> 1) + 1 & 1), 19, 20);
        }
        else
        {
            game.drawRegion(graphics, keyInfoImage, x - 9, y - 45, 19 * mode, 20 * (tick >> 1 & 1), 19, 20);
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
        game.drawImage(graphics, postImage, left, top, 20);

        // Indexes 0 to 3 choose an 18-pixel column of game.arrowImage (index 2 gives srcX 36); any
        // higher index shows positionImage instead.
        if (index <= 3)
        {
            game.drawRegion(graphics, game.arrowImage, left + 7, top + 2, 18 * index, 0, 18, 18);
        }
        else
        {
            game.drawImage(graphics, positionImage, left + 5, top + 2, 20);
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
            game.drawRegion(graphics, pigThrowImage, left, top, srcX, 0, width, height);
        }
        else if (frame < 33)
        {
            game.drawRegion(graphics, pigRollImage, left, top, srcX, 0, width, height);
        }
        else if (frame < 39)
        {
            game.drawRegion(graphics, pigDamageImage, left, top, srcX, 0, width, height);
        }

        int overlayY = top - 6;

        // Reuses srcY for the 26-pixel-high overlay sheet: row 26 when facing 1. Otherwise it
        // stays 0, because only facing 1 changed it above.
        if (facing == 1)
        {
            srcY = 26;
        }

        if (costumeImage != null)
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

                game.drawRegion(graphics, costumeImage, left - 4, overlayY, 0, srcY, 33, 26);
            }
            else if (frame >= 17 && frame < 29)
            {
                game.drawRegion(graphics, costumeImage, left - 3, overlayY, 0, srcY, 33, 26);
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

                game.drawRegion(graphics, costumeImage, overlayX, overlayY - 1, overlaySrcX, srcY, 33, 26);
            }
        }

        // Overwrites frame with 0 or 1, changing every two ticks. The halfDamageTimer check below
        // then sees frame below 8 and bobs its icon by this value, not by the walk step.
        if (blinkTimer > 0)
        {
            frame = (tick & 3) >> 1;
            // Centres the 24-wide icon over the cell: width - 24 >> 1 is (width - 24) >> 1, so
            // width 26 gives an offset of 1.
            game.drawRegion(graphics, game.itemIcons[7], left + (width - 24 >> 1), top - 27, 24 * frame, 0, 24, 25);
        }

        if (halfDamageTimer > 0)
        {
            // top is changed only here, after every other use, so only the halfDamageTimer icon
            // moves with this bob.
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

        int facing = stageDirection;

        for (int index = 3; index >= 0; --index)
        {
            // From phase 4 on, an actor with followMode 4 faces the player: facing 0 if it is right
            // of playerX, otherwise 1. Since facing is not reset, the value carries over to the
            // lower-index actors drawn after it.
            if (actors[index].followMode == 4 && phase >= 4)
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

            // A positive fireTimer switches every chick to the fire sheets; pos and y are used
            // as level-relative x and y.
            if (fireTimer > 0)
            {
                drawBurningChick(graphics, baseX + actors[index].pos, baseY2 + actors[index].y, actors[index].frame, facing);
            }
            else
            {
                drawChickFrame(graphics, baseX + actors[index].pos, baseY2 + actors[index].y, actors[index].frame, facing);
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
            // Frames 13 and 14 both take column 0 of chickDamageImage; 13 is drawn 3 pixels lower.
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
            game.drawRegion(graphics, chickOccurImage, left, top, (frame - 4) * width, 0, width, height);
        }
        else if (frame < 13)
        {
            // Example: frame 11 gives srcX (11 - 9) * 18 = 36.
            game.drawRegion(graphics, chickFly, left, top, (frame - 9) * width, srcY, width, height);
        }
        else if (frame == 13)
        {
            game.drawRegion(graphics, chickDamageImage, left, top, 0, srcY, width, height);
        }
        else if (frame < 18)
        {
            game.drawRegion(graphics, chickDamageImage, left, top, (frame - 14) * width, srcY, width, height);
        }
    }

    /**
     * Same cell geometry as drawChickFrame, but walk, fly and frames 13 to 14 come from fire
     * sheets. Frame 14 therefore shows the damage cell, not chickDamageImage column 0.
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
            if (chickWalkFireImage == null)
            {
                chickWalkFireImage = game.loadImage("/chick_walk_fire.png");
            }

            game.drawRegion(graphics, chickWalkFireImage, left, top, frame * width, srcY, width, height);
        }
        else if (frame < 9)
        {
            game.drawRegion(graphics, chickOccurImage, left, top, (frame - 4) * width, 0, width, height);
        }
        else if (frame < 13)
        {
            if (chickFlyFireImage == null)
            {
                chickFlyFireImage = game.loadImage("/chick_fly_fire.png");
            }

            game.drawRegion(graphics, chickFlyFireImage, left, top, (frame - 9) * width, srcY, width, height);
        }
        else if (frame < 15)
        {
            if (chickDamageFireImage == null)
            {
                chickDamageFireImage = game.loadImage("/chick_damage_fire.png");
            }

            game.drawRegion(graphics, chickDamageFireImage, left, top, 0, srcY, width, height);
        }
        else if (frame < 18)
        {
            game.drawRegion(graphics, chickDamageImage, left, top, (frame - 14) * width, srcY, width, height);
        }
    }

    /**
     * The star frame is effectTimer - 2; for example effectTimer 3 shows column 1 (srcX 20).
     */
    void drawHitStar(Graphics graphics)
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
        game.drawRegion(graphics, pigBumpImage, x - (width >> 1), y - (height >> 1), frame * width, 0, width, height);
    }

    /**
     * The pass behind the player (behindPlayer true) draws kinds 6, 10, 11 and 12; the pass in
     * front draws kinds 5, 13, 10 and 12, so kinds 10 and 12 get a handle behind and a hammer or
     * lance in front.
     */
    void drawTraps(Graphics graphics, boolean behindPlayer)
    {
        // The walk order follows stageDirection: rising indexes for 0 and falling indexes for 1.
        int delta = stageDirection == 0 ? 1 : -1;

        for (int index = cursorA; isBefore(index, cursorB); index += delta)
        {
            if (behindPlayer)
            {
                if (layouts[index].kind == 6)
                {
                    drawBeam(graphics, baseX + layouts[index].startX, baseY2 + layouts[index].startY, baseX + layouts[index].targetX, baseY2 + layouts[index].targetY, layouts[index].stepCount);
                }
                else if (layouts[index].kind == 11)
                {
                    // Kind 11 is a bubble at the target plus three wall cells placed 20 pixels
                    // apart from the start point.
                    drawHandle(graphics, baseX + layouts[index].targetX, baseY2 + layouts[index].targetY, layouts[index].stepCount);
                    drawPike(graphics, baseX + layouts[index].startX, baseY2 + layouts[index].startY, layouts[index].width, layouts[index].height, layouts[index].stepCount);
                    drawPike(graphics, baseX + layouts[index].startX + 20, baseY2 + layouts[index].startY, layouts[index].width, layouts[index].height, layouts[index].stepCount);
                    drawPike(graphics, baseX + layouts[index].startX + 20 + 20, baseY2 + layouts[index].startY, layouts[index].width, layouts[index].height, layouts[index].stepCount);
                }
                else if (layouts[index].kind >= 10 && layouts[index].kind <= 12)
                {
                    drawHandle(graphics, baseX + layouts[index].targetX, baseY2 + layouts[index].targetY, layouts[index].stepCount);
                }
            }
            else if (layouts[index].kind == 5)
            {
                drawRockStack(graphics, baseX + layouts[index].startX, baseY2 + layouts[index].startY, layouts[index].width, layouts[index].height, layouts[index].stepCount);
            }
            else if (layouts[index].kind == 13)
            {
                drawCannon(graphics, baseX + layouts[index].startX, baseY2 + layouts[index].startY, layouts[index].width, layouts[index].height, layouts[index].index, layouts[index].stepCount);
            }
            else if (layouts[index].kind == 10)
            {
                drawHammer(graphics, baseX + layouts[index].startX, baseY2 + layouts[index].startY, baseY2 + layouts[index].kindValue);
            }
            else if (layouts[index].kind == 12)
            {
                drawLance(graphics, baseX + layouts[index].startX, baseY2 + layouts[index].startY, baseY2 + layouts[index].kindValue);
            }
        }
    }

    /**
     * Splits height into three rows, repeating the same cell in each. Frame 0 draws rockImage at
     * each row's corner. Other frames centre 50 by 52 column frame - 1. Example: width 60 and
     * height 90 give rowHeight 30, x offset 5 and y offset (30 - 52) >> 1 = -11.
     */
    void drawRockStack(Graphics graphics, int x, int y, int width, int height, int frame)
    {
        int frameWidth = 50;
        int frameHeight = 52;
        int rowHeight = height / 3;

        for (int row = 0; row < 3; ++row)
        {
            if (frame == 0)
            {
                game.drawImage(graphics, rockImage, x, y, 20);
            }
            else
            {
                game.drawRegion(graphics, rockDestroyImage, x + (width - frameWidth >> 1), y + (rowHeight - frameHeight >> 1), (frame - 1) * frameWidth, 0, frameWidth, frameHeight);
            }

            y += rowHeight;
        }
    }
    void drawHammer(Graphics graphics, int x, int y, int clipTop)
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
     * frame is step / 5 capped at 2; step 7 gives 1, which becomes column 3 when stageDirection is
     * 1.
     */
    void drawPike(Graphics graphics, int x, int y, int width, int height, int step)
    {
        int frame = step / 5;

        if (frame > 2)
        {
            frame = 2;
        }

        if (stageDirection == 1 && frame == 1)
        {
            frame = 3;
        }

        game.drawRegion(graphics, pikeImage, x, y, frame * width, 0, width, height);
    }
    void drawLance(Graphics graphics, int x, int y, int clipBottom)
    {
        // The fourth argument is a height, so the clip ends at game.clipY + clipBottom, which is
        // screen row clipBottom while game.clipY is 0.
        graphics.setClip(game.clipX, game.clipY, game.clipWidth, clipBottom);
        game.drawImage(graphics, lanceImage, x, y, 20);

        // Repeats a 10-pixel band from source row 31, starting 41 pixels below the top, until it
        // reaches clipBottom.
        for (int segmentY = y + 41; segmentY < clipBottom; segmentY += 10)
        {
            game.drawRegion(graphics, lanceImage, x, segmentY, 0, 31, 20, 10);
        }

        // Restores the clip from the game fields, which drawLance does not change.
        graphics.setClip(game.clipX, game.clipY, game.clipWidth, game.clipHeight);
    }
    void drawHandle(Graphics graphics, int x, int y, int frame)
    {
        int width = 34;
        int height = 33;
        // frame & 3 cycles four 34-pixel columns, centred on x and y.
        game.drawRegion(graphics, handle, x - (width >> 1), y - (height >> 1), (frame & 3) * width, 0, width, height);
    }

    /**
     * Draws a cell of cannon: column by orientation, row by stageDirection. Steps 0 to 11 add a
     * two-pixel line from a fixed root to a moving tip. Steps 12 to 19 send three icons outward.
     * Higher steps draw only the cell.
     */
    void drawCannon(Graphics graphics, int x, int y, int cellWidth, int cellHeight, int cell, int step)
    {
        int orientation = cellIconType(cellIcons[cell]);
        int srcX = orientation * cellWidth;
        int srcY = stageDirection == 0 ? 0 : cellHeight;
        game.drawRegion(graphics, cannon, x, y, srcX, srcY, cellWidth, cellHeight);

        if (step <= 11)
        {
            int tipDx;
            int rootDx;

            if (stageDirection == 0)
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

            int tipDy = endpointY[orientation][step];
            int rootDy = endpointY[orientation][12];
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
                drawSpark(graphics, tipX, tipY, step);
            }
        }
        else if (step <= 19)
        {
            // Rebases step to 0 to 7. The second and third icons use step - 2, so they trail the
            // first by two steps. Integer division truncates, so their frame is -1 at step 0 and 0
            // at step 1.
            step -= 12;

            if (stageDirection == 0)
            {
                if (orientation == 0)
                {
                    drawSmoke(graphics, x + 33 + step * 7, y + 8 - step * 7, step / 2);
                    drawSmoke(graphics, x + 28, y + 3 - (step - 2) * 10, (step - 2) / 2);
                    drawSmoke(graphics, x + 38 + (step - 2) * 10, y + 13, (step - 2) / 2);
                }
                else if (orientation == 1)
                {
                    drawSmoke(graphics, x + 38 + step * 10, y + 18, step / 2);
                    drawSmoke(graphics, x + 38 + (step - 2) * 7, y + 11 - (step - 2) * 7, (step - 2) / 2);
                    drawSmoke(graphics, x + 38 + (step - 2) * 7, y + 25 + (step - 2) * 7, (step - 2) / 2);
                }
                else
                {
                    drawSmoke(graphics, x + 24 + step * 5, y + 17 + step * 5, step / 2);
                    drawSmoke(graphics, x + 27 + (step - 2) * 7, y + 20, (step - 2) / 2);
                    drawSmoke(graphics, x + 20, y + 27 + (step - 2) * 7, (step - 2) / 2);
                }
            }
            else if (orientation == 0)
            {
                drawSmoke(graphics, x + 8 - step * 7, y + 34 + step * 7, step / 2);
                drawSmoke(graphics, x + 3 - (step - 2) * 10, y + 29, (step - 2) / 2);
                drawSmoke(graphics, x + 13, y + 39 + (step - 2) * 10, (step - 2) / 2);
            }
            else if (orientation == 1)
            {
                drawSmoke(graphics, x + 3 - step * 10, y + 18, step / 2);
                drawSmoke(graphics, x + 3 - (step - 2) * 7, y + 11 - (step - 2) * 7, (step - 2) / 2);
                drawSmoke(graphics, x + 3 - (step - 2) * 7, y + 25 + (step - 2) * 7, (step - 2) / 2);
            }
            else
            {
                drawSmoke(graphics, x + 8 - step * 7, y + 8 - step * 7, step / 2);
                drawSmoke(graphics, x + 3, y + 3 - (step - 2) * 10, (step - 2) / 2);
                drawSmoke(graphics, x + 13 - (step - 2) * 10, y + 13, (step - 2) / 2);
            }
        }
    }

    /**
     * Centres a 16 by 16 cell of sparkImage; frame & 1 alternates between two columns.
     */
    void drawSpark(Graphics graphics, int x, int y, int frame)
    {
        int width = 16;
        int height = 16;
        game.drawRegion(graphics, sparkImage, x - (width >> 1), y - (height >> 1), (frame & 1) * width, 0, width, height);
    }

    /**
     * Draws spotImage with its corner at the start point, then begins the beam 12 pixels right
     * and down from that corner. Mode 0 and mode -1 add a six-line beam; any other mode draws only
     * the image.
     */
    void drawBeam(Graphics graphics, int fromX, int fromY, int toX, int toY, int mode)
    {
        game.drawImage(graphics, spotImage, fromX, fromY, 20);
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
/*
 * Draws one level's play screen and its pause menus on a MIDP Graphics, using lazily loaded images
 * and the owning GameMain's drawing helpers. drawMonsters walks the obstacle range
 * obstacleCursorA..obstacleCursorB and draws each one as a body sprite, a burst with bubbles, and
 * any projectile; isInRange decides whether the guide hint appears for it. drawItems walks the item
 * range itemCursorA..itemCursorB in the same order. The HUD methods (progress bar, score rows,
 * health, timer, coins, bonus) read counters kept in this object's fields. drawMenu chooses its
 * page from pausePage and advances menuChickFrame once per call, so chick animations step one frame
 * per paint.
 */








    /**
     * Both branches use the same bounds and differ only in step, so isBefore must accept either
     * direction. At most one guide hint is drawn per call, for the first obstacle in iteration
     * order that passes isInRange.
     */
    void drawMonsters(Graphics g) {
        int start;
        int end;
        int step;
        if (this.stageDirection == 0) {
            start = this.obstacleCursorA;
            end = this.obstacleCursorB;
            step = 1;
        } else {
            start = this.obstacleCursorA;
            end = this.obstacleCursorB;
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

            // Phase 3 suppresses the body, but the projectile below is still drawn.
            if (this.obstacles[i].phase != 3) {
                // Stages 0..9 use the animated strip; stage 10 and above draw the burst image plus
                // bubbles at the subPhase/subTimer point.
                if (this.obstacles[i].frame < 10) {
                    drawMonsterSprite(g, monsterIndex, this.baseX + this.obstacles[i].x, this.baseY2 + this.obstacles[i].y, this.obstacles[i].frame, this.stageDirection);
                    if (this.hasGuide && !shownHint && isInRange(this.obstacles[i])) {
                        // Indexed by the raw action, so action 34 reads entry 14 even though its
                        // sprite uses index 4.
                        drawIndicator(g, monsterHintModes[this.obstacles[i].action - 20]);
                        shownHint = true;
                    }
                } else {
                    drawMonsterDamage(g, monsterIndex, this.baseX + this.obstacles[i].x, this.baseY2 + this.obstacles[i].y, this.obstacles[i].frame, this.stageDirection);
                    drawMonsterBump(g, this.baseX + this.obstacles[i].subPhase, this.baseY2 + this.obstacles[i].subTimer, this.obstacles[i].frameCount);
                }
            }

            // carryState 0 and 4 have no projectile in flight; itemX and itemY give its position.
            if (this.obstacles[i].carryState != 0 && this.obstacles[i].carryState != 4) {
                if (this.obstacles[i].action == 27) {
                    int imgIndex = 0;
                    // Four frames of 21 px, one per tick: tick 6 gives (6 & 3) * 21 = 42.
                    int srcX = (this.tick & 3) * shotWidths[imgIndex];
                    this.game.drawRegion(g, this.monsterAxImage, this.baseX + this.obstacles[i].itemX, this.baseY2 + this.obstacles[i].itemY, srcX, 0, shotWidths[imgIndex], shotHeights[imgIndex]);
                } else if (this.obstacles[i].action == 28 || this.obstacles[i].action == 36) {
                    int imgIndex = 1;
                    // Two frames of 16 px that alternate every tick.
                    int srcX = (this.tick & 1) * shotWidths[imgIndex];
                    this.game.drawRegion(g, this.monsterKnifeImage, this.baseX + this.obstacles[i].itemX, this.baseY2 + this.obstacles[i].itemY, srcX, 0, shotWidths[imgIndex], shotHeights[imgIndex]);
                } else if (this.obstacles[i].action == 29) {
                    this.game.drawImage(g, this.monShell, this.baseX + this.obstacles[i].itemX, this.baseY2 + this.obstacles[i].itemY, 20);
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
            // midway. From playerX 100 over cells that are not type 1, moving with stageDirection
            // 0, px ends at 120.
            int delta = (cellIconType(this.cellIcons[px / cellWidth]) == 1) ? 7 : 5;
            if (this.stageDirection == 0) {
                px += delta;
            } else {
                px -= delta;
            }
        }

        int cellIdx = px / cellWidth;
        int startX = cellOffsetX(cellIdx);
        // Surface value at the projected cell, compared below with the route's vertical
        // coordinate.
        int tileVal = groundY(cellIdx, px - startX, 1);
        int range;

        // The window is 42 or 60 px, swapped between jumping and non-jumping routes for the same
        // direction.
        if (route.isJump) {
            if (route.shape == 1) {
                range = 42;
            } else {
                range = 60;
            }
        } else {
            range = (route.shape == 1) ? 60 : 42;
        }

        // A vertical-only jump is judged on y (the vertical coordinate in drawMonsters) pushed
        // four velocity steps ahead. With tileVal 200, y 150 and vy 3, effPos is 162, 38
        // px short of the surface, so it is in range.
        if (route.isJump && route.vx == 0) {
            int effPos = route.y + route.vy * 4;
            if (route.vy > 0) {
                return (tileVal - effPos <= range && effPos < tileVal);
            } else {
                return (effPos - tileVal <= range && effPos > tileVal);
            }
        }

        if (this.stageDirection == 0) {
            // The route's near edge is pulled back five velocity steps. With px 120, x 170
            // and vx 2, the edge is 160, 40 px ahead, which passes a 42 px window.
            int leftEdge = route.x - route.vx * 5;
            return (leftEdge - px <= range && leftEdge > px);
        } else {
            int rightEdge = route.x + route.vx * 5;
            return (px - rightEdge <= range && rightEdge < px);
        }
    }

    /**
     * Chooses a strip column from stage, then draws one frame centred on x with its bottom on y.
     * Negative stages draw nothing.
     */
    void drawMonsterSprite(Graphics g, int monsterIndex, int x, int y, int stage, int direction) {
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

        int drawX = x - (monsterWidths[monsterIndex] >> 1);
        int drawY = y - hitboxHeights[monsterIndex];
        int srcX = column * monsterWidths[monsterIndex];
        
        this.game.drawRegion(g, this.monsterImages[monsterIndex], drawX, drawY, srcX, 0,
                monsterWidths[monsterIndex], hitboxHeights[monsterIndex]);
    }

    /**
     * Stage 12 draws a fixed 39x56 two-frame image that toggles every second tick. Other stages
     * draw monsterDamageImages centred on x with its bottom on y, using the second frame only for
     * stage 11.
     */
    void drawMonsterDamage(Graphics g, int monsterIndex, int x, int y, int stage, int direction) {
        int srcX;

        if (stage == 12) {
            srcX = ((this.tick >> 1) & 1) * 39;
            this.game.drawRegion(g, this.monsterBurnImage, x - 20, y - 56, srcX, 0, 39, 56);
            return;
        }

        int drawX = x - (bodyWidths[monsterIndex] >> 1);
        int drawY = y - bodyHeights[monsterIndex];
        srcX = 0;
        if (stage == 11) {
            srcX += bodyWidths[monsterIndex];
        }

        this.game.drawRegion(g, this.monsterDamageImages[monsterIndex], drawX, drawY, srcX, 0, bodyWidths[monsterIndex], bodyHeights[monsterIndex]);
    }

    /**
     * Stage 0 draws a single 30x29 piece near the centre. Later stages draw four 29x27 quadrants
     * pushed outward by 20 px per stage, with the source block alternating by parity.
     */
    void drawMonsterBump(Graphics g, int x, int y, int stage) {
        int cellHalfW = 29;
        int cellHalfH = 27;
        int srcX;
        int offset;

        if (stage == 0) {
            this.game.drawRegion(g, this.monsterBumpImage, x - 15, y - 15, 15, 12, cellHalfW + 1, cellHalfW);
            return;
        }

        // For stage 3: offset 40 and source x 58, so the top-left quadrant lands at (x - 69, y -
        // 67).
        offset = (stage - 1) * 20;
        srcX = (stage & 1) == 0 ? 116 : 58;

        this.game.drawRegion(g, this.monsterBumpImage, x - cellHalfW - offset, y - cellHalfH - offset, srcX, 0, cellHalfW, cellHalfH);    // top-left
        this.game.drawRegion(g, this.monsterBumpImage, x + offset, y - cellHalfH - offset, srcX + cellHalfW, 0, cellHalfW, cellHalfH);     // top-right
        this.game.drawRegion(g, this.monsterBumpImage, x - cellHalfW - offset, y + offset, srcX, cellHalfH, cellHalfW, cellHalfH);        // bottom-left
        this.game.drawRegion(g, this.monsterBumpImage, x + offset, y + offset, srcX + cellHalfW, cellHalfH, cellHalfW, cellHalfH);          // bottom-right
    }

    /**
     * Same range walk as drawMonsters. An active value of 1 draws the idle item; 2 draws its pickup
     * animation driven by the item's speed counter.
     */
    void drawItems(Graphics g) {
        int start;
        int end;
        int step;

        if (this.stageDirection == 0) {
            start = this.itemCursorA;
            end = this.itemCursorB;
            step = 1;
        } else {
            start = this.itemCursorA;
            end = this.itemCursorB;
            step = -1;
        }

        for (int i = start; isBefore(i, end); i += step) {
            int type = this.items[i].type;
            int drawX = this.baseX + this.items[i].x;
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
                    if (this.items[i].exitFrame < 5) {
                        frame = this.items[i].exitFrame & 3;
                        this.game.drawRegion(g, this.game.itemIcons[type], drawX, drawY, frame * 20, 0, 20, 20);
                    } else {
                        frame = this.items[i].exitFrame - 5;
                        this.game.drawRegion(g, this.getItem, drawX, drawY, frame * 20, 0, 20, 20);
                    }
                } else if (type <= 5) {
                    if (this.items[i].exitFrame < 4) {
                        frame = this.items[i].exitFrame;
                        this.game.drawRegion(g, this.getItem, drawX, drawY, frame * 20, 0, 20, 20);
                    }

                    // The value rises 5 px per speed step. With type 3 and goldRate 150 the
                    // figure is 50 * 150 / 100 = 75.
                    drawX += 15;
                    int numY = drawY - this.items[i].exitFrame * 5;
                    // The returned x is used to place the sign image 10 px before it.
                    drawX = this.game.drawNumberRight(g, this.game.numberImage,
                            itemPoints[type] * this.goldRate / 100, drawX, numY);
                    drawX -= 10;
                    this.game.drawRegion(g, this.game.signImage, drawX, numY, 0, 0, 9, 9);
                } else {
                    if (this.items[i].exitFrame < 4) {
                        frame = this.items[i].exitFrame;
                        this.game.drawRegion(g, this.getItem, drawX, drawY, frame * 20, 0, 20, 20);
                    }

                    int labelY = drawY - this.items[i].exitFrame * 5;
                    // Maps types to label frames in getItem2: 6 gives 0, 7 gives 3, 8 gives 1, 9
                    // and 10 give 2, and any other type keeps type minus 6.
                    int labelFrame = type - 6;
                    if (labelFrame == 1) {
                        labelFrame = 3;
                    } else if (labelFrame == 2) {
                        labelFrame = 1;
                    } else if (labelFrame == 3 || labelFrame == 4) {
                        labelFrame = 2;
                    }
                    this.game.drawRegion(g, this.getItem2, drawX, labelY, labelFrame * 57, 0, 57, 19);
                }
            }
        }
    }

    /**
     * Draws one 40x40 frame centred on (x, y); indexes outside 0..2 draw nothing.
     */
    void drawSmoke(Graphics g, int x, int y, int index) {
        if (index < 0 || index > 2) {
            return;
        }

        final int size = 40;
        this.game.drawRegion(g, this.smokeImage, x - (size >> 1), y - (size >> 1), index * size, 0, size, size);
    }
    void drawComboCounter(Graphics g) {
        if (this.comboTicks <= 0) {
            return;
        }

        final int startX = ((this.game.screenWidth - 60) >> 1) + 17;
        final int startY = ((this.game.screenHeight - 17) >> 1) + 50;

        // The badge jitters by a fresh random offset on every paint, while the number stays fixed
        // at startX.
        this.game.drawImage(g, this.fontComboImage, startX + GameMain.randomRange(-3, 3), startY + 1 + GameMain.randomRange(-5, 3), 20);
        this.game.drawNumberRight(g, this.numPointImage, this.currentCombo, startX, startY);
    }

    /**
     * Draws a 175 px track centred under a 220 px title bar, with a marker whose x shows progress
     * and is clamped to the track's right end.
     */
    void drawProgressBar(Graphics g) {
        int x = (this.game.screenWidth - 175) >> 1;
        int y = 7;
        int fillX;
        int markerX;

        if (this.state == 1002) {
            fillX = x + this.progressDone + this.progressWidth;
        } else {
            // Multiplies before dividing to keep integer precision, and goalDistance must be
            // non-zero here. With progressDone 0, playerX 300, progressWidth 175 and goalDistance
            // 1000, the marker sits 52 px in.
            fillX = x + this.progressDone + (this.stageDirection == 0 ? this.playerX : this.levelWidth - this.playerX) * this.progressWidth / this.goalDistance;
        }
        markerX = fillX > x + 175 ? x + 175 : fillX;

        this.game.drawTitleBar(g, (this.game.screenWidth - 220) >> 1, y - 2, 220);
        this.game.drawImage(g, this.positionBarImage, x, y, 20);
        this.game.drawImage(g, this.positionImage, markerX, y - 3, 17);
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
        this.game.drawNumberLeft(g, this.game.numberImage, this.game.scores[this.variant - 1],
                startX + 65, y1 + 2);

        int y2 = 4 + 20;
        this.game.drawTitleBar(g, (this.game.screenWidth - 220) >> 1, y2, 220);
        this.game.drawRegion(g, this.fontScore, startX, y2, 58, 0, 58, 15);
        this.game.drawNumberLeft(g, this.game.numberImage, this.baseScore,
                startX + 65, y2 + 2);
    }

    /**
     * health counts halves: health of 7 draws three full icons and one half-width icon.
     */
    void drawHealthBar(Graphics g) {
        if (this.health <= 0) {
            return;
        }

        final int startX = 5;
        final int y = this.game.screenHeight - startX - 19;
        int count = this.health >> 1;
        int hasHalf = this.health & 1;
        final int spacing = 10;
        final int availWidth = (this.game.screenWidth >> 1) - spacing - 20;
        // Icons are spaced a fifth of the available half-screen width apart.
        final int step = availWidth / 5;

        // Up to 12 halves draws at most six icons; beyond that one icon is followed by the whole
        // count.
        if (this.health <= 12) {
            int x = startX;

            for (int i = 0; i < count; i++) {
                this.game.drawRegion(g, this.lifeImage, x, y, 0, 0, 20, 19);
                x += step;
            }

            if (hasHalf == 1) {
                this.game.drawRegion(g, this.lifeImage, x, y, 0, 0, 10, 19);
            }
        } else {
            this.game.drawImage(g, this.lifeImage, startX, y, 20);

            int textX = startX + 20 + 19;
            textX = this.game.drawNumberLeft(g, this.numPointImage, count, textX, y + 1);

            // An odd count adds a small boxed dot and the digit 5, so 15 halves read as 7 followed
            // by .5.
            if (hasHalf == 1) {
                g.setColor(16777215);
                g.drawRect(textX, y + 14, 3, 3);

                g.setColor(0);
                g.fillRect(textX + 1, y + 15, 2, 2);

                this.game.drawNumberLeft(g, this.game.numberImage, 5, textX + 5, y + 7);
            }
        }
    }
    void drawPointCount(Graphics g) {
        int rightX = this.game.screenWidth - 6;
        int bottomY = this.game.screenHeight - 23;

        // The score is shown divided by 10 and right-aligned; the icon is placed 37 px left of
        // where the number ends.
        int leftX = this.game.drawNumberRight(g, this.numPointImage, this.goldTenths / 10,
                rightX, bottomY);
        this.game.drawImage(g, this.pointIcon, leftX - 37, bottomY - 1, 20);
    }
    void drawBestCombo(Graphics g) {
        int rightX = this.game.screenWidth - 6;
        int bottomY = this.game.screenHeight - 23;

        int leftX = this.game.drawNumberRight(g, this.numPointImage, this.bestCombo, rightX, bottomY);
        // The badge sits 44 px left of the number's left edge.
        leftX -= 48 - 4;
        this.game.drawImage(g, this.fontComboImage, leftX, bottomY + 1, 20);
    }
    void drawPausedMessage(Graphics g) {
        this.game.drawPlate(g, 112, 42);
        g.setColor(0xFF0000);
        String msg = "Tam dung game vh by user01";
        // Centres the text horizontally by subtracting half of its MatrixFont width.
        MatrixFont.getInstance().drawString(g, msg, this.game.screenWidth / 2 - MatrixFont.getInstance().stringWidth(msg) / 2, 134, 0);
    }

    /**
     * Loads the shared menu images on first use, then draws the page chosen by pausePage. Pages 1
     * and 2 also load their own extra images.
     */
    void drawMenu(Graphics g) {
        int panelY;
        int panelX;
        int panelW = 102;
        int panelH = 151;
        int srcY = 0;

        if (this.game.smallPlateImage == null) {
            this.game.smallPlateImage = this.game.loadImage("/menu_plate_s.png");
        }

        // Shift binds looser than minus, so this centres the panel: (screenWidth - panelW) / 2.
        panelX = this.game.screenWidth - panelW >> 1;
        panelY = this.game.screenHeight - panelH >> 1;

        if (this.game.plateImage == null) {
            this.game.plateImage = this.game.loadImage("/menu_plate.png");
        }

        if (this.game.keyIcon == null) {
            this.game.keyIcon = this.game.loadImage("/key_icon.png");
        }

        if (this.game.cursorImage == null) {
            this.game.cursorImage = this.game.loadImage("/cursor.png");
        }

        if (this.menuPauseImage == null) {
            this.menuPauseImage = this.game.loadImage("/menu_pause.png");
        }

        if (this.game.okCancelImage == null) {
            this.game.okCancelImage = this.game.loadImage("/okcancle.png");
        }

        switch (this.pausePage) {
            case 0:
                this.game.drawSmallPlate(g, panelY, panelH);
                panelY += 12;
                this.game.drawImage(g, this.game.cursorImage, panelX + 26, panelY + this.menuIndex * 22, 20);
                panelY += 12;
                // Rows are 22 px apart, so the cursor and chick follow menuIndex.
                drawChickFrame(g, panelX + 8, panelY + this.menuIndex * 22 + 18, this.menuChickFrame, 0);

                // Four 83x19 labels taken one below another from the pause strip.
                for (int row = 0; row < 4; row++) {
                    this.game.drawRegion(g, this.menuPauseImage, panelX + 20, panelY, 0, srcY, 83, 19);
                    panelY += 22;
                    srcY += 19;
                }
                break;
            case 1:
                if (this.game.fruitImage == null) {
                    this.game.fruitImage = this.game.loadImage("/menu_fruit.png");
                }

                if (this.game.menuExplainImage == null) {
                    this.game.menuExplainImage = this.game.loadImage("/menu_explain.png");
                }

                if (this.game.backWordImage == null) {
                    this.game.backWordImage = this.game.loadImage("/back_word.png");
                }

                this.game.paintScoreList(g, true);
                break;
            case 2:
                if (this.game.fruitImage == null) {
                    this.game.fruitImage = this.game.loadImage("/menu_fruit.png");
                }

                if (this.menuOptionImage == null) {
                    this.menuOptionImage = this.game.loadImage("/menu_option.png");
                }

                if (this.game.backWordImage == null) {
                    this.game.backWordImage = this.game.loadImage("/back_word.png");
                }

                // Sound is stopped every time this page is painted.
                this.game.sound.stop(false);
                this.game.paintMenuFrame(g);
                this.game.drawImage(g, this.game.backWordImage, this.game.originX + 43, this.game.originY + 14, 20);
                this.game.drawRegion(g, this.menuPauseImage, this.game.originX + 53, this.game.originY + 18, 14, 38, 69, 18);

                int x = this.game.originX + 24;
                int y = this.game.originY + 47;

                // Cursor rows are 30 px apart, selected by optionRow.
                this.game.drawImage(g, this.game.cursorImage, x, y + 30 * this.optionRow - 2 + 20, 20);
                this.game.drawRegion(g, this.menuOptionImage, x - 10, y + 8 + 20, 0, 0, 62, 19);
                this.game.drawRegion(g, this.menuOptionImage, x - 3, y + 38 + 20, 0, 19, 44, 17);

                x += 65;
                // The on/off indicator is chosen by volume: 0 or less shows the block at x 83,
                // otherwise the block at x 57.
                if (this.game.volume <= 0) {
                    this.game.drawRegion(g, this.menuOptionImage, x + 5, y + 9 + 20, 83, 0, 26, 16);
                } else {
                    this.game.drawRegion(g, this.menuOptionImage, x + 5, y + 9 + 20, 57, 0, 26, 16);
                }

                // Draws 5 - optionLevel chicks: optionLevel 4 gives one and optionLevel 0 gives five.
                for (int i = 0; i <= 4 - this.game.optionLevel; i++) {
                    drawChickFrame(g, x + 8 + 14 * i, y + 38 + 18 + 20, this.menuChickFrame, 0);
                }

                this.game.drawRegion(g, this.game.arrowImage, this.game.originX + 44, this.game.originY + 200, 18, 2, 18, 13);
                this.game.drawRegion(g, this.game.arrowImage, this.game.originX + 114, this.game.originY + 200, 0, 2, 18, 13);
                this.game.drawButtons(g, 0, 1, 1);
                break;
            case 3:
                this.game.drawPlate(g, 177, 42);
                drawMenuButtons(g, 200, this.buttonIndex);
                break;
            // Same drawing as drawPausedMessage.
            case 4:
                this.game.drawPlate(g, 112, 42);
                g.setColor(0xFF0000);
                String msg = "Tam dung game vh by user01";
                MatrixFont.getInstance().drawString(g, msg,
                        this.game.screenWidth / 2 - MatrixFont.getInstance().stringWidth(msg) / 2, 134, 0);
                break;
            default:
                break;
        }

        // Cycles 0..3 once per paint, and is passed to drawChickFrame on pages 0 and 2.
        this.menuChickFrame++;
        if (this.menuChickFrame > 3) {
            this.menuChickFrame = 0;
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

        if (this.spaceshipFlameImage == null) {
            this.spaceshipFlameImage = this.game.loadImage("/spaceship_flame.png");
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

            this.game.drawImage(g, this.spaceshipFlameImage, x, flameY, 17);
        }

        this.game.drawImage(g, this.spaceshipImage, x, baseY, 33);
    }
/*
 * Holds the state of one stage in play and turns it into screens and key handling.
 * drawClearScreen, drawResult and drawRetryMenu paint the stage-clear, result and retry screens
 * from the score, time and rank fields. keyPressed sends each key first to whichever pause overlay
 * pausePage selects, and otherwise routes it by state to play, the clear results, the result and
 * retry screen, or a dialog. Images load lazily on first draw and are set back to null when a
 * screen is left, so each draw method works whether or not its images already exist. Key handlers
 * never draw; they change pausePage, state, nextState, choice or game.nextScene, and the drawing
 * and the game loop act on those values.
 */
/**
 * Every draw and key method reads the game field, so game must be set before any of them runs.
 */






    /**
     * Page 0 shows this clear's time and count next to the best ones, plus stock; any other page
     * shows the score breakdown. The frame argument drives the intro: smog puffs at frames 1 to 3,
     * the stamp at frames 0 to 4, the rank from frame 2 on, and after frame 4 a blinking upgrade
     * image when newRecord is set.
     */
    void drawClearScreen(Graphics graphics, int page, int frame) {
        // These images are owned by game and shared with other screens, so they are only loaded
        // when another screen has not already left them in place.
        if (game.fruitImage == null) {
            game.fruitImage = game.loadImage("/menu_fruit.png");
        }
        if (game.plateImage == null) {
            game.plateImage = game.loadImage("/menu_plate.png");
        }
        if (game.keyIcon == null) {
            game.keyIcon = game.loadImage("/key_icon.png");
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
        if (fontUpgradeImage == null) {
            fontUpgradeImage = game.loadImage("/font_upgrade.png");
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
                    game.drawRegion(graphics, smogImage, game.originX + smogOffsetsX[2][i], game.originY + smogOffsetsY[2][i], 12, 0, 8, 8);
                }
            }
        } else {
            for (int i = 0; i < 4; i++) {
                game.drawRegion(graphics, smogImage, game.originX + smogOffsetsX[frame - 1][i], game.originY + smogOffsetsY[frame - 1][i], 0, 0, 12, 12);
            }
        }
        // Anchor 20 is Graphics.TOP | LEFT. Past frame 4 the upgrade image shows only while frame
        // & 7 is 4 to 7, so it blinks four frames on and four frames off.
        if (frame >= 0 && frame < 5) {
            game.drawImage(graphics, stampImage, game.originX + stampOffsetsX[frame], game.originY + stampOffsetsY[frame], 20);
        } else if (newRecord && (frame & 7) >= 4) {
            game.drawImage(graphics, fontUpgradeImage, game.originX + 59, game.originY + 19, 20);
        }
        if (page == 0) {
            int y = game.originY + 72;
            game.drawRegion(graphics, clearImage, game.originX + 20, y, 0, 0, 45, 16);
            // Minutes are right-aligned to end at x 106 and seconds start at x 118, with the glyph
            // at symbol source x 18 drawn between them.
            game.drawRegion(graphics, game.signImage, game.originX + 108, y + 3, 18, 0, 8, 11);
            game.drawNumberRight(graphics, game.numberImage, successCount, game.originX + 106, y + 3);
            game.drawNumberLeft(graphics, game.numberImage, this.challengeCount, game.originX + 118, y + 3);
            y += 16;
            // This stage's count is right-aligned at x 118, followed by the unit glyph from symbol
            // source x 64.
            game.drawNumberRight(graphics, game.numberImage, successPercent, game.originX + 118, y);
            game.drawRegion(graphics, game.signImage, game.originX + 120, y, 64, 0, 12, 10);
            y += 24;
            // The same layout is repeated 40 pixels lower for the best minutes, seconds and count,
            // using the second label cell.
            game.drawRegion(graphics, clearImage, game.originX + 20, y, 45, 0, 45, 16);
            game.drawRegion(graphics, game.signImage, game.originX + 108, y + 3, 18, 0, 8, 11);
            game.drawNumberRight(graphics, game.numberImage, itemsCollected, game.originX + 106, y + 3);
            game.drawNumberLeft(graphics, game.numberImage, itemTotal, game.originX + 118, y + 3);
            y += 16;
            game.drawNumberRight(graphics, game.numberImage, itemPercent, game.originX + 118, y);
            game.drawRegion(graphics, game.signImage, game.originX + 120, y, 64, 0, 12, 10);
            y += 24;
            game.drawImage(graphics, fontComboImage, game.originX + 20, y, 20);
            game.drawNumberRight(graphics, game.numberImage, bestCombo, game.originX + 118, y + 2);
        } else {
            // Score page: each row is right-aligned at x 156, and the gap after each row matches
            // the height of its label.
            int y = game.originY + 68;
            game.drawRegion(graphics, clearImage, game.originX + 20, y, 204, 0, 28, 16);
            game.drawNumberRight(graphics, game.numberImage, baseScore, game.originX + 156, y);
            y += 18;
            game.drawImage(graphics, lifeImage, game.originX + 20, y, 20);
            // The icons show health >> 1 while the column shows health * 50; for example,
            // 6 bonuses give 3 icons and 300 points.
            game.drawNumberLeft(graphics, numPointImage, health >> 1, game.originX + 59, y + 1);
            // The returned x is used as the left edge of the drawn number, and the sign glyph is
            // placed 10 pixels to its left.
            int bonusLeft = game.drawNumberRight(graphics, game.numberImage, health * 50, game.originX + 156, y + 4);
            game.drawRegion(graphics, game.signImage, bonusLeft - 10, y + 5, 0, 0, 9, 9);
            y += 22;
            game.drawRegion(graphics, clearImage, game.originX + 20, y, 90, 0, 71, 16);
            // For example, a base of 1234 at rank 5 gives 30850, shown as +309; at rank 1 it gives
            // -24680, shown as -247. Rank 3 shows +0.
            int rankScore = baseScore * scoreOffsets[5 - rank];
            // rounded to whole points; the sign picks the plus or minus symbol
            if (rankScore >= 0) {
                int rankLeft = game.drawNumberRight(graphics, game.numberImage, (rankScore + 50) / 100, game.originX + 156, y + 3);
                game.drawRegion(graphics, game.signImage, rankLeft - 10, y + 4, 0, 0, 9, 9);
            } else {
                int rankLeft = game.drawNumberRight(graphics, game.numberImage, (-rankScore + 50) / 100, game.originX + 156, y + 3);
                game.drawRegion(graphics, game.signImage, rankLeft - 10, y + 4, 9, 0, 9, 9);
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
            // Bottom row shows scores[0], the running total to which each finished stage adds
            // its points.
            game.drawNumberRight(graphics, game.numberImage, game.scores[0], game.originX + 156, y + 3);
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
        game.drawSmallPlate(graphics, y, height);
        y += 12;
        game.drawImage(graphics, game.cursorImage, x + 26, y + choice * 22, 20);
        y += 12;
        // The sprite frame cycles through 0 to 3 with tick.
        drawChickFrame(graphics, x + 8, y + choice * 22 + 18, this.tick & 3, 0);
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
        if (game.keyIcon == null) {
            game.keyIcon = game.loadImage("/key_icon.png");
        }
        if (fontResultImage == null) {
            fontResultImage = game.loadImage("/font_result.png");
        }
        game.clearScreen(graphics);
        game.drawMenuBackground(graphics, 0, 1, 0);
        game.drawImage(graphics, fontResultImage, game.originX + 43, game.originY + 15, 20);
        game.drawRegion(graphics, fontScore, game.originX + 15, game.originY + 55, 58, 0, 58, 15);
        game.drawRegion(graphics, fontScore, game.originX + 147, game.originY + 55, 29, 0, 14, 15);
        game.drawNumberRight(graphics, game.numberImage, baseScore, game.originX + 149, game.originY + 57);
        if (newRecord) {
            if (scoreTitle == null) {
                scoreTitle = game.loadImage("/font_score2.png");
            }
            if (chatMarkImage == null) {
                chatMarkImage = game.loadImage("/chat_mark.png");
            }
            game.drawImage(graphics, scoreTitle, game.originX + 62, game.originY + 100, 20);
            // The mark sits 2 pixels higher while tick & 7 is 0 to 3, so it bobs every four ticks.
            game.drawImage(graphics, chatMarkImage, game.originX + 62, game.originY + 80 - ((tick & 7) > 3 ? 0 : 2), 20);
        } else {
            game.drawRegion(graphics, fontScore, game.originX + 15, game.originY + 85, 0, 0, 58, 15);
            game.drawRegion(graphics, fontScore, game.originX + 147, game.originY + 85, 29, 0, 14, 15);
            // Indexed by variant - 1, so variant must be at least 1 here.
            game.drawNumberRight(graphics, game.numberImage, game.scores[variant - 1], game.originX + 149, game.originY + 87);
        }
        game.drawImage(graphics, fontComboImage, game.originX + 20, game.originY + 140, 20);
        game.drawNumberLeft(graphics, numPointImage, bestCombo, game.originX + 70, game.originY + 139);
    }

    /**
     * Handles one key code. An open pause overlay takes it first; otherwise state picks the
     * handler. Codes 48 to 57, 42 and 35 are the MIDP Canvas values for 0 to 9, * and #; negative
     * codes are soft and direction keys.
     */
    void keyPressed(int key) {
        // Every known pause mode returns from its own case, so a pause overlay never lets a key
        // reach the state handling.
        if (pausePage >= 0) {
            switch (pausePage) {
                case 0:
                    switch (key) {
                        // -7 moves the selection to row 0 and falls through to the action switch,
                        // so it resumes play at once; -6, -5 and 5 act on the current row.
                        case -7:
                            menuIndex = 0;
                            break;
                        case -6:
                        case -5:
                        case KEY_CODE_5:
                            break;
                        case -2:
                        case KEY_CODE_8:
                            // Down and up move through the four rows 0 to 3, wrapping at both
                            // ends.
                            if (++menuIndex > 3) {
                                menuIndex = 0;
                            }
                            this.game.sound.play(CURSOR_SOUND_PATH, 1);
                            return;
                        case -1:
                        case KEY_CODE_2:
                            if (--menuIndex < 0) {
                                menuIndex = 3;
                            }
                            this.game.sound.play(CURSOR_SOUND_PATH, 1);
                            return;
                        default:
                            return;
                    }
                    switch (menuIndex) {
                        case 0:
                            // Resuming drops the menu images so they can be freed; the next screen
                            // that needs them loads them again.
                            pausePage = NO_VALUE;
                            this.game.smallPlateImage = null;
                            this.game.plateImage = null;
                            this.game.keyIcon = null;
                            this.game.cursorImage = null;
                            menuPauseImage = null;
                            return;
                        case 1:
                            pausePage = 1;
                            // The list cursor and scroll are reset before the record view opens,
                            // so it always starts at the top.
                            this.game.listCursor = 0;
                            this.game.listScroll = 0;
                            HangulFont.load(this.game);
                            this.game.sound.play(SELECT_SOUND_PATH, 1);
                            return;
                        case 2:
                            pausePage = 2;
                            optionRow = 0;
                            this.game.sound.play(SELECT_SOUND_PATH, 1);
                            // Music stops while options are open and is restarted on exit when the
                            // volume is not 0.
                            this.game.sound.stop(false);
                            return;
                        case 3:
                            pausePage = 3;
                            this.game.sound.play(SELECT_SOUND_PATH, 1);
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
                                pausePage = 0;
                                this.game.fruitImage = null;
                                this.game.menuExplainImage = null;
                                this.game.backWordImage = null;
                                HangulFont.release();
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
                                this.game.sound.playInternal(TITLE_MUSIC_PATH, 100, true, 5);
                            }
                            // Settings are saved on every exit from options, even when nothing
                            // changed.
                            this.game.saveSettings();
                            pausePage = 0;
                            this.game.fruitImage = null;
                            menuOptionImage = null;
                            this.game.backWordImage = null;
                            return;
                        case -6:
                        case -5:
                        case -4:
                        case KEY_CODE_5:
                        case KEY_CODE_6:
                            // Volume only toggles between 0 and 4, so this group and the one below
                            // both flip it. This group steps optionLevel down and the next steps
                            // it up, both wrapping within 0 to 4, and both flip vibration between
                            // 0 and 1.
                            if (optionRow == 0) {
                                if (this.game.volume >= 4) {
                                    this.game.volume = 0;
                                } else {
                                    this.game.volume = 4;
                                }
                                this.game.sound.setVolume(this.game.volume);
                                this.game.sound.play(CURSOR_SOUND_PATH, 1);
                            } else if (optionRow == 1) {
                                if (--this.game.optionLevel < 0) {
                                    this.game.optionLevel = 4;
                                }
                            } else if (optionRow == 2) {
                                this.game.vibration = (byte) (1 - this.game.vibration);
                            }
                            return;
                        case -3:
                        case KEY_CODE_4:
                            if (optionRow == 0) {
                                if (this.game.volume <= 0) {
                                    this.game.volume = 4;
                                } else {
                                    this.game.volume = 0;
                                }
                                this.game.sound.setVolume(this.game.volume);
                                this.game.sound.play(CURSOR_SOUND_PATH, 1);
                            } else if (optionRow == 1) {
                                if (++this.game.optionLevel > 4) {
                                    this.game.optionLevel = 0;
                                }
                            } else if (optionRow == 2) {
                                this.game.vibration = (byte) (1 - this.game.vibration);
                            }
                            return;
                        case -2:
                        case KEY_CODE_8:
                            if (++optionRow > 1) {
                                optionRow = 0;
                            }
                            this.game.sound.play(CURSOR_SOUND_PATH, 1);
                            return;
                        case -1:
                        case KEY_CODE_2:
                            if (--optionRow < 0) {
                                optionRow = 1;
                            }
                            this.game.sound.play(CURSOR_SOUND_PATH, 1);
                            return;
                        default:
                            return;
                    }
                case 3:
                    switch (key) {
                        case -5:
                        case KEY_CODE_5:
                            // Index 0 quits to scene 5 and 1 goes back to the pause menu; the
                            // index is reset to 0 either way, so the next confirmation opens on
                            // quit.
                            if (buttonIndex == 0) {
                                this.game.nextScene = 5;
                            } else {
                                pausePage = 0;
                            }
                            buttonIndex = 0;
                            break;
                        case -4:
                        case KEY_CODE_6:
                            buttonIndex++;
                            if (buttonIndex > 1) {
                                buttonIndex = 0;
                            }
                            break;
                        case -3:
                        case KEY_CODE_4:
                            buttonIndex--;
                            if (buttonIndex < 0) {
                                buttonIndex = 1;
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
                            pausePage = NO_VALUE;
                            if (this.game.volume != 0) {
                                this.game.sound.setVolume(this.game.volume);
                                this.game.sound.playInternal(TITLE_MUSIC_PATH, 100, true, 5);
                            }
                            return;
                        default:
                            return;
                    }
                default:
                    // Any other pausePage value falls through to the state handling below.
                    break;
            }
        }
        switch (state) {
            case 1001:
                // Each sequence keeps its own position: a matching key advances it and any other
                // key sets it back to 0. Completing one applies its effect and then restarts every
                // sequence.
                if (this.game.cheatsEnabled) {
                    for (int sequenceIndex = 0; sequenceIndex < keyProgress.length; sequenceIndex++) {
                        // Completing a sequence always replaces keyProgress with zeros, so the
                        // index stays within its sequence.
                        if (key == keySequences[sequenceIndex][keyProgress[sequenceIndex]]) {
                            keyProgress[sequenceIndex]++;
                            if (keyProgress[sequenceIndex] >= keySequences[sequenceIndex].length) {
                                switch (sequenceIndex) {
                                    case 0:
                                        // Ten more bonuses add 500 points at the result.
                                        health += 10;
                                        break;
                                    case 1:
                                        actionState = 90;
                                        phase = 11;
                                        break;
                                    case 2:
                                        // finish the stage at once and record its result
                                        rank = calcRank();
                                        // For example, base 1000 at rank 5 gives (1000 * 125 + 50)
                                        // / 100 = 1250; with 4 bonuses that becomes 1450.
                                        points = (baseScore * (100 + scoreOffsets[5 - rank]) + 50) / 100 + health * 50;
                                        // The next world unlocks only when the current world is
                                        // the furthest one unlocked, and its progress starts again
                                        // at 0.
                                        if (this.game.unlockedLevels == this.game.selectedLevel) {
                                            this.game.unlockedLevels++;
                                            this.game.unlockedNodes = 0;
                                        }
                                        // levelStars holds 12 entries per world, and 0 means never
                                        // cleared. A first clear stores the rank and moves to
                                        // stage 0 of the next world, wrapping to world 4 and
                                        // raising endingPending past world 8. A repeat clear only
                                        // stores a higher rank and sets newRecord.
                                        if (this.game.levelStars[this.game.selectedLevel * 12 + this.game.selectedNode] == 0) {
                                            this.game.levelStars[this.game.selectedLevel * 12 + this.game.selectedNode] = (byte) rank;
                                            if (this.game.selectedLevel < 8) {
                                                this.game.selectedLevel++;
                                            } else {
                                                this.game.selectedLevel = 4;
                                                endingPending = true;
                                            }
                                            this.game.selectedNode = 0;
                                            this.game.savedLevel = (byte) this.game.selectedLevel;
                                            this.game.savedNode = (byte) this.game.selectedNode;
                                        } else if (this.game.levelStars[this.game.selectedLevel * 12 + this.game.selectedNode] < rank) {
                                            this.game.levelStars[this.game.selectedLevel * 12 + this.game.selectedNode] = (byte) rank;
                                            newRecord = true;
                                        }
                                        this.game.scores[0] += points;
                                        // The remainder is dropped; for example, 37 collected
                                        // gives 3 coins.
                                        this.game.gold += goldTenths / 10;
                                        this.game.saveGame();
                                        nextState = 1003;
                                        // With resultFrame at -1 and the time page selected,
                                        // result keys stay ignored until the phase reaches 2.
                                        resultFrame = -1;
                                        resultPage = 0;
                                        break;
                                    case 3:
                                        fireTimer = 1;
                                        break;
                                    case 4:
                                        dirty = !dirty;
                                        break;
                                    default:
                                        break;
                                }
                                keyProgress = new int[keySequences.length];
                            }
                        } else {
                            keyProgress[sequenceIndex] = 0;
                        }
                    }
                }
                // map the direction and fire keys onto the number keys
                switch (key) {
                    case -5:
                        key = KEY_CODE_5;
                        break;
                    case -2:
                        key = KEY_CODE_8;
                        break;
                    case -1:
                        key = KEY_CODE_2;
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
                        pausePage = 4;
                        this.game.sound.stop(false);
                        break;
                    case -6:
                        // The pause menu cannot open during the first 20 ticks of the state;
                        // opening it stops the sound and starts on row 0.
                        if (startTimer <= 20) {
                            return;
                        }
                        pausePage = 0;
                        menuIndex = 0;
                        this.game.sound.stop(true);
                        return;
                    case KEY_CODE_2:
                    case KEY_CODE_5:
                    case KEY_CODE_8:
                        if (!isReady()) {
                            return;
                        }
                        // The three number keys map to lanes: 2 gives 0, 5 gives 1 and 8 gives 2.
                        // Nothing happens unless isReady allows a move.
                        selectedLane = (key - KEY_CODE_2) / 3;
                        actionState = pickAction();
                        phase = 0;
                        throwResult = 2;
                        setFollowModes(actionState);
                        return;
                    default:
                        break;
                }
                return;
            case 1003:
                // Only fire or 5 works on the results, and only once resultFrame has reached 2.
                if (key != -5 && key != KEY_CODE_5) {
                    return;
                }
                if (resultFrame < 2) {
                    return;
                }
                // The first accepted key turns from the time page to the score page; the next one
                // leaves.
                if (resultPage == 0) {
                    resultPage = 1;
                    return;
                }
                // After a clear, a pending endingPending with flag 9 unset starts dialog 1050,
                // stage 0 goes to scene 4 and any other stage goes to scene 1. A non-clear always
                // goes to scene 1.
                if (hiddenTimer > 0) {
                    if (endingPending && this.game.chapterSeen[9] == 0) {
                        nextState = 1050;
                        endingPending = false;
                    } else if (this.game.selectedNode == 0) {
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
                        if (key != -5 && key != KEY_CODE_5) {
                            return;
                        }
                        // Fire closes the result screen: its images are dropped and choice 0 hands
                        // later keys to the retry menu.
                        this.game.fruitImage = null;
                        this.game.plateImage = null;
                        this.game.keyIcon = null;
                        fontResultImage = null;
                        scoreTitle = null;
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
                // Keys are taken only while chatStep is odd; fire advances one line and
                // restarts tick for that line.
                if ((chatStep & 1) == 0) {
                    return;
                }
                switch (key) {
                    case -6:
                    case -5:
                    case KEY_CODE_5:
                        chatIndex++;
                        this.tick = 0;
                        return;
                    case 35:
                        if (state == 1050) {
                            return;
                        }
                        if (state == 1020 && chatStep == 3) {
                            chatIndex = 19;
                            return;
                        }
                        chatIndex = chatSteps.length;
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
                    case KEY_CODE_5:
                        chatIndex++;
                        this.tick = 0;
                        return;
                    case 35:
                        chatIndex = chatSteps.length;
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
     * Handles keys for the retry menu when menuChoice is 0 and its quit confirmation when menuChoice
     * is 1.
     */
    void retryKeyPressed(int key) {
        switch (menuChoice) {
            case 0:
                switch (key) {
                    case -6:
                    case -5:
                    case KEY_CODE_5:
                        // Row 0 retries the stage, row 1 opens the quit confirmation with the
                        // sound stopped, and row 2 sets playedMode to variant - 1 and goes to
                        // scene 3.
                        switch (choice) {
                            case 0:
                                game.smallPlateImage = null;
                                game.plateImage = null;
                                fontOverImage = null;
                                retryImage = null;
                                game.cursorImage = null;
                                game.okCancelImage = null;
                                game.plateImage = null;
                                reset(true);
                                // Variant 1 rebuilds the stage: stagePart is set to 0, the actors
                                // are reset, both layer arrays are emptied, then loadLevel runs
                                // and layers 1, 6, 9 and 10 are loaded. Other variants only
                                // restore layer 6. Both then load layer 11 and resume play in
                                // state 1001.
                                if (variant == 1) {
                                    game.stagePart = 0;
                                    releaseArrays();
                                    for (int i = 0; i < 19; i++) {
                                        monsterImages[i] = null;
                                    }
                                    for (int i = 0; i < 19; i++) {
                                        monsterDamageImages[i] = null;
                                    }
                                    loadLevel();
                                    loadStep(1);
                                    loadStep(6);
                                    loadStep(9);
                                    loadStep(10);
                                } else {
                                    startPhase(6);
                                }
                                loadStep(11);
                                state = 1001;
                                return;
                            case 1:
                                menuChoice = 1;
                                game.sound.stop(true);
                                return;
                            case 2:
                                game.playedMode = variant - 1;
                                game.nextScene = 3;
                                return;
                            default:
                                return;
                        }
                    case -2:
                    case KEY_CODE_8:
                        if (++choice > 1) {
                            choice = 0;
                        }
                        return;
                    case -1:
                    case KEY_CODE_2:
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
                    case KEY_CODE_5:
                        // Index 0 leaves to scene 5 after dropping the dialog and plate images,
                        // and 1 returns to the retry menu. Both reset the index, so the
                        // confirmation reopens on 0.
                        switch (pendingValue) {
                            case 0:
                                pendingValue = 0;
                                menuChoice = 0;
                                game.nextScene = 5;
                                game.okCancelImage = null;
                                game.plateImage = null;
                                break;
                            case 1:
                                pendingValue = 0;
                                menuChoice = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case -4:
                    case KEY_CODE_6:
                        // Both directions cycle between the two answers, wrapping at either end.
                        pendingValue++;
                        if (pendingValue > 1) {
                            pendingValue = 0;
                        }
                        break;
                    case -3:
                    case KEY_CODE_4:
                        pendingValue--;
                        if (pendingValue < 0) {
                            pendingValue = 1;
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
    void reverseActors() {
        // This reverses the order of the first four actors; actors must hold at least four entries
        // or it throws.
        CursorTracker first = actors[0];
        actors[0] = actors[3];
        actors[3] = first;
        CursorTracker second = actors[1];
        actors[1] = actors[2];
        actors[2] = second;
    }
/*
 * Holds the state of one level laid out as a strip of 20-pixel cells, described by the parallel
 * arrays cellKinds, cellIcons and cellHeights, along with the actors, layouts, obstacles, items and
 * images drawn for it. scroll shifts every stored pixel and cell position when the view moves by
 * whole cells, so all coordinates stay relative to the scrolled origin. findNextFeature finds the
 * next significant cell ahead, records currentZone and exitCell, and calls placeEffect, which uses
 * groundY to place the guide effect; pickAction then reads zoneKind and currentZone to choose the
 * next action. The release methods drop the level's arrays and images, and releaseAll also clears
 * the actors.
 */


	/**
	 * Moves the origin by whole cells: pixel fields drop by tileDelta * 20 and cell fields by
	 * tileDelta, while baseX rises by the same amount. With tileDelta 2, playerX 300 becomes 260
	 * and cellIndex 13. The saved turn and land cells are shifted too, so a later restore still
	 * points at the same cells.
	 */
	void scroll(int tileDelta) {
		int d = tileDelta * cellWidth;
		baseX += d;
		playerX -= d;
		cellIndex = playerX / cellWidth;
		anchorX -= d;
		circlePivotX -= d;
		effectX -= d;
		targetX -= d;
		currentZone -= tileDelta;
		exitCell -= tileDelta;
		focusIndex -= tileDelta;
		focusEnd -= tileDelta;
		effectStartX -= d;
		effectEndX -= d;
		for(int k = 0; k < 4; k++) {
			actors[k].pos -= d;
			// tileIndex is recomputed through tileAt so it stays a valid cell index after the
			// shift.
			actors[k].tileIndex = tileAt(actors[k].pos);
		}
		for(int k = 0; k < itemCount; k++) {
			items[k].x -= d;
		}
	}
	
	void setFollowModes(int mode) {
		for(int k = 0; k < 4; k++) {
			actors[k].followMode = mode;
		}
	}
	
	void kill(int mode) {
		// Either guard makes the method run at most once until actionState or nextActionState is
		// reset elsewhere.
		if (actionState == 70) return;
		if (nextActionState == 70)
			return;
		
		nextActionState = 70;
		// The current turn and land cells are kept so they can be restored after the death
		// sequence; scroll keeps these copies shifted as well.
		focusIndex = currentZone;
		focusEnd = exitCell;
		deathType = mode;
		aiState = -3;
		for(int k = 0; k < 4; k++) {
			actors[k].dist = -3;
		}
		currentCombo = 0;
		comboTicks = 0;
	}
	
	int cellOffsetX(int cell) {
		return cell * cellWidth;
	}
	
	int cellIconType(int row) {
		return row % 3;
	}
	
	// Lane (row % 3): 0 and 2 are slopes, 1 is flat.
	int groundY(int cell, int offsetX, int baseline) {
		int lane = cellIconType(cellIcons[cell]);
		int ty = cellHeights[cell];
		int h = rowHeights[cellIcons[cell]] >> 1;
		if(cellKinds[cell] == 0 || cellKinds[cell] == 6) {
			return game.screenHeight - baseY2 + 100;
		}
		
		if(lane == 0) ty -= 20 * offsetX / 20 - h;
		else if(lane == 1) ty -= h;
		else if(lane == 2) ty -= 20 * (20 - offsetX) / 20 - h;
		if(ty < cellHeights[cell] - 10) ty = cellHeights[cell] - 10;
		if(cell > 1 && cell < cellCount - 2 && cellKinds[cell] == 2) {
			int w = 10;
			// Unless baseline is 1, a cell of type 2 takes its height from the first cell of its
			// run, using the lane of the cell it started on.
			if(baseline != 1) {
				// walk back to the first cell of this run
				while(cellKinds[cell - 1] == 2) cell--;
				ty = cellHeights[cell];
				if(lane == 0) ty += 20 + w;
				else if(lane == 1) ty += 20 + w;
				else if(lane == 2) ty += 40 + w;
			}
		}
		return ty;
	}
	
	// Surface Y from the pixel offset within a cell.
	int surfaceY(int cell, int offsetX) {
		int lane = cellIconType(cellIcons[cell]);
		int surface = cellHeights[cell];
		if(cellKinds[cell] != 6) {
			if(lane == 0) surface -= 20 * offsetX / 20 - 20;
			else if(lane == 2) surface -= 20 * (20 - offsetX) / 20 - 20;
		}
		return surface;
	}
	
	/**
	 * Starts startOffset cells ahead of cellIndex and skips types 0, 1 and 100. If the scan reaches
	 * either end, the method returns and leaves zoneKind, currentZone and exitCell unchanged.
	 * Example: stageDirection 0, cellIndex 10, startOffset 1, cells 11 and 12 of type 1 and cell 13
	 * of type 4 in lane 1 give currentZone 13 and exitCell 19.
	 */
	void findNextFeature(int startOffset) {
		
		int pos;
		if (stageDirection == 0) {
			for (pos = cellIndex + startOffset; pos < cellCount - 1; pos++) {
				if (cellKinds[pos] == 1 || cellKinds[pos] == 0
						|| cellKinds[pos] == 100) {
					continue;
				}
				break;
			}
			if (pos >= cellCount - 1)
				return;
		} else {
			for (pos = cellIndex - startOffset; pos > 0; pos--) {
				if (cellKinds[pos] == 1 || cellKinds[pos] == 0
						|| cellKinds[pos] == 100) {
					continue;
				}
				break;
			}
			if (pos <= 0)
				return;
		}

		zoneKind = cellKinds[pos];
		currentZone = pos;
		int lane = cellIconType(cellIcons[pos]);
		// exitCell lies a fixed number of cells past the turn cell, set by the type and by whether
		// the lane is flat (1).
		if (zoneKind == 2) {
			if (lane == 1) {
				if (stageDirection == 0) {
					exitCell = pos + 3;
				} else {
					exitCell = pos - 3;
				}
				slotWidth = 15;
			} else {
				if (stageDirection == 0) {
					exitCell = pos + 2;
				} else {
					exitCell = pos - 2;
				}
				slotWidth = 10;
			}
			if (hasGuide) {
				placeEffect(0, lane, 4);
			}
		} else if (zoneKind == 3) {
			if (stageDirection == 0) {
				exitCell = pos + 1;
			} else {
				exitCell = pos - 1;
			}
			if (hasGuide) {
				placeEffect(0, lane, 4);
			}
		} else if (zoneKind == 4) {
			if (lane == 1) {
				if (stageDirection == 0) {
					exitCell = pos + 6;
				} else {
					exitCell = pos - 6;
				}
			} else {
				if (stageDirection == 0) {
					exitCell = pos + 4;
				} else {
					exitCell = pos - 4;
				}
			}
			if (hasGuide) {
				placeEffect(0, lane, 3);
			}
		} else if (zoneKind == 5) {
			if (lane == 1) {
				if (stageDirection == 0) {
					exitCell = pos + 4;
				} else {
					exitCell = pos - 4;
				}
			} else {
				if (stageDirection == 0) {
					exitCell = pos + 3;
				} else {
					exitCell = pos - 3;
				}
			}
			if (hasGuide) {
				placeEffect(0, lane, 4);
			}
		} else if (zoneKind == 6) {
			if (stageDirection == 0) {
				exitCell = pos + 1;
			} else {
				exitCell = pos - 1;
			}
			if (hasGuide) {
				placeEffect(1, lane, 3);
			}
		} else if (zoneKind == 10) {
			if (stageDirection == 0) {
				exitCell = pos + 1;
			} else {
				exitCell = pos - 1;
			}
			if (hasGuide) {
				placeEffect(2, 0, 4);
			}
		} else if (zoneKind == 11) {
			if (stageDirection == 0) {
				exitCell = pos + 3;
			} else {
				exitCell = pos - 3;
			}
			if (hasGuide) {
				placeEffect(2, 1, 4);
			}
		} else if (zoneKind == 12) {
			if (stageDirection == 0) {
				exitCell = pos + 1;
			} else {
				exitCell = pos - 1;
			}
			if (hasGuide) {
				placeEffect(2, 2, 4);
			}
		} else if (zoneKind == 13) {
			if (stageDirection == 0) {
				exitCell = pos + 1;
			} else {
				exitCell = pos - 1;
			}
			// Facing stageDirection 1 swaps lanes 0 and 2, so the effect frame matches the slope as
			// seen from that side.
			int effectLane = lane;
			if (stageDirection == 1) {
				effectLane = 2 - lane;
			}
			if (hasGuide) {
				placeEffect(3, effectLane, 3);
			}
		} else if (zoneKind >= 20 && zoneKind <= 38) {
			if (stageDirection == 0) {
				exitCell = pos + 1;
			} else {
				exitCell = pos - 1;
			}
			if (hasGuide) {
				effectType = 6;
			}
		} else {
			if (stageDirection == 0) {
				exitCell = pos + 1;
			} else {
				exitCell = pos - 1;
			}
			// Cell types not matched above always set effectType 6, even when hasGuide is off.
			effectType = 6;
		}
		throwResult = 0;
	}
	
	/**
	 * effectEndX starts at the near edge of currentZone (the far edge when stageDirection is 1),
	 * moves back by a per-kind offset and then by initialSteps steps; effectStartX continues back
	 * by steps more. Example: kind 0, lane 1, stageDirection 0, currentZone 10, flat cells
	 * throughout: start 200, then 172; end 144; midpoint 158, so groundY is read in cell 7 at
	 * offset 18.
	 */
	void placeEffect(int kind, int lane, int steps) {
		int initialSteps = 4;
		effectType = kind;
		effectFrame = 1;
		effectEndX = cellOffsetX(currentZone);
		if (stageDirection == 1) {
			effectEndX += 20;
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
			if (stageDirection == 0) {
				effectEndX -= d;
			} else {
				effectEndX += d;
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
			if (stageDirection == 0) {
				effectEndX -= d;
			} else {
				effectEndX += d;
			}
		}

		// step back from the turn cell; flat cells take longer steps
		for (int k = 0; k < initialSteps; k++) {
			int d;
			if (kind == 1 || kind == 2) {
				d = 7;
			} else if (cellIconType(cellIcons[effectEndX / cellWidth]) == 1) {
				d = 7;
			} else {
				d = 5;
			}
			if (stageDirection == 0) {
				effectEndX -= d;
			} else {
				effectEndX += d;
			}
		}
		effectStartX = effectEndX;

		if (kind == 0 && lane != 1) {
			if (stageDirection == 0) {
				effectStartX -= 5;
			} else {
				effectStartX += 5;
			}
		}

		for (int k = 0; k < steps; k++) {
			int d;
			if (cellIconType(cellIcons[effectStartX / cellWidth]) == 1) {
				d = 7;
			} else {
				d = 5;
			}
			if (stageDirection == 0) {
				effectStartX -= d;
			} else {
				effectStartX += d;
			}
		}

		int midCell = (effectEndX + effectStartX >> 1) / cellWidth;
		effectGroundY = groundY(midCell, (effectEndX + effectStartX >> 1) - cellOffsetX(midCell), 1);
		// When the midpoint lands on a type 0 or 6 cell, groundY returns its below-ground marker
		// and a kind 1 effect becomes type 4.
		if (kind == 1 && effectGroundY == game.screenHeight - baseY2 + 100) {
			effectType = 4;
		}
	}
	
	/**
	 * True only when the boost timer has run out (negative), actionState is 1, actionCooldown is
	 * not negative and all four actors have followMode 1, 6 or 70.
	 */
	boolean isReady() {
		if (boostTimer >= 0) return false;
		if (actionState != 1) return false;
		if (actionCooldown < 0) return false;
		
		for(int k = 0; k < 4; k++) 
			if(actors[k].followMode != 1 && actors[k].followMode != 70 && actors[k].followMode != 6)
				return false;
		
		return true;
	}
	
	/**
	 * Returns 20 unless the upcoming cell calls for something else. Types 2 to 6 trigger once the
	 * player is within 200 pixels of the turn cell's centre: with stageDirection 0 and currentZone
	 * 30 the centre is 610, so playerX 420 qualifies. Types 4 and 5 only trigger when selectedLane
	 * is 1. Types 10 to 13 trigger at once, and types 50, 51, 90 and 91 return 1 within 50 pixels.
	 */
	int pickAction() {
		int ret = 20;
		if (zoneKind >= 2 && zoneKind <= 6) {
			int pos = cellOffsetX(currentZone) + 10;

			if (stageDirection == 0) {
				pos -= 200;
			} else {
				pos += 200;
			}

			if ((zoneKind == 5 || zoneKind == 4) && selectedLane != 1) {
			} else if ((stageDirection == 0 && playerX >= pos)
					|| (stageDirection == 1 && playerX <= pos))
				ret = zoneKind;
		} else if (zoneKind >= 10 && zoneKind <= 13) {
			ret = zoneKind;
		} else if (zoneKind == 50 || zoneKind == 51 || zoneKind == 90
				|| zoneKind == 91) {
			int pos = cellOffsetX(currentZone) + 10;
			if (stageDirection == 0) {
				pos -= 50;
			} else {
				pos += 50;
			}
			if ((stageDirection == 0 && playerX >= pos)
					|| (stageDirection == 1 && playerX <= pos))
				ret = 1;
		}
		return ret;
	}
	
	/**
	 * Only type 100 cells can hold a stage. The key packs stageKey above the cell index, so
	 * stageKey 1 at cell 5 gives 65541; the matching slot's hintCellKeys index is returned and a
	 * negative slot gives -1.
	 */
	int findHintIndex() {

		if (cellKinds[cellIndex] != 100)
			return -1;
		int j = 0;
		int value = stageKey << 16 | cellIndex & 0xffff;
		while (value != hintCellKeys[hintSlots[j]]) {
			j++;
			if (j >= hintSlots.length)
				break;
			if (hintSlots[j] < 0)
				return -1;
		}
		return hintSlots[j];
	}
		
	/**
	 * When circlePivotY is less than y, only horizontal distance counts (under 30); otherwise the
	 * point must lie within a radius of 30, since 900 is 30 squared. Hit (100,50) and point
	 * (120,40) give 500, so true.
	 */
	boolean isNear(int x, int y) {
		if(circlePivotY < y) {
			if(Math.abs(circlePivotX - x) < 30) return true;
		} else {
			if((circlePivotX - x) * (circlePivotX - x) + (circlePivotY - y) * (circlePivotY - y) <= 900) return true;
		}
		return false;
	}
	
	/**
	 * Converts a pixel position to a cell in the range 0 to cellCount - 2; -25 gives -1 and is
	 * raised to 0.
	 */
	int tileAt(int pos) {
		int idx = pos / cellWidth;
		if(idx > cellCount - 2) {
			idx = cellCount - 2;
		} else if(idx < 0) {
			idx = 0;
		}
		return idx;
	}
	
	// 1-5 star rating from two percentages and the best combo.
	int calcRank() {
		// Each ratio is rounded to a whole percent by scaling to tenths and adding 5.
		// challengeCount and itemTotal must be nonzero or the division throws ArithmeticException.
		successPercent = (successCount * 1000 / challengeCount + 5) / 10;

		int sc = 0;
		// The first part has a floor of 25 but no cap; the second is held between 25 and 50.
		if (successPercent - 50 < 25) {
			sc = 25;
		} else {
			sc = successPercent - 50;
		}

		int m = 0;
		itemPercent = (itemsCollected * 1000 / itemTotal + 5) / 10;
		if (itemPercent - 45 > 50) {
			m = 50;
		} else if (itemPercent - 45 < 25) {
			m = 25;
		} else {
			m = itemPercent - 45;
		}

		int ratioPoints = sc + m;

		int comboBonus = 0;
		if (bestCombo >= 50) {
			comboBonus = 40;
		} else if (bestCombo >= 40) {
			comboBonus = 20;
		} else if (bestCombo >= 30) {
			comboBonus = 10;
		} else if (bestCombo >= 20) {
			comboBonus = 5;
		} else {
			comboBonus = 0;
		}

		// Example: successCount 45 of 50 gives 90 and sc 40; itemsCollected 30 of 40 gives 75 and m
		// 30; bestCombo 35 adds 10; (70 + 10 - 40) / 10 gives 4 stars.
		int starRating = (ratioPoints + comboBonus - 40) / 10;
		if (starRating > 5) {
			starRating = 5;
		} else if (starRating < 1) {
			starRating = 1;
		}

		return starRating;
	}
	
	/**
	 * Elements are cleared only up to the stored counts before each array is dropped;
	 * findNextFeature, groundY and the other cell readers need the arrays loaded again first.
	 */
	void releaseArrays() {
		cellKinds = null;
		cellIcons = null;
		cellHeights = null;
		if(layouts != null) {
			for(int k = 0; k < layoutCount; k++) layouts[k] = null;
			layouts = null;
		}
		if(obstacles != null) {
			for(int k = 0; k < obstacleCount; k++) obstacles[k] = null;
			obstacles = null;
		}
		if(items != null) {
			for(int k = 0; k < itemCount; k++) items[k] = null;
			items = null;
		}
	}
	
	void releaseImages() {
		effectImage = null;
		for(int k = 0; k < 2; k++) {
			triangleImages[k] = null;
		}
		pigThrowImage = null;
		pigRollImage = null;
		occurImage = null;
		costumeImage = null;
		chickFly = null;
		chickDamageImage = null;
		chickOccurImage = null;
		chickWalkFireImage = null;
		chickFlyFireImage = null;
		chickDamageFireImage = null;
		flameImage = null;
		streamImage = null;
		spineImage = null;
		rockImage = null;
		smokeImage = null;
		rockDestroyImage = null;
		handle = null;
		hammer = null;
		lanceImage = null;
		pikeImage = null;
		spotImage = null;
		for(int k = 0; k < 19; k++) {
			monsterImages[k] = null;
		}
		for(int k = 0; k < 19; k++) {
			monsterDamageImages[k] = null;
		}
		monsterBumpImage = null;
		monsterBurnImage = null;
		monsterAxImage = null;
		monShell = null;
		monsterKnifeImage = null;
		cannon = null;
		sparkImage = null;
		positionBarImage = null;
		positionImage = null;
		lifeImage = null;
		pointIcon = null;
		getItem = null;
		getItem2 = null;
		fontStartImage = null;
		postImage = null;
		menuPauseImage = null;
		spaceshipImage = null;
		legImage = null;
		spaceshipFlameImage = null;
		fontScore = null;
		fontComboImage = null;
		numPointImage = null;
		fontResultImage = null;
		scoreTitle = null;
		clearImage = null;
		barrelImage = null;
		fontSuccessImage = null;
		fontOverImage = null;
		retryImage = null;
		menuOptionImage = null;
		rankImage = null;
		rankCommentImage = null;
		stampImage = null;
		smogImage = null;
		
		// Images held by game are cleared here too, so game must load them again before drawing.
		game.scoreBackImage = null;
		game.numberImage = null;
		game.arrowImage = null;
		guideImage = null;
		game.signImage = null;
		game.backWordImage = null;
		
		for(int k = 0; k < 11; k++) {
			game.itemIcons[k] = null;
		}
		
		fontUpgradeImage = null;
		pigHeadImage = null;
		chickHeadImage = null;
		chatMarkImage = null;
		keyInfoImage = null;
	}
	
	/**
	 * Also clears the actors, block images and game's farLayerImages and nearLayerImages entries,
	 * which releaseImages keeps. After this, scroll, setFollowModes, isReady and kill need the
	 * actors created again.
	 */
	void releaseAll() {
		releaseArrays();
		releaseImages();
		
		for(int k = 0; k < 4; k++) {
			actors[k] = null;
		}
		
		for(int k = 0; k < game.farLayerImages.length; k++)
			game.farLayerImages[k] = null;
		
		for(int k = 0; k < game.nearLayerImages.length; k++)
			game.nearLayerImages[k] = null;
		
		for(int k = 0; k < 9; k++) 
			blockImages[k] = null;
		
		pigWalkImage = null;
		pigDamageImage = null;
		pigBumpImage = null;
		chickWalkImage = null;
	}
/*
 * Advances the player character by one frame of movement, animation and cell interaction.
 * updatePlayer first moves the player in whichever motion mode is active: a swing around an anchor,
 * a circle around a pivot, an aiState-scripted walk, rise or slide, a fixed-speed run, or normal
 * movement through chooseSpeed, advance and land. A switch on actionState then sets the animation
 * frame, plays sounds and reacts to the cell under the player. Branches end an action by setting
 * nextFollowMode, nextActionState, actionCooldown or nextState. Each call finishes by comparing
 * cellIndex with exitCell and running the short effectTimer count.
 */

    /**
     * Movement runs before the switch because the switch reads the playerX, playerY, cellIndex and
     * local surface just computed. surface stays 0 in the swing, run and 50/51/60/90 branches, so
     * any later playerY >= surface test compares against 0 in those modes.
     */
    void updatePlayer() {
        // Cell kind under the player before this frame's move; it picks the run speed and is
        // passed to chooseSpeed.
        int lane = cellIconType(cellIcons[cellIndex]);
        int surface = 0;
        drawDir = stageDirection;

        // In these states the ground is ignored: advance moves the player sideways and speedY moves
        // it vertically, up for positive values because larger playerY is lower on screen.
        if(actionState == 50 || actionState == 51 || actionState == 60 || actionState == 90) {
            advance();
            playerY -= speedY;
        } else {
            if(swingAngle >= 0) {
                // speedX briefly holds the old x, so the subtraction below gives the distance
                // moved, positive when moving the way stageDirection faces (right for 0, left for
                // 1).
                speedX = playerX;
                // trig values are fixed-point, scaled by 1024
                playerX = anchorX + (60 * game.cosDeg(swingAngle) >> 10);
                if(stageDirection == 0) {
                    speedX = playerX - speedX;
                } else {
                    speedX = speedX - playerX;
                }
                cellIndex = tileAt(playerX);

                // Same radius vertically, shifted 15 down: at swingAngle 90, sin is 1024, so
                // playerY = anchorY - 60 + 15 = anchorY - 45.
                playerY = anchorY - (60 * game.sinDeg(swingAngle) >> 10) + 15;
                // swingSoundPlayed latches so the swing sound plays once; nothing in this method
                // sets it back to false.
                if(!swingSoundPlayed) {
                    game.sound.play(PIG_SWING_SOUND_PATH, 10);
                    swingSoundPlayed = true;
                }

            } else if(angle > -90) {
                // Circles a pivot at (circlePivotX, circlePivotY) with radius 30; case 3 sets the
                // pivot and the start angle. An angle of -90 or below means not circling.
                speedX = playerX;
                playerX = circlePivotX + (30 * game.cosDeg(angle) >> 10);
                // Between 180 and 270, and between 270 and 360 or below 0, x is pinned to the
                // pivot's left or right extreme instead of following the cosine; exactly 180 and
                // 270 are not pinned.
                if(angle > 180 && angle < 270) {
                    playerX = circlePivotX - 30;
                } else if(angle > 270 && angle < 360 || angle < 0) {
                    playerX = circlePivotX + 30;
                }
                if(stageDirection == 0) {
                    speedX = playerX - speedX;
                } else {
                    speedX = speedX - playerX;
                }
                cellIndex = tileAt(playerX);
                surface = groundY(cellIndex, playerX - cellOffsetX(cellIndex), throwResult);

                playerY = circlePivotY - (30 * game.sinDeg(angle) >> 10);
                // Touching the ground ends the circle: the player snaps to the surface, and angle
                // = -90 makes this branch's test fail from the next frame on.
                if(playerY > surface) {
                    playerY = surface;
                    angle = -90;
                    nextFollowMode = 1;
                    reverseActors();
                } else if(stageDirection == 0) {
                    angle -= 15;
                } else {
                    angle += 15;
                }

            } else if(aiState >= -1) {
                if(aiState == -1) {
                    speedX = fallSpeed;
                } else if(aiState == 0) {
                    // Within 16 of the target, the exact remaining gap is used so the walk stops
                    // on targetX. With playerX 100, targetX 110 and stageDirection 0, speedX is 10.
                    if(Math.abs(playerX - targetX) <= 16) {
                        if(stageDirection == 0) {
                            speedX = targetX - playerX;
                        } else {
                            speedX = playerX - targetX;
                        }
                        aiState = 1;
                        phase = -1;
                        game.sound.play(PIERROT_SOUND_PATH, 8);

                    } else if((stageDirection == 0 && playerX > targetX) || (stageDirection == 1 && playerX < targetX)) {
                        speedX = -16;
                    } else {
                        speedX = 16;
                    }

                } else if(aiState == 1) {
                    // Phase 0 places the player 130 below floorY with upward speedY 20; phases 1 to
                    // 4 each start one of actors[0..3] at the player's x, so actors needs at least
                    // four entries.
                    if(phase == 0) {
                        playerY = floorY + 130;
                        speedX = 0;
                        speedY = 20;
                    } else if(phase >= 1 && phase <= 4) {
                        actors[phase - 1].dist = 1;
                        actors[phase - 1].pos = playerX;
                        actors[phase - 1].y = floorY + 130;
                        actors[phase - 1].velocity = 20;
                    }
                    // Once playerY is at or above floorY, a targetKind of exactly 6 switches to
                    // action 6 with selectedLane 1, freezes the four actors and sets groundIgnored;
                    // any other count moves on to aiState 2.
                    if(playerY <= floorY) {
                        if(targetKind == 6) {
                            selectedLane = 1;
                            actionState = 6;
                            phase = 0;
                            setFollowModes(6);
                            aiState = -3;
                            int k = 0;
                            for(; k < 4; k++) {
                                actors[k].velocity = -2;
                                actors[k].dist = -3;
                            }
                            groundIgnored = true;
                        } else {
                            aiState = 2;
                        }
                    }
                } else if(aiState == 2) {
                    speedX = 5;
                }
                advance();
                // While walking or rising, or when groundIgnored is set, the surface is put 200
                // below the fall line screenHeight - baseY2, so no cell height stops the player.
                if(aiState != 0 && aiState != 1 && !groundIgnored) {
                    surface = groundY(cellIndex, playerX - cellOffsetX(cellIndex), throwResult);
                } else {
                    surface = game.screenHeight - baseY2 + 200;
                }
                land(surface);
            } else if(boostTimer >= 0) {
                if(lane == 1) {
                    speedX = 23;
                } else {
                    speedX = 16;
                }
                advance();
                playerY = surfaceY(cellIndex, playerX - cellOffsetX(cellIndex)) - 10 - 4;
            } else if(actionState != 0 && actionState != 80) {
                chooseSpeed(lane);
                advance();
                if(groundIgnored) {
                    surface = game.screenHeight - baseY2 + 200;
                } else {
                    surface = groundY(cellIndex, playerX - cellOffsetX(cellIndex), throwResult);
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
            } else if(boostTimer >= 0) {
                frame++;
                // Keeps the run loop in 29 to 32: from 32, frame++ gives 33, which snaps back to
                // 29, and entering from any other frame also starts at 29.
                if(frame < 29 || frame >= 33) {
                    frame = 29;
                }
            } else if(speedY <= -12) {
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
                    game.sound.play(PIG_FALL_MUSIC_PATH, 10);
                    falling = true;
                }
                // Reaching screenHeight - baseY2 or lower counts as falling off the level.
                if(playerY >= game.screenHeight - baseY2) {
                    kill(1);
                    falling = false;
                }
                actionCooldown = -2;
            } else {
                frame++;
                if(frame > 7) {
                    frame = 0;
                }
            }

            // Checked after this frame's move, so it reacts to the cell just entered. Kind 2 calls
            // kill(0) even while a timer runs. Kinds 3 and 4 call kill(3) or kill(2) only when no
            // timer runs, otherwise they set actionCooldown -2.
            if(cellKinds[cellIndex] == 2) {
                kill(0);
            } else if(cellKinds[cellIndex] == 3) {
                if(hurtTimer > 0 || blinkTimer > 0) {
                    actionCooldown = -2;
                } else {
                    kill(3);
                }
            } else if(cellKinds[cellIndex] == 4) {
                if(hurtTimer > 0 || blinkTimer > 0) {
                    actionCooldown = -2;
                } else {
                    kill(2);
                }
            } else if(cellKinds[cellIndex] == 50 || cellKinds[cellIndex] == 51 || cellKinds[cellIndex] == 90) {

                // Kinds 50, 51 and 90 stop the player on both axes, copy zoneKind into
                // nextActionState and set nextFollowMode to 4; only kind 90 plays the success
                // jingle.
                nextActionState = zoneKind;
                phase = -1;
                speedX = 0;
                speedY = 0;
                nextFollowMode = 4;
                if(cellKinds[cellIndex] == 90) {
                    game.sound.playInternal(SUCCESS_MUSIC_PATH, 40, false, 8);
                }
            } else if(cellKinds[cellIndex] == 91) {
                hiddenTimer = 1;
                game.sound.playInternal(SUCCESS_MUSIC_PATH, 40, false, 8);
            }
            break;

        case 2:
            // Phase 0 copies currentZone and exitCell into focusIndex and focusEnd, so later frames
            // compare against the start values. Any selectedLane other than 1 sets throwResult 3,
            // which takes the failure path at phase 3.
            if(phase == 0) {
                focusIndex = currentZone;
                focusEnd = exitCell;
                if(selectedLane != 1) {
                    throwResult = 3;
                }
                if(selectedLane == 0) {
                    frame = 17;
                } else if(selectedLane == 1) {
                    frame = 21;
                } else {
                    frame = 25;
                }
                game.sound.play(CHICK_THROWN_SOUND_PATH, 8);
            } else if(phase < 4) {
                frame++;
            } else {
                frame++;
                if(frame > 7) {
                    frame = 0;
                }
            }

            // Reaching the focus cell before throwResult becomes 1 calls kill(0).
            if(cellIndex == focusIndex && throwResult != 1) {
                kill(0);
                nextFollowMode = 1;
            } else if(phase == 3) {
                if(throwResult != 3) {
                    // Builds the x the player must have reached. The start is the focus cell's near
                    // edge (+20 facing left, since thresholdX / 20 indexes cellIcons here), less 5
                    // more unless selectedLane is 1, then four steps back of 5, or 7 over kind-1
                    // cells. Facing right from cellOffsetX 200 with selectedLane 1 over kind-0
                    // cells gives 180.
                    int thresholdX = cellOffsetX(focusIndex);
                    if(stageDirection == 1) {
                        thresholdX += 20;
                    }
                    if(selectedLane != 1) {
                        if(stageDirection == 0) {
                            thresholdX -= 5;
                        } else {
                            thresholdX += 5;
                        }
                    }

                    for(int l = 0; l < 4; l++) {
                        int distToNext = 5;
                        // thresholdX / 20 must stay within cellIcons, so thresholdX may not go
                        // negative or past the last cell.
                        if(cellIconType(cellIcons[thresholdX / cellWidth]) == 1) {
                            distToNext = 7;
                        }
                        if(stageDirection == 0) {
                            thresholdX -= distToNext;
                        } else {
                            thresholdX += distToNext;
                        }
                    }


                    // Reaching the threshold at phase 3 marks success with throwResult 1 and
                    // comboTicks -2, and counts a bounce; otherwise the flags below end the action.
                    if((stageDirection == 0 && playerX >= thresholdX) || (stageDirection == 1 && playerX <= thresholdX)) {
                        throwResult = 1;
                        comboTicks = -2;
                        successCount++;
                    }
                }
                if(throwResult != 1) {
                    nextActionState = 1;
                    nextFollowMode = 1;
                    actionCooldown = -1;
                }
            } else if(cellIndex == focusEnd) {
                nextActionState = 1;
                nextFollowMode = 1;
                reverseActors();
            }
            break;

        case 3:
            if(phase == 0) {
                focusIndex = currentZone;
                focusEnd = exitCell;
                if(selectedLane != 1) {
                    throwResult = 3;
                }
                // Also sets the pivot for the circling branch from the focus cell's kind: kind 1
                // uses x + 10 and height - 3, kind 0 uses x + 16 and height + 6, others x + 4 and
                // height + 6.
                if(cellIconType(cellIcons[focusIndex]) == 1) {
                    circlePivotX = cellOffsetX(focusIndex) + 10;
                    circlePivotY = cellHeights[focusIndex] - 3;
                } else if(cellIconType(cellIcons[focusIndex]) == 0) {
                    circlePivotX = cellOffsetX(focusIndex) + 16;
                    circlePivotY = cellHeights[focusIndex] + 6;
                } else {
                    circlePivotX = cellOffsetX(focusIndex) + 4;
                    circlePivotY = cellHeights[focusIndex] + 6;
                }
                if(selectedLane == 0) {
                    frame = 17;
                } else if(selectedLane == 1) {
                    frame = 21;
                } else {
                    frame = 25;
                }
                game.sound.play(CHICK_THROWN_SOUND_PATH, 8);
            } else if(phase < 4) {
                frame++;
            } else {
                frame++;
                if(frame > 7) {
                    frame = 0;
                }
            }

            // Entering the focus cell early calls kill(3) only when no timer runs; otherwise it
            // just sets nextActionState. nextFollowMode is set either way.
            if(cellIndex == focusIndex && throwResult != 1) {
                if(hurtTimer <= 0 && blinkTimer <= 0) {
                    kill(3);
                } else {
                    nextActionState = 1;
                }
                nextFollowMode = 1;
            } else if(phase == 3) {
                if(throwResult != 3) {
                    int thresholdX = cellOffsetX(focusIndex);
                    if(stageDirection == 1) {
                        thresholdX += 20;
                    }
                    if(selectedLane != 1) {
                        if(stageDirection == 0) {
                            thresholdX -= 5;
                        } else {
                            thresholdX += 5;
                        }
                    }

                    for(int l = 0; l < 4; l++) {
                        int distToNext = 5;
                        if(cellIconType(cellIcons[thresholdX / cellWidth]) == 1) {
                            distToNext = 7;
                        }
                        if(stageDirection == 0) {
                            thresholdX -= distToNext;
                        } else {
                            thresholdX += distToNext;
                        }
                    }


                    if((stageDirection == 0 && playerX >= thresholdX) || (stageDirection == 1 && playerX <= thresholdX)) {
                        throwResult = 1;
                        comboTicks = -2;
                        successCount++;
                    }
                }
                if(throwResult != 1) {
                    nextActionState = 1;
                    nextFollowMode = 1;
                    actionCooldown = -1;
                }
            } else if(angle <= -90 && throwResult == 1) {
                // start swinging around the pivot set when the throw began
                if(isNear(playerX, playerY)) {
                    // Starts the circle at the player's current angle around the pivot, then takes
                    // one 15-degree step in the facing direction, matching the per-frame step
                    // above.
                    angle = game.angleOf(playerX - circlePivotX, playerY - circlePivotY);
                    if(stageDirection == 0) {
                        angle -= 15;
                    } else {
                        angle += 15;
                    }
                }
            } else if(cellIndex == focusEnd) {
                nextActionState = 1;
            }
            break;

        case 4:
            if(phase == 0) {
                focusIndex = currentZone;
                focusEnd = exitCell;
                if(selectedLane != 1) {
                    throwResult = 3;
                }
                if(selectedLane == 0) {
                    frame = 17;
                } else if(selectedLane == 1) {
                    frame = 21;
                } else {
                    frame = 25;
                }
            } else if(phase < 4) {
                frame++;
            } else if(phase == 4) {
                frame = 0;
                // Starts a looping sound at phase 4; stop(false) below is called when this
                // action lands.
                game.sound.playInternal(HELICOPTER_SOUND_PATH, 10, true, 5);
            }

            // A kind-4 cell only counts once playerY reaches this frame's local surface, and only
            // with both timers at zero.
            if(cellKinds[cellIndex] == 4 && playerY >= surface && hurtTimer <= 0 && blinkTimer <= 0) {
                kill(2);
                nextFollowMode = 1;
            } else if(phase == 3) {

                if(throwResult == 3) {
                    nextActionState = 1;
                    nextFollowMode = 1;
                    actionCooldown = -1;
                } else {
                    // Upward speed for the launch comes from the focus cell's kind: 14 on kind 1,
                    // 23 when the kind matches the facing (0 facing right, 2 facing left), else 5.
                    int j2 = cellIconType(cellIcons[focusIndex]);
                    if(j2 == 1) {
                        speedY = 14;
                    } else if(stageDirection == 0 && j2 == 0 || stageDirection == 1 && j2 == 2) {
                        speedY = 23;
                    } else {
                        speedY = 5;
                    }
                }
            } else if(phase > 3 && playerY >= surface) {
                nextActionState = 1;
                nextFollowMode = 1;
                comboTicks = -1;
                successCount++;
                game.sound.stop(false);
            }
            break;

        case 5:
            if(phase == 0) {
                focusIndex = currentZone;
                focusEnd = exitCell;
                if(selectedLane != 1) {
                    throwResult = 3;
                }
                if(selectedLane == 0) {
                    frame = 17;
                } else if(selectedLane == 1) {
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

            if(phase == 3 && throwResult == 3) {
                nextActionState = 1;
                nextFollowMode = 1;
                actionCooldown = -1;
            } else if(phase >= 11) {
                nextActionState = 1;
                nextFollowMode = 1;
                throwResult = 0;
                comboTicks = -3;
                successCount++;
            }
            break;

        case 6:
            if(phase == 0) {
                focusIndex = currentZone;
                focusEnd = exitCell;
                // groundIgnored is set only where the rise ends with targetKind 6 in this method.
                // Otherwise throwResult becomes 3 unless selectedLane equals the current zone's
                // cell kind.
                if(groundIgnored) {
                    throwResult = 2;
                } else if(selectedLane != cellIconType(cellIcons[currentZone])) {
                    throwResult = 3;
                }
                if(selectedLane == 0) {
                    frame = 17;
                } else if(selectedLane == 1) {
                    frame = 21;
                } else {
                    frame = 25;
                }
                game.sound.play(CHICK_THROWN_SOUND_PATH, 8);
            } else if(phase < 4) {
                frame++;
            } else {
                frame = 0;
            }

            // At phase 3 any throwResult other than 1 sets the end flags.
            if(phase == 3 && throwResult != 1) {
                nextActionState = 1;
                nextFollowMode = 1;
                actionCooldown = -1;
            } else if(phase >= 4 && (
                              stageDirection == 0 && cellIndex >= focusIndex - 1 ||
                              stageDirection == 1 && cellIndex <= focusIndex + 1
                          )) {
                nextActionState = 1;
                findNextFeature(2);
            }


            // Same falling handling as case 1, so falling in this action also ends in kill(1).
            if(speedY <= -12) {
                if(hurtTimer > 0 || blinkTimer > 0) {
                    frame = 0;
                } else {
                    frame++;
                    if(frame < 33 || frame >= 35) {
                        frame = 33;
                    }
                }
                if(!falling) {
                    game.sound.play(PIG_FALL_MUSIC_PATH, 10);
                    falling = true;
                }
                if(playerY >= game.screenHeight - baseY2) {
                    kill(1);
                    falling = false;
                }
                actionCooldown = -2;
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
            // Generic throw: throwResult is untouched and phase 3 always sets the end flags. A
            // kind-4 cell calls kill(2) with no surface check, unlike case 4.
            if(phase == 0) {
                focusIndex = currentZone;
                focusEnd = exitCell;
                if(selectedLane == 0) {
                    frame = 17;
                } else if(selectedLane == 1) {
                    frame = 21;
                } else {
                    frame = 25;
                }
                game.sound.play(CHICK_THROWN_SOUND_PATH, 8);
            } else if(phase <= 3) {
                frame++;
            } else {
                frame++;
                if(frame > 7) {
                    frame = 0;
                }
            }

            if(phase == 3) {
                nextActionState = 1;
                nextFollowMode = 1;
                actionCooldown = -1;
            }
            if(cellKinds[cellIndex] == 4 && hurtTimer <= 0 && blinkTimer <= 0) {
                kill(2);
                nextFollowMode = 1;
            }
            break;

        // Like the generic throw, but after phase 3 shows frame 0, sets throwResult 3 unless
        // selectedLane is 1, and adds the falling handling.
        case 13:
            if(phase == 0) {
                focusIndex = currentZone;
                focusEnd = exitCell;
                if(selectedLane != 1) {
                    throwResult = 3;
                }
                if(selectedLane == 0) {
                    frame = 17;
                } else if(selectedLane == 1) {
                    frame = 21;
                } else {
                    frame = 25;
                }
                game.sound.play(CHICK_THROWN_SOUND_PATH, 8);
            } else if(phase < 4) {
                frame++;
            } else {
                frame = 0;
            }

            if(phase == 3) {
                nextActionState = 1;
                nextFollowMode = 1;
                actionCooldown = -1;
            }
            if(speedY <= -12) {
                if(hurtTimer > 0 || blinkTimer > 0) {
                    frame = 0;
                } else {
                    frame++;
                    if(frame < 33 || frame >= 35) {
                        frame = 33;
                    }
                }
                if(!falling) {
                    game.sound.play(PIG_FALL_MUSIC_PATH, 10);
                    falling = true;
                }
                if(playerY >= game.screenHeight - baseY2) {
                    kill(1);
                    falling = false;
                }
                actionCooldown = -2;
            }
            break;

        // Combines the generic throw's kind-4 check with the falling handling from case 1.
        case 20:
            if(phase == 0) {
                focusIndex = currentZone;
                focusEnd = exitCell;
                if(selectedLane == 0) {
                    frame = 17;
                } else if(selectedLane == 1) {
                    frame = 21;
                } else {
                    frame = 25;
                }
                game.sound.play(CHICK_THROWN_SOUND_PATH, 8);
            } else if(phase <= 3) {
                frame++;
            } else {
                frame++;
                if(frame > 7) {
                    frame = 0;
                }
            }

            if(phase == 3) {
                nextActionState = 1;
                nextFollowMode = 1;
                actionCooldown = -1;
            }
            if(cellKinds[cellIndex] == 4 && hurtTimer <= 0 && blinkTimer <= 0) {
                kill(2);
                nextFollowMode = 1;
            }
            if(speedY <= -12) {
                if(hurtTimer > 0 || blinkTimer > 0) {
                    frame = 0;
                } else {
                    frame++;
                    if(frame < 33 || frame >= 35) {
                        frame = 33;
                    }
                }
                if(!falling) {
                    game.sound.play(PIG_FALL_MUSIC_PATH, 10);
                    falling = true;
                }
                if(playerY >= game.screenHeight - baseY2) {
                    kill(1);
                    falling = false;
                }
                actionCooldown = -2;
            }
            break;

        case 80:
            // At startTimer 8 the image for the facing direction is loaded only if none is held
            // yet, and frame 8 starts. Frames then run 9 to 16 and wrap to 6, where they stop,
            // because frames below 8 are never advanced.
            if(startTimer == 8) {
                if(occurImage == null) {
                    if(stageDirection == 0) {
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

            // startTimer 18 ends the action and clears both image references.
            if(startTimer == 18) {
                nextActionState = 1;
                nextFollowMode = 1;

                occurImage = null;
                chickOccurImage = null;
            }
            break;

        case 90:
            if(phase == 0) {
                if(selectedLane == 0) {
                    frame = 17;
                } else if(selectedLane == 1) {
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
                speedY = 15;
                speedX = 15;
            } else if(phase == 11) {
                // calcRank must return 1 to 5 for the scoreOffsets lookup below.
                rank = calcRank();

                // The +50 rounds to the nearest whole point. With baseScore 200 and rank 5, (200
                // * 125 + 50) / 100 = 250, then 50 is added per remaining health.
                points = (baseScore * (100 + scoreOffsets[5 - rank]) + 50) / 100 + health * 50;
                // Advances unlockedNodes only when the level played equals unlockedLevels and the
                // item equals unlockedNodes.
                if(game.unlockedLevels == game.selectedLevel && game.unlockedNodes == game.selectedNode) {
                    game.unlockedNodes++;
                }
                // levelStars holds 12 slots per level. A first clear stores the rank and moves
                // selectedNode and savedNode to the next node unless this is the level's last
                // node; later clears only store a higher rank, and only they set newRecord.
                if(game.levelStars[game.selectedLevel * 12 + game.selectedNode] == 0) {
                    game.levelStars[game.selectedLevel * 12 + game.selectedNode] = (byte)rank;
                    if(game.selectedNode < GameMain.levelNodeCount[game.selectedLevel] - 1) {
                        game.selectedNode++;
                        game.savedNode = (byte)game.selectedNode;
                    }
                } else if(game.levelStars[game.selectedLevel * 12 + game.selectedNode] < rank) {
                    game.levelStars[game.selectedLevel * 12 + game.selectedNode] = (byte)rank;
                    newRecord = true;
                }
                game.scores[0] += points;
                // Integer division: a goldTenths of 47 adds 4 gold.
                game.gold += goldTenths / 10;
                // Saved after every reward change above, so the stored game includes them.
                game.saveGame();
                nextState = 1003;
                resultFrame = -1;
                resultPage = 0;
            }
            break;

        case 50:
        case 51:
            // Moving backward flips the drawn direction for this frame only.
            if(speedX < 0) {
                drawDir = 1 - drawDir;
            }
            if(phase == 0) {
                if(selectedLane == 0) {
                    frame = 17;
                } else if(selectedLane == 1) {
                    frame = 21;
                } else {
                    frame = 25;
                }
            } else if(phase < 4) {
                frame++;
            } else if(phase == 4) {
                frame = 0;
                if(actionState == 50) {
                    speedY = 20;
                } else {
                    speedY = -20;
                }
                // Subtracting 4 centres the random sideways speed on zero.
                speedX = game.randomInt(9) - 4;
                game.sound.playInternal(HELICOPTER_LOOP_SOUND_PATH, 15, true, 5);
            } else if(phase == 10) {
                nextState = 1002;
                // Turns speedX back into a screen-space sign for a left-facing player before the
                // state change.
                if(stageDirection == 1) {
                    speedX = -speedX;
                }
                transitionFrame = 0;
            }
            break;

        case 60:
            if(speedX < 0) {
                drawDir = 1 - drawDir;
            }
            // tick -1 ends the action. Each of the four actors gets its cell index recomputed from
            // its x, and vertical speed is cleared.
            if(tick == -1) {
                nextActionState = 1;
                nextFollowMode = 1;
                int k2 = 0;
                for(; k2 < 4; k2++) {
                    actors[k2].tileIndex = tileAt(actors[k2].pos);
                }
                speedY = 0;
                game.sound.stop(false);
            }
            break;

        case 70:
            // A fall off the level with aiState -2 becomes deathType 1. aiState -3 and the actor
            // changes lead into the landing logic below.
            if(aiState == -2 && speedY <= -12) {
                if(!falling) {
                    game.sound.play(PIG_FALL_MUSIC_PATH, 10);
                    falling = true;
                }
                if(playerY >= game.screenHeight - baseY2) {
                    deathType = 1;
                    aiState = -3;
                    int j = 0;
                    for(; j < 4; j++) {
                        actors[j].followMode = 1;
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
                    nextActionState = 1;
                    aiState = -3;
                    dying = false;
                } else if(aiState != 1 && aiState != 0) {
                    if(aiState == -3) {
                        if(blinkTimer > 0 || hurtTimer > 0) {
                            dying = true;
                        } else {
                            hurtTimer = 1;
                            if(!immune) {
                                if(halfDamageTimer > 0) {
                                    health--;
                                } else {
                                    health -= 2;
                                }
                            }
                            if(deathType != 1) {
                                game.sound.play(PIG_DAMAGE_SOUND_PATH, 5);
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
                    // gives the largest (speedY 10 for -2, or fallSpeed 2 with speedY 16 for -1),
                    // kind 1 the next, others the smallest.
                    int j2 = cellIconType(cellIcons[cellIndex]);
                    if(aiState == -2) {
                        if((stageDirection == 0 && j2 == 0) || (stageDirection == 1 && j2 == 2)) {
                            speedY = 10;
                        } else if(j2 == 1) {
                            speedY = 5;
                        } else {
                            speedY = 0;
                        }
                    } else if(aiState == -1) {
                        if((stageDirection == 0 && j2 == 0) || (stageDirection == 1 && j2 == 2)) {
                            fallSpeed = 2;
                            speedY = 16;
                        } else if(j2 == 1) {
                            fallSpeed = 4;
                            speedY = 12;
                        } else {
                            fallSpeed = 3;
                            speedY = 9;
                        }
                    } else if(aiState == 0) {
                        readTile();
                        coastTimer = -1;
                    }
                    // Checked only on this landing path. With health used up, actors get rising
                    // speeds speedY + 3 to speedY + 6; with speedY 10 that is 13 to 16.
                    if(health <= 0) {
                        nextState = 1005;
                        tick = 0;
                        if(variant == 1) {
                            choice = 0;
                        } else {
                            choice = -1;
                        }
                        for(int l = 0; l < 4; l++) {
                            actors[l].velocity = speedY + l + 3;
                        }
                        game.sound.playInternal(FAILURE_MUSIC_PATH, 30, false, 8);
                    }
                }
            }
            break;
        }
        // Runs every frame whatever the action. Facing right with exitCell 40, cellIndex 40 or more
        // calls findNextFeature(1), and 35 to 39 while effectType is 4 sets effectType 5; facing
        // left mirrors this.
        int exitProgress = 0;
        if(stageDirection == 0) {
            if(cellIndex >= exitCell) {
                exitProgress = 1;
            } else if(cellIndex >= exitCell - 5 && effectType == 4) {
                exitProgress = 2;
            }
        } else if(cellIndex <= exitCell) {
            exitProgress = 1;
        } else if(cellIndex <= exitCell + 5 && effectType == 4) {
            exitProgress = 2;
        }
        if(exitProgress == 1) {
            findNextFeature(1);
        } else if(exitProgress == 2) {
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
