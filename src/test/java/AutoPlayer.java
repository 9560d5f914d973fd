/**
 * Plays a running LevelData from the test thread. Once per frame it reads the level on the host's
 * event thread and, when the pig is ready and the next significant cell (zoneKind at
 * currentZone) is the right number of frames ahead, presses that cell's lane key. The frames are
 * counted at the speed chooseSpeed gives the pig on each cell it crosses: 7 px on a level cell, 5
 * on a slope.
 */
class AutoPlayer {
	/**
	 * Per cell kind: how many frames before the pig reaches the cell's near edge the key goes in
	 * (0: nothing to do), found by playing each mode with the values around it. Kinds 2 and 3 are
	 * cleared when the throw resolves (phase 3) at most 4 steps short of the cell, kind 4 jumps
	 * from 7 frames ahead, a stone (5) is bumped from 6 or 7 and a hook (6) is caught from 10 on
	 * lanes 0 and 2, 12 on lane 1. Traps 10 to 12 are set off at 16, so that they have moved out of
	 * the way before the pig gets there. Monsters 20 to 38 approach the pig in step with it,
	 * so they too have fixed windows; 23 and 26 take two hits, and 27 to 29 and 36 throw something
	 * that must be knocked back too, so for those the key is pressed again whenever the pig is
	 * ready, from a few frames earlier on.
	 */
	static final int[] FRAMES = { 0, 0, 8, 8, 7, 7, 10, 0, 0, 0, 16, 16, 16, 12, 0, 0, 0, 0, 0, 0,
			11, 10, 9, 12, 12, 11, 14, 22, 18, 19, 9, 9, 8, 9, 12, 11, 18, 8, 10 };
	/** Lane of the throw per kind 20 to 38: 0 up (key 2), 1 level (key 5), 2 down (key 8). */
	static final String MONSTER_LANES = "1111000100020122210";

	final GameMain game;
	/** Keys pressed, keys that reached the game a frame or more after the one they were meant for. */
	int presses, late;
	/** Times the strip was extended: windowStart falls back by the generator's crop when scroll runs. */
	int extensions;
	private int tick = -1, pressTick = -1, lastWindowStart;

	AutoPlayer(GameMain game) {
		this.game = game;
	}

	/**
	 * Plays until the check holds. Polls every 2 ms; on the first poll after each new play frame
	 * it presses the key keyFor asks for, so the key lands before the next frame.
	 */
	void playUntil(String what, long millis, GameRun.Check check) throws Exception {
		final int[] key = new int[1];
		long end = System.currentTimeMillis() + millis;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			GameRun.onHost(new Runnable() {
				public void run() {
					key[0] = poll(game.level);
				}
			});
			if (key[0] != 0) {
				GameRun.key(key[0]);
				presses++;
			}
			Thread.sleep(2);
		}
	}

	/** Runs on the host between two frames: the key to press now, or 0. */
	int poll(LevelData l) {
		if (l == null || l.tick == tick) {
			return 0;
		}
		if (pressTick >= 0 && l.actionState != 1 && l.tick - l.phase > pressTick) {
			late++;
		}
		pressTick = -1;
		if (l.windowStart < lastWindowStart - 40) {
			extensions++;
		}
		lastWindowStart = l.windowStart;
		tick = l.tick;
		int key = keyFor(l);
		if (key != 0) {
			pressTick = tick;
		}
		return key;
	}

	/** The key the pig needs now, or 0. */
	static int keyFor(LevelData l) {
		int kind = l.zoneKind;
		if (l.state != 1001 || l.pausePage >= 0 || kind >= FRAMES.length || FRAMES[kind] == 0 || !l.isReady()) {
			return 0;
		}
		int lane = 1;
		if (kind == 6) {
			lane = l.cellIconType(l.cellIcons[l.currentZone]);
		} else if (kind >= 10 && kind <= 12) {
			lane = kind - 10;
		} else if (kind >= 20) {
			lane = MONSTER_LANES.charAt(kind - 20) - '0';
		}
		int frames = framesTo(l, l.currentZone);
		int window = FRAMES[kind] + (kind == 6 && lane == 1 ? 2 : 0);
		return frames > 2 && frames <= window ? 50 + 3 * lane : 0;
	}

	/** Frames the pig needs to reach the near edge of cell c, at 7 px on level cells and 5 on slopes. */
	static int framesTo(LevelData l, int c) {
		int step = l.stageDirection == 0 ? 1 : -1;
		int edge = (c + l.stageDirection) * 20;
		int n = 0;
		for (int x = l.playerX; (edge - x) * step > 0 && n < 99; n++) {
			x += step * (l.cellIconType(l.cellIcons[l.tileAt(x)]) == 1 ? 7 : 5);
		}
		return n;
	}
}
