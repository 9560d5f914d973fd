/*
 * Sets up one chapter of play and its starting values. loadLevel places four actors, loads sprite
 * images and picks the chapter's dialogue lines. reset clears the play counters and adds the
 * equipped item's bonuses from three parallel tables. Both read screen size, level selection and
 * inventory from the shared game object and write results into this object's fields and a few of
 * game's. loadLevel leaves state at 1030, and a full reset (skipLoad false) sets it to 1000.
 */
import javax.microedition.lcdui.Image;

class LevelData implements GameConstants {
    GameMain game;
    CursorTracker[] actors;
    int state;
    int tick;
    int variant;
    int cueSlot;
    int offsetY;
    int cursorX;
    int hiddenTimer;
    int chatStep;
    int chatIndex;
    int bonus;
    int blinkFrame;
    int swingAngle;
    int angle;
    int frame;
    int playerX;
    int bounceDir;
    int bonusLevel;
    int energy;
    int blinkTimer;
    int ammo;
    int effectTimer;
    int drawDir;
    int bossPhase;
    int aiState;
    int hurtTimer;
    int nextState;
    int bumpDirection;
    int collided;
    int choice2;
    int frogMode;
    int bonus2;
    int bonusScore;
    int aboutFlag;
    int baseScore;
    int bonusNumber;
    int bestCombo;
    int baseY;
    int angle2;
    int bounceCount;
    int comboCount;
    int comboTimer;
    int difficulty;
    boolean paused;
    boolean newRecord;
    static final int rowHeight = 24;
    /**
     * Added to bonus2 per equipped item id when variant is 1. Values rise by 2 every three ids, so
     * ids 0..2 give 2 and ids 15..17 give 12. All three tables have 18 entries indexed by the same
     * item id, so an id outside 0..17 throws.
     */
    static final int[] frameDurations = new int[] {
        2, 2, 2, 4, 4, 4, 6, 6, 6, 8, 8, 8, 10, 10, 10, 12, 12, 12
    };
    /**
     * Extra ammo per item id. Only ids 1, 4, 7, 10, 13 and 16 are non-zero, from 30 upward in
     * steps of 20.
     */
    static final int[] offsetsA = new int[] {
        0, 30, 0, 0, 50, 0, 0, 70, 0, 0, 90, 0, 0, 110, 0, 0, 130, 0
    };
    /**
     * Extra aboutFlag per item id. Only ids 2, 5, 8, 11, 14 and 17 are non-zero, from 5 to 30.
     * Together with offsetsA, each id adds to at most one of ammo and aboutFlag.
     */
    static final int[] offsetsB = new int[] {
        0, 0, 5, 0, 0, 10, 0, 0, 15, 0, 0, 20, 0, 0, 25, 0, 0, 30
    };
    /**
     * Nine slots, but loadLevel fills only index 7.
     */
    Image[] blockImages = new Image[9];
    Image pigWalkImage;
    Image bulletImage;
    Image chickWalkImage;
    Image pigHeadImage;
    Image chickHeadImage;
    Image chatMarkImage;
    // speaker of each chat line, parallel to chatTexts
    int[] chatSteps = null;
    String[] chatTexts = null;

    /**
     * Prepares a chapter and leaves state at 1030 with the chat counters at zero. Chapters without
     * a case, such as 0 or 9, keep both chat arrays null, so code that reads them must check for
     * null.
     */
    void loadLevel(int chapter) {
        int startIndex = 0;
        int bottomRow = game.bottomY - 10;
        frame = 0;
        drawDir = 0;
        // Centres a 200-pixel span: with screenWidth 240, playerX is (240 - 200) >> 1 = 20.
        playerX = (game.screenWidth - 200) >> 1;
        // Lines the four actors up leftward from playerX in 16-pixel steps, starting 20 back. With
        // playerX 20 their pos values are 0, -16, -32 and -48. actors must already hold at least
        // four non-null trackers, and cycle gets the index 0..3.
        for (int i = 0; i < 4; i++) {
            actors[i].pos = playerX - i * 16 - 20;
            actors[i].cost = game.bottomY - 10;
            actors[i].cycle = i;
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
        nextState = -1;
        chatIndex = chatStep = 0;
        tick = 0;
    }

    /**
     * Restores the play counters for a new attempt and applies the equipped item's bonuses. With
     * skipLoad true it stops after the counters, leaving state, cursorX and chickWalkImage as they
     * were.
     */
    void reset(boolean skipLoad) {
        // Runs first with the current equippedSlot; the same slot is read again below to look up
        // the item id.
        game.consumeItem(game.equippedSlot, true);
        game.bgScrollX = game.bgScrollY = 0;
        cueSlot = 0;
        offsetY = 0;
        blinkFrame = swingAngle = -1;
        angle = -90;
        aiState = -3;
        bounceDir = -1;
        bonusLevel = energy = blinkTimer = 0;
        ammo = 300;
        effectTimer = hurtTimer = bossPhase = 0;
        paused = false;
        hiddenTimer = 0;
        // Starts negative because the result of randomRange(5, 25) is negated.
        bonus = -game.randomRange(5, 25);
        choice2 = frogMode = 0;
        nextState = bumpDirection = collided = -1;
        angle2 = bounceCount = comboCount = comboTimer = 0;
        // The layoutTable entry for the selected level and item, scaled by 20: an entry of 3 gives
        // baseY 60.
        baseY = layoutTable[game.selectedLevel][game.selectedItem] * 20;
        baseScore = bonusNumber = bestCombo = difficulty = bonusScore = 0;
        aboutFlag = 10;
        tick = 0;
        // The item bonuses below also apply only for variant 1. Variant 1 therefore starts at 10
        // plus the item's frameDurations entry, and every other variant stays at 2.
        if (variant == 1) {
            bonus2 = 10;
        } else {
            bonus2 = 2;
        }
        int itemId;
        // The lookup runs only when equippedSlot is non-negative and that slot holds a
        // non-negative id; the assignment inside the condition stores the id. Example with variant
        // 1 and id 4: bonus2 = 10 + 4 = 14, ammo = 300 + 50 = 350, and aboutFlag stays 10 because
        // offsetsB[4] is 0.
        if (game.equippedSlot >= 0 && (itemId = game.inventoryIds[game.equippedSlot]) >= 0) {
            if (variant == 1) {
                bonus2 += frameDurations[itemId];
                ammo += offsetsA[itemId];
                aboutFlag += offsetsB[itemId];
            }
        } else {
            // bulletImage is cleared only when nothing is equipped. With an item equipped it keeps
            // whatever reference it already had.
            bulletImage = null;
        }
        newRecord = false;
        // Returning here skips the image reload and the state and cursorX assignments below.
        if (skipLoad) {
            return;
        }
        chickWalkImage = game.loadImage("/chick_walk.png");
        // Set only on a full reset, after every counter above is in place.
        state = 1000;
        if (variant == 1) {
            cursorX = 12;
        } else {
            cursorX = 9;
        }
    }
}
