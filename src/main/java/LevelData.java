/*
 * Holds the live state of one play session: many counters, flags, lookup tables and Image slots,
 * all package-visible so other game code reads and writes them directly. The constructor clears
 * the shared game's inventory flags, builds four CursorTracker actors and derives limitX and count
 * from the screen width. It then picks a level index from the variant. Variant 1 uses the game's
 * selected level, selected item and extraFlags to run initMenu, load a level with title music, or
 * fall back to reset(false). Every other variant maps to a fixed level index and always resets.
 * initMenu depends on the actors array the constructor builds first.
 */
import javax.microedition.lcdui.Image;

/**
 * Implementing GameConstants lets the class and its users refer to those constants without
 * qualification.
 */
class LevelData implements GameConstants
{
  /**
   * Shared game object, stored first in the constructor because every later step reads
   * screenWidth, bottomY, selection fields or soundManager through it.
   */
  GameMain game;
  /**
   * Always holds exactly four trackers after construction, each created with this LevelData as its
   * owner; initMenu indexes slots 0 to 3 without a length check.
   */
  CursorTracker[] actors;
  ObjectLayout[] layouts;
  RouteFollower[] obstacles;
  ChickSprite[] items;
  int state;
  int tick;
  int variant;
  int levelIndex;
  int cueSlot;
  int offsetY;
  int cursorX;
  int cursorY;
  int hiddenTimer;
  int chatTimer;
  int chatPhase;
  int chatStep;
  int chatIndex;
  int bonus;
  /**
   * Two-element buffer; its length is fixed here and never grown by the shown code.
   */
  int[] dirtyRect = new int[2];

  int baseX;
  int baseY2;
  int speedX;
  int hudX;
  int direction2;
  int blinkFrame;
  int anchorX;
  int anchorY;

  int swingAngle;
  int jumpAxis;
  int jumpLength;
  int angle;
  int hitState;
  int blinkTimer2;

  int actionState;
  int frame;
  int limitX;

  int playerX;
  int playerY;
  int cellIndex;
  int phase;
  int hopState;
  int bounceDir;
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
  int bossPhase;
  int aiState;
  int fallSpeed;
  int deathType;

  int targetX;
  int floorY;
  int fruitCount;
  int hurtTimer;
  int nextState;
  int bumpDirection;
  int collided;
  int defaultMode;

  int choice2;
  int currentZone;
  int exitCell;
  int slotWidth;
  int frogMode;
  int focusIndex;
  int focusEnd;
  int lastIndex;

  int enemyX;
  int enemyY;
  int count;
  int gapCount;
  int obstacleCount;
  int itemCount2;
  int cursorA;
  int cursorB;

  int dialogPage;
  int dialogSpeed;
  int cursor;
  int buttonCount;
  int bonus2;
  int bonusScore;
  int aboutFlag;

  int baseScore;
  int bonusNumber;
  int bonusCount;
  int bestCombo;
  int baseY;
  int cloudY;

  int hitCount;
  int progressWidth;
  int points;
  int angle2;
  int bounceCount;
  int digit3;

  int comboCount;
  int comboTimer;
  int digit6;
  int difficulty;
  int direction;
  int countdown;
  int jumpLimit;

  int currentType;
  int extra;
  int itemCount;
  int rank;
  int dropIndex;
  int menuIndex;
  int extraTimer;
  int limit;

  int choice;
  int stageKey;
  boolean paused;
  boolean dying;
  boolean falling;
  boolean isMuted;
  boolean hasGuide;
  boolean newRecord;
  boolean bonusFlag;
  /**
   * keyPressed has ten slots, and typeCounts has 19, the same length as monsterImages, fontsLarge
   * and the per-type tables such as PIG_OFFSETS, hitboxHeights, itemTable and each weaponTable
   * row, so one type index can address all of them.
   */
  boolean[] keyPressed = new boolean[10];
  int[] typeCounts = new int[19];
  int[] spawnCounts;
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

  byte[] cellKinds;
  byte[] cellIcons;
  int[] cellHeights;
  /**
   * Nine rows of twelve entries, the same count as rowHeights and blockImages; some rows end in
   * zeros before a nonzero last column.
   */
  static final int[][] layoutTable = {{350, 541, 501, 579, 518, 416, 569, 0, 0, 0, 0, 890}, {393, 686, 632, 497, 493, 635, 675, 490, 781, 0, 0, 740}, {598, 383, 635, 571, 416, 612, 507, 579, 773, 732, 0, 558}, {670, 478, 666, 782, 614, 803, 873, 578, 0, 0, 0, 617}, {660, 632, 498, 820, 677, 463, 669, 551, 708, 810, 0, 878}, {705, 603, 568, 638, 888, 628, 731, 557, 856, 855, 770, 800}, {441, 746, 722, 655, 647, 645, 958, 703, 624, 687, 868, 958}, {679, 635, 967, 681, 858, 570, 626, 896, 763, 746, 858, 740}, {749, 856, 657, 627, 692, 850, 979, 986, 978, 996, 1449, 989}};
  static final int screenHeightRef = 175;
  static final int cellWidth = 20;
  static final int cellHeight = 20;
  static final int[] rowHeights = {20, 16, 20, 16, 18, 16, 12, 20, 12};
  static final int padX = 16;
  static final int padY = 16;
  static final int maxSprites = 25;
  static final int maxFrames = 31;
  static final int gridSize = 20;
  /**
   * frameIndices has 39 entries, while frameDurations, offsetsA and offsetsB each have 18 and line
   * up index by index.
   */
  static final int[] frameIndices = {2, 1, 0, 1, 2, 3, 4, 3, 0, 1, 2, 3, 4, 5, 6, 7, 8, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0, 1, 2, 3, 0, 1, 2, 3, 4, 5};
  static final int[] frameDurations = {2, 2, 2, 4, 4, 4, 6, 6, 6, 8, 8, 8, 10, 10, 10, 12, 12, 12};
  static final int[] offsetsA = {0, 30, 0, 0, 50, 0, 0, 70, 0, 0, 90, 0, 0, 110, 0, 0, 130, 0};
  static final int[] offsetsB = {0, 0, 5, 0, 0, 10, 0, 0, 15, 0, 0, 20, 0, 0, 25, 0, 0, 30};
  static final int pivotX = 4;
  static final int pivotY = 16;
  static final int pivotZ = 18;
  static final int[][] offsets = {{15, 15, 15, 15}, {11, 10, 11, 10}};

  /**
   * animCurves and animDeltas share the shape 3 by 3 by 4 by 4, so one set of four indices selects
   * matching entries in both.
   */
  static final int[][][][] animCurves = {{{{13, 13, 9, 0}, {10, 12, 7, 0}, {9, 12, 12, 0}, {6, 8, 15, 0}}, {{15, 13, 5, -11}, {11, 7, -3, -10}, {16, 15, 9, -11}, {17, 18, 18, -10}}, {{7, 4, -3, -15}, {4, -3, -12, -15}, {13, 8, 0, -15}, {17, 16, 9, -15}}}, {{{10, 9, 3, -11}, {7, 4, -3, -10}, {11, 10, 6, -11}, {12, 12, 12, -10}}, {{15, 13, 5, -15}, {11, 7, -3, -15}, {16, 15, 9, -15}, {17, 18, 18, -15}}, {{10, 9, 3, -11}, {7, 4, -3, -10}, {11, 10, 6, -11}, {12, 12, 12, -10}}}, {{{7, 4, -3, -15}, {4, -3, -12, -15}, {13, 8, 0, -15}, {17, 16, 9, -15}}, {{15, 13, 5, -11}, {11, 7, -3, -10}, {16, 15, 9, -11}, {17, 18, 18, -10}}, {{13, 13, 9, 0}, {10, 12, 7, 0}, {9, 12, 12, 0}, {6, 8, 15, 0}}}};
  static final int[][][][] animDeltas = {{{{-8, -5, 2, 15}, {-5, 2, 11, 15}, {-14, -9, 0, 15}, {-18, -17, -10, 15}}, {{4, 6, 9, 11}, {4, 10, 13, 10}, {-3, 3, 9, 11}, {-8, -6, 4, 10}}, {{13, 13, 9, 0}, {10, 12, 7, 0}, {9, 12, 12, 0}, {6, 8, 15, 0}}}, {{{-11, -10, -4, 11}, {-8, -5, 2, 10}, {-12, -11, -7, 11}, {-13, -13, -13, 10}}, {{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}}, {{10, 9, 3, -11}, {7, 4, -3, -10}, {11, 10, 6, -11}, {12, 12, 12, -10}}}, {{{-14, -14, -10, 0}, {-11, -13, -8, 0}, {-10, -13, -13, 0}, {-7, -9, -16, 0}}, {{-4, -6, -9, -11}, {-4, -10, -13, -10}, {3, -3, -9, -11}, {8, 6, -4, -10}}, {{7, 4, -3, -15}, {4, -3, -12, -15}, {13, 8, 0, -15}, {17, 16, 9, -15}}}};
  /**
   * The hop, climb and fall tables are all three rows of four values, indexed in the same layout.
   */
  static final int[][] hopOffsetsA = {{5, 15, 25, 35}, {6, 22, 38, 54}, {5, 15, 25, 35}};
  static final int[][] hopOffsetsB = {{16, 6, -4, -14}, {1, 1, 1, 1}, {6, 16, 26, 36}};
  static final int[][] climbTable = {{-8, -5, 6, 20}, {-9, 2, 18, 29}, {-1, 13, 24, 27}};
  static final int[][] fallTable = {{16, 2, -8, -11}, {-10, -19, -19, -10}, {-11, -8, 2, 16}};

  /**
   * Five rows of four offsets; each row is symmetric in magnitude around its middle, so the outer
   * values mirror each other.
   */
  static final int[][] carOffsets = {{24, 8, -8, -24}, {14, 5, -5, -14}, {3, 3, -3, -3}, {-3, -3, 3, 3}, {-14, -5, 5, 14}};
  static final int knockScale = 25;

  /**
   * sideOffsets and bounceTable are both four by four.
   */
  static final int[][] sideOffsets = {{0, 15, 0, -15}, {-7, 13, 7, -13}, {-10, 10, 10, -10}, {-13, 7, 13, -7}};
  static final int[][] bounceTable = {{-8, 5, 20, 5}, {-6, -1, 18, 12}, {-3, -3, 15, 15}, {0, -6, 12, 18}};
  static final int[] PIG_OFFSETS = {25, 44, 30, 41, 33, 48, 32, 52, 35, 37, 23, 25, 38, 32, 33, 48, 35, 48, 27};
  static final int[] hitboxHeights = {24, 22, 29, 38, 34, 32, 32, 54, 40, 36, 28, 29, 30, 26, 34, 32, 40, 36, 56};
  static final int[] bodyWidths = {27, 44, 28, 41, 33, 48, 32, 49, 33, 38, 23, 27, 38, 32, 33, 48, 33, 39, 30};
  static final int[] bodyHeights = {24, 22, 29, 38, 34, 32, 32, 40, 32, 20, 25, 32, 30, 26, 34, 32, 32, 29, 56};
  static final int[] arrowWidths = {21, 16, 14};
  static final int[] arrowHeights = {21, 16, 14};
  /**
   * weaponTable and enemyTable are not final, so code can change their entries at runtime and the
   * change is seen by every LevelData because the arrays are static.
   */
  static int[][] weaponTable = {{1, 2, 4, 1, 0, 0, 0, 0, -2, 0, 2, 2, 0, 0, 9, 12, 3, 10, 0}, {2, 4, 7, 2, 7, 9, 6, 0, 0, 0, 2, 2, 0, 0, 7, 9, 0, 10, 0}, {1, 2, 4, 1, 9, 12, 8, 0, 3, 0, 2, 2, 0, 0, 0, 0, -2, 10, 0}};

  static int[][] enemyTable = {{0, 0, 0, 0, 7, 10, 6, 0, 3, 0, -20, 0, 0, 0, 0, 0, -2, 20, -27}, {0, 0, 0, 0, 6, 8, 5, 0, 4, 0, -20, 0, 12, 0, -6, -8, -4, 20, -27}, {0, 0, 0, 0, 0, 0, 0, 0, 2, 0, -20, 0, 0, 0, -7, -10, -3, 20, -27}};
  static final int[] itemTable = {1, 1, 1, 4, 0, 0, 3, 4, 3, 6, 0, 2, 0, 1, 2, 2, 5, 1, 0};
  static final int[] itemSizes = {5, 5, 4, 4, 6, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 4, 4, 4, 4};
  /**
   * endpointX and bounceOffsets are both three rows of thirteen values and can be indexed in
   * parallel.
   */
  static final int[][] endpointX = {{-12, -11, -10, -8, -7, -6, -4, -3, -2, 0, 1, 2, 3}, {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7}, {31, 30, 29, 27, 26, 25, 23, 22, 21, 19, 18, 17, 16}};
  static final int[][] bounceOffsets = {{9, 10, 11, 13, 14, 15, 17, 18, 19, 21, 22, 23, 24}, {-15, -13, -11, -9, -7, -5, -3, -1, 1, 3, 5, 7, 8}, {-11, -10, -9, -7, -6, -5, -3, -2, -1, 1, 2, 3, 4}};
  static final int[] barWidths = {10, 30, 30, 50, 50, 100};
  static final int[] colorMasks = {10, 1048907, 2097284, 3145738, 16777337, 19922954, 23068682};
  static final int[] levelStarts = {0, 15, 23, 29, 38, 44, 48, 51};
  static final int[] scoreOffsets = {25, 10, 0, -10, -20};
  /**
   * The constructor and initMenu write -1 as a literal into dropIndex, nextState and introId,
   * which matches NO_VALUE.
   */
  static final int NO_VALUE = -1;
  static final int NO_INDEX = -2;
  static final int GROUND_Y = 35;
  static final int CEILING_Y = 42;
  Image effectImage;
  Image[] blockImages = new Image[9];
  Image[] buttonImages = new Image[2];
  Image pigWalkImage;
  Image backgroundImage;
  Image cloudImage2;
  Image dieImage;
  Image occurImage;
  Image enemyImage;
  Image bulletImage;
  Image chickWalkImage;
  Image chickFly;
  Image background;
  Image cursorImage;
  Image cloudImage;
  Image fireFlyImage;
  Image arrowImage2;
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
  /**
   * Nineteen slots each, matching the per-type tables and typeCounts.
   */
  Image[] monsterImages = new Image[19];
  Image[] fontsLarge = new Image[19];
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
  Image fadeImage;
  Image bottomImage;
  Image cloudLayerImage;
  Image spaceshipImage;
  Image legImage;
  Image flameImage;
  Image fontScore;
  Image badgeImage;
  Image bridgeImage;
  Image ladderImage;
  Image scoreTitle;
  Image boxImage;
  Image barrelImage;
  Image platformImage;
  Image hintImage;
  Image brickImage;
  Image chestImage;
  Image gateImage;
  Image rankCommentImage;
  Image leverImage;
  Image orbImage;
  Image backgroundImage2;
  Image pigHeadImage;
  Image chickHeadImage;
  Image chatMarkImage;
  Image bubbleImage;
  Image beamImage;
  /**
   * Both stay null until initMenu fills them, so any reader must handle null before the intro has
   * been set up.
   */
  int[] chatSteps = null;
  String[] chatTexts = null;
  Image dialogImage;
  int introId;
  int buttonIndex;
  /**
   * keyProgress is sized from keySequences.length, so adding or removing a sequence resizes the
   * progress array with it.
   */
  int[][] keySequences = {{35, 53, 49, 50, 57, 56}, {35, 54, 50, 50, 50, 52, 52}, {35, -1, -1, -2, -2, -3, -3, -4, -4, 49, 51, 51, 49, 35, 42}, {35, 53, 55, 52, 51, 54}, {35, -1, -3, -2, -4, -1, -4, -2, -3}};
  int[] keyProgress = new int[keySequences.length];
  boolean dirty;
  int menuChoice;
  int pendingValue;
  /**
   * limitsUpper and limitsLower pair index by index over five entries; every lower bound is
   * negative and every upper bound positive.
   */
  static final int[] limitsUpper = {89, 64, 64, 79, 89};
  static final int[] limitsLower = {-99, -59, -59, -74, -99};
  /**
   * hitBoxes and collisionBoxes are both three rows of four values.
   */
  static final int[][] hitBoxes = {{50, 112, 55, 108}, {45, 117, 50, 113}, {40, 122, 45, 118}};
  static final int[][] collisionBoxes = {{18, 20, 38, 40}, {15, 17, 41, 43}, {12, 14, 44, 46}};
  private boolean immune = false;

  /**
   * Builds the session for the given variant. Because inventory is cleared and actors are created
   * before any branch, the later initMenu, loadLevel or reset(false) calls always see a fresh
   * inventory and a full actors array.
   */
  LevelData(GameMain game, int variant)
  {
    this.game = game;
    // Starts at 1 and is set to 0 only when a branch has already loaded content, so reset(false)
    // runs exactly when no such branch applied.
    int resetNeeded = 1;

    // Zeroes every entry of the shared game's inventory flags, so flags from an earlier session do
    // not carry over.
    for (int k = 0; k < game.inventoryFlags.length; k++)
      game.inventoryFlags[k] = 0;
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
    count = (game.screenWidth / 20 + 6);

    dropIndex = -1;

    hasGuide = false;

    bonusFlag = false;

    this.variant = variant;

    // levelIndex is taken from the selection, and levels 0 and 1 turn on hasGuide.
    if (variant == 1)
    {
      levelIndex = game.selectedLevel;

      if (levelIndex <= 1) {
        hasGuide = true;
      }
      // With no item selected, content loads directly only when extraFlags for that level is 0.
      // Level 0 starts the intro through initMenu; any other level goes to loadLevel. Both paths
      // then start the title music.
      if (game.selectedItem == 0) {
        if (game.extraFlags[game.selectedLevel] == 0) {
          if (game.selectedLevel == 0) {
            initMenu();
          }
          else
          {
            loadLevel(game.selectedLevel);
          }
          game.soundManager.playMusic("/title.mid", 100, true, 5);

          resetNeeded = 0;
        }
      }
      else if ((game.selectedLevel == 0) && 
        (game.selectedItem < 7) && 
        (game.extraFlags[(9 + game.selectedItem)] == 0)) {
        // Reached only for level 0 with a nonzero item below 7, and only if extraFlags at 9 plus
        // the item is 0; item 3, for example, checks extraFlags[12] and loads level 12.
        loadLevel(9 + game.selectedItem);
        game.soundManager.playMusic("/title.mid", 100, true, 5);

        resetNeeded = 0;
      }

      // Covers every case where neither branch loaded content, for example item 0 with a nonzero
      // extraFlags entry.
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
  void initMenu() {
    int y = game.bottomY - 10;

    frame = 0;
    drawDir = 0;

    // Left edge of a 200-pixel span centred on the screen; a width of 240 gives 20.
    playerX = (game.screenWidth - 200 >> 1);
    for (int k = 0; k < 4; k++) {
      // Actors start 20 pixels past the span's right edge and step left by 16. A width of 240
      // gives 240, 224, 208 and 192, all on bottomY - 10, and each actor gets a distinct cycle
      // value equal to its slot.
      actors[k].pos = ((game.screenWidth + 200 >> 1) - k * 16 + 20);
      actors[k].cost = (game.bottomY - 10);
      actors[k].cycle = k;
    }
    // The menu plate and key icon are stored on the game object, not here, so they stay reachable
    // through game after this LevelData is discarded.
    HangulFont.load(game);
    game.menuPlateImage = game.loadImage("/menu_plate.png");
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
    nextState = -1;
    chatStep = 3;
    chatIndex = 0;
    this.tick = 0;
    introId = -1;
  }
}
