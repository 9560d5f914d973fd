/**
 * Shared integer, array and string constants that classes get by implementing or naming this
 * interface, so every field is implicitly public, static and final. Plain int groups such as
 * states, entity kinds, directions and key codes are compared by value. The nine-row background
 * tables describe how each world's far and near layers are built from numbered image pieces placed
 * at fixed x and y offsets. The arrays are final references, but any class can still write to
 * their contents. The string fields are classpath paths in the form SoundPlayer.startPlayer
 * expects, where the text after the first dot picks the decoder.
 */
public interface GameConstants {
    /**
     * The five states run from 0 to 4 with no gaps. OPTION_OFF and SOUND_NONE are also 0, so a
     * value only has meaning within its own group.
     */
    int STATE_INIT = 0;
    int STATE_MENU = 1;
    int STATE_PLAY = 2;
    int STATE_PAUSE = 3;
    int STATE_OVER = 4;
    /**
     * Entity kinds take 10 to 16, power-ups 20 and 21, and enemies 30, 40 and 41, so none of these
     * groups shares a value.
     */
    int ENTITY_PIG = 10;
    int ENTITY_CHICK = 11;
    int ENTITY_MOUSE = 12;
    int ENTITY_SPIDER = 13;
    int ENTITY_BAT = 14;
    int ENTITY_MOLE = 15;
    int ENTITY_FROG = 16;
    int POWERUP_SHIELD = 20;
    int POWERUP_SPEED = 21;
    int ENEMY_SNAIL = 30;
    int ENEMY_CANNON = 40;
    int ENEMY_HELICOPTER = 41;
    /**
     * The values in this group run from 1000 to 1050 and are all different. They stay clear of the
     * 2000 to 2006 range used by the direction and animation constants below.
     */
    int LEVEL_WIDTH = 1000;
    int LEVEL_HEIGHT = 1001;
    int TILE_SIZE = 1002;
    int SCROLL_SPEED = 1003;
    int JUMP_HEIGHT = 1005;
    int GRAVITY = 1020;
    int MAX_LIVES = 1030;
    int START_TIME = 1040;
    int BONUS_POINTS = 1050;
    int OPTION_OFF = 0;
    int DIRECTION_LEFT = 2000;
    int DIRECTION_RIGHT = 2001;
    int DIRECTION_UP = 2002;
    int DIRECTION_DOWN = 2003;
    int ANIM_IDLE = 2004;
    int ANIM_WALK = 2005;
    int ANIM_DAMAGE = 2006;
    int FRAME_DELAY = 30;
    /**
     * Nine rising entries, each 400 above the one before, from 800 to 4000.
     */
    int[] SCORE_THRESHOLDS = {
        800, 1200, 1600, 2000, 2400, 2800, 3200, 3600, 4000
    };
    /**
     * Four rising entries in steps of 2000.
     */
    int[] LEVEL_LIMITS = {
        2000, 4000, 6000, 8000
    };
    int SOUND_NONE = 0;
    int SOUND_MUSIC = 1;
    int SOUND_EFFECT = 2;
    int SOUND_VOICE = 3;
    /**
     * Every x in FAR_PIECE_X is below 427 (the largest is 412). Every x in NEAR_PIECE_X is below
     * 570 (the largest is 495).
     */
    int FAR_LAYER_WIDTH = 427;
    int FAR_LAYER_TOP = 125;
    int NEAR_LAYER_WIDTH = 570;
    int NEAR_LAYER_TOP = 85;
    /**
     * The two scrolling background layers of each world: row i of every table below belongs to
     * world i, so all of them need nine rows in the same order. These two give how many far
     * (bg_<world>_<i>.png) and near (bgs_<world>_<i>.png) pieces a world has.
     */
    int[] FAR_PIECE_COUNTS = {
        5, 4, 4, 3, 6, 5, 6, 5, 6
    };
    int[] NEAR_PIECE_COUNTS = {
        4, 1, 2, 5, 1, 2, 4, 1, 1
    };
    /**
     * Every value in row i is below FAR_PIECE_COUNTS[i]. For example, row 0 uses 0 to 4 against a
     * count of 5, and row 4 uses 0 to 5 against 6.
     */
    int[][] FAR_PIECE_INDEXES = {
        {
            0, 0, 1, 1, 1, 3, 3, 4, 4, 2, 2
        }, {
            0, 1, 2, 3
        }, {
            0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 3, 3
        }, {
            0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2
        }, {
            0, 1, 2, 3, 4, 5
        }, {
            2, 2, 0, 0, 1, 1, 3, 3, 3, 4, 4
        }, {
            0, 1, 2, 3, 3, 3, 4, 5, 5
        }, {
            0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4
        }, {
            0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5
        }
    };
    /**
     * Row i has as many entries as row i of FAR_PIECE_INDEXES (11, 4, 15, ...), one x per placed
     * piece within the layer's FAR_LAYER_WIDTH.
     */
    int[][] FAR_PIECE_X = {
        {
            39, 268, 117, 346, 384, 218, 5, 366, 210, 131, 332
        }, {
            0, 172, 5, 167
        }, {
            2, 58, 192, 371, 67, 8, 114, 182, 245, 313, 336, 114, 256, 153, 299
        }, {
            12, 176, 268, 83, 322, 377, 138, 66, 125, 244, 371
        }, {
            0, 41, 196, 251, 311, 353
        }, {
            67, 282, 143, 336, 2, 199, 5, 214, 291, 74, 118
        }, {
            38, 220, 321, 8, 291, 394, 165, 230, 265
        }, {
            21, 97, 170, 252, 324, 74, 280, 390, 66, 138, 222, 327, 16, 226,
                387, 10, 196, 368
        }, {
            16, 103, 156, 210, 256, 329, 365, 130, 216, 402, 18, 160, 284, 314,
                412, 101, 256, 308, 387, 14, 239, 354
        }
    };
    /**
     * Row lengths match FAR_PIECE_INDEXES row by row, one y per placed piece below the layer's
     * top.
     */
    int[][] FAR_PIECE_Y = {
        {
            5, 11, 46, 52, 53, 73, 76, 77, 6, 40, 3
        }, {
            0, 0, 50, 50
        }, {
            24, 79, 1, 23, 34, 76, 0, 57, 71, 5, 61, 64, 22, 33, 79
        }, {
            4, 31, 2, 2, 52, 9, 6, 72, 79, 76, 78
        }, {
            38, 2, 17, 7, 15, 5
        }, {
            37, 37, 5, 5, 47, 47, 8, 32, 4, 42, 1
        }, {
            11, 53, 7, 83, 42, 12, 5, 27, 20
        }, {
            15, 31, 4, 6, 26, 8, 59, 19, 61, 9, 50, 2, 70, 17, 53, 10, 61, 9
        }, {
            14, 40, 14, 41, 18, 38, 32, 16, 12, 13, 14, 52, 60, 16, 49, 8, 57,
                42, 12, 76, 24, 12
        }
    };
    /**
     * The far-table rule holds here against NEAR_PIECE_COUNTS. Row 3 uses 0 to 4 against a count
     * of 5. Rows whose count is 1 (rows 1, 4, 7 and 8) use only index 0.
     */
    int[][] NEAR_PIECE_INDEXES = {
        {
            0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 3
        }, {
            0, 0, 0
        }, {
            0, 0, 0, 0, 1, 1
        }, {
            0, 0, 0, 1, 1, 1, 2, 2, 3, 4, 4
        }, {
            0, 0, 0
        }, {
            0, 0, 1
        }, {
            0, 0, 0, 1, 1, 2, 3
        }, {
            0
        }, {
            0, 0
        }
    };
    /**
     * Row i pairs entry by entry with row i of NEAR_PIECE_Y and NEAR_PIECE_INDEXES. All three
     * have the same length in every row.
     */
    int[][] NEAR_PIECE_X = {
        {
            0, 120, 240, 450, 45, 165, 285, 375, 495, 52, 382, 364
        }, {
            0, 190, 380
        }, {
            0, 113, 285, 457, 213, 385
        }, {
            0, 214, 365, 65, 279, 430, 119, 484, 193, 10, 375
        }, {
            0, 376, 194
        }, {
            0, 316, 254
        }, {
            17, 204, 420, 162, 341, 379, 0
        }, {
            0
        }, {
            0, 285
        }
    };
    /**
     * Every y here is at most 64, below NEAR_LAYER_TOP of 85. The far y values reach at most 83,
     * below FAR_LAYER_TOP of 125.
     */
    int[][] NEAR_PIECE_Y = {
        {
            3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 64
        }, {
            2, 2, 2
        }, {
            2, 2, 2, 2, 7, 7
        }, {
            51, 50, 51, 8, 7, 8, 3, 3, 34, 16, 16
        }, {
            1, 1, 1
        }, {
            2, 2, 13
        }, {
            2, 2, 2, 29, 30, 30, 61
        }, {
            1
        }, {
            0, 0
        }
    };
    /**
     * There are nine entries, as many as the rows of the piece tables, so indexing by the same
     * world number keeps colours and pieces together.
     */
    int[] SKY_COLORS = {
        15646182, 14070389, 14671871, 14408533, 16633253, 16746820, 7861440,
            16749056, 0
    };
    /**
     * Same packing as SKY_COLORS, with nine entries in both.
     */
    int[] GROUND_COLORS = {
        16476618, 11833685, 11983103, 16758272, 16041063, 16611200, 5232799,
            15621224, 7180970
    };
    /**
     * Each path starts with '/', so Class.getResourceAsStream looks it up from the classpath root
     * rather than from the calling class's package. SoundPlayer decodes a path ending in "wav" as
     * audio/x-wav and anything else, here "mid", as audio/midi.
     */
    String TITLE_MUSIC_PATH = "/title.mid";
    String WORLD_MAP_MUSIC_PATH = "/world_map.mid";
    String CURSOR_SOUND_PATH = "/cursor.mid";
    String SELECT_SOUND_PATH = "/select.mid";
    String STAGE_START_MUSIC_PATH = "/stage_start.mid";
    String PIG_WALK_MUSIC_PATH = "/pig_walk.mid";
    /**
     * SoundPlayer compares paths with ==. These literals are compile-time constants and therefore
     * interned, so passing the same constant twice gives the same reference and does not restart a
     * sound that is already playing.
     */
    String CHICK_DAMAGE_SOUND_PATH = "/chick_damage.wav";
    String CHICK_THROWN_SOUND_PATH = "/chick_thrown.wav";
    String BUMP_OBSTACLE_SOUND_PATH = "/bump_obstacle.wav";
    String BUMP_MONSTER_SOUND_PATH = "/bump_monster.wav";
    String BUMP_STONE_SOUND_PATH = "/bump_stone.wav";
    String CANNON_FIRE_SOUND_PATH = "/cannon_fire.wav";
    String CANNON_WICK_SOUND_PATH = "/cannon_wick.wav";
    String FAST_FLY_SOUND_PATH = "/fast_fly.wav";
    String PIG_DAMAGE_SOUND_PATH = "/pig_damage.wav";
    String PIG_FALL_MUSIC_PATH = "/pig_fall.mid";
    String PIG_SWING_SOUND_PATH = "/pig_swing.wav";
    String HELICOPTER_SOUND_PATH = "/helicopter.wav";
    String HELICOPTER_LOOP_SOUND_PATH = "/helicopter_l.wav";
    String ITEM_POINT_MUSIC_PATH = "/item_point.mid";
    String ITEM_TECH_SOUND_PATH = "/item_tech.wav";
    String FROG_SOUND_PATH = "/frog.wav";
    String SNAIL_SOUND_PATH = "/snail.wav";
    String MOUSE_SOUND_PATH = "/mouse.wav";
    String SPIDER_SOUND_PATH = "/spider.wav";
    String BAT_SOUND_PATH = "/bat.wav";
    String BEAR_AX_SOUND_PATH = "/bear_ax.wav";
    String MOLE_SOUND_PATH = "/mole.wav";
    String PIERROT_SOUND_PATH = "/pierrot.wav";
    String MON_FLY_SOUND_PATH = "/mon_fly.wav";
    String SUCCESS_MUSIC_PATH = "/success.mid";
    String FAILURE_MUSIC_PATH = "/failure.mid";
    String CHAT_SOUND_PATH = "/chat.wav";
    String GO_SOUND_PATH = "/go.wav";
    String CHICK_SOUND_PATH = "/chick.wav";
    String PIG_SOUND_PATH = "/pig.wav";
    int PLAYER_START_X = 20;
    int PLAYER_START_Y = 24;
    int PLAYER_WIDTH = 17;
    int PLAYER_HEIGHT = 36;
    int ENEMY_SPAWN_X = 40;
    int ENEMY_SPAWN_Y = 33;
    int ANIM_FRAME_STEP = 6;
    int ANIM_FRAME_COUNT = 10;
    int ANIM_LOOP_COUNT = 3;
    /**
     * NO_TARGET and the error codes are distinct negative values (-1 to -7, and -10), so none of
     * them clashes with a non-negative index.
     */
    int NO_TARGET = -1;
    int ERROR_CODE_A = -2;
    int ERROR_CODE_B = -3;
    int ERROR_CODE_C = -4;
    int ERROR_CODE_D = -5;
    int ERROR_CODE_E = -10;
    int ERROR_CODE_F = -7;
    int ERROR_CODE_G = -6;
    /**
     * KEY_CODE_0 to KEY_CODE_9 are 48 to 57, the character codes of '0' to '9'. So KEY_CODE_n
     * minus KEY_CODE_0 gives the digit n.
     */
    int KEY_CODE_0 = 48;
    int KEY_CODE_1 = 49;
    int KEY_CODE_2 = 50;
    int KEY_CODE_3 = 51;
    int KEY_CODE_4 = 52;
    int KEY_CODE_5 = 53;
    int KEY_CODE_6 = 54;
    int KEY_CODE_7 = 55;
    int KEY_CODE_8 = 56;
    int KEY_CODE_9 = 57;
}
