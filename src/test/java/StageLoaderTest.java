import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LevelData.loadLevel() on stage files written here: the little-endian cell count, the direction,
 * the kinds and icons, the heights the slopes give, the counts, the goal and the item records.
 */
public class StageLoaderTest {
	static GameMain game;

	@BeforeClass
	public static void start() throws Exception {
		game = GameRun.start();
	}

	/** Writes <level+1>_<node+1>_1.dat beside the test classes, where the loader finds it. */
	static LevelData load(int direction, byte[] kinds, byte[] icons, byte[] items) throws Exception {
		File dir = new File(StageLoaderTest.class.getResource("StageLoaderTest.class").toURI()).getParentFile();
		FileOutputStream out = new FileOutputStream(new File(dir, "9_12_1.dat"));
		byte[] count = new byte[4];
		GameMain.writeInt(count, 0, kinds.length);
		out.write(count);
		out.write(direction);
		out.write(kinds);
		out.write(icons);
		out.write(items);
		out.close();
		game.selectedLevel = 8;
		game.selectedNode = 11;
		game.stagePart = 0;
		LevelData level = new LevelData(game, 1);
		level.loadLevel();
		return level;
	}

	static byte[] cells(int length, int... pairs) {
		byte[] cells = new byte[length];
		java.util.Arrays.fill(cells, (byte) 1);
		for (int i = 0; i < pairs.length; i += 2) {
			cells[pairs[i]] = (byte) pairs[i + 1];
		}
		return cells;
	}

	@Test
	public void forwardStage() throws Exception {
		// A hole at 3, a monster at 6, a rock at 8 and the goal at 10; cell 2 climbs, cell 5 descends.
		byte[] kinds = cells(270, 3, 2, 6, 20, 8, 5, 10, 90);
		byte[] icons = cells(270, 2, 0, 5, 2);
		// Two items: type 3 in zone 4 at column 7, and type 1 in zone 6 at column 260 (0x0104).
		LevelData level = load(0, kinds, icons, new byte[] { 0x34, 7, 0, 0x16, 4, 1 });
		assertEquals(270, level.cellCount);
		assertEquals(0, level.stageDirection);
		assertArrayEquals(new int[] { 181, 181, 161, 161, 161, 161, 181, 181 }, java.util.Arrays.copyOf(level.cellHeights, 8));
		assertEquals(1, level.layoutCount);
		assertEquals(1, level.obstacleCount);
		assertEquals(3, level.challengeCount);
		assertEquals(200, level.goalDistance);
		assertEquals((game.screenWidth >> 1) - 200 - 10, level.limit);
		assertEquals(2, level.itemCount);
		assertEquals(2, level.itemTotal);
		assertEquals(3, level.items[0].type);
		assertEquals(4, level.items[0].rowOffset);
		assertEquals(7, level.items[0].column);
		assertEquals(1, level.items[1].type);
		assertEquals(260, level.items[1].column);
		assertEquals(260 * 20, level.items[1].x);
		assertEquals(0, level.cursorA);
		assertEquals(0, level.obstacleCursorA);
	}

	@Test
	public void reverseStageStartsItsCursorsAtTheEnd() throws Exception {
		LevelData level = load(1, cells(40, 5, 91, 20, 20, 22, 21, 30, 5, 33, 5), cells(40),
				new byte[] { 0x10, 33, 0, 0x10, 35, 0 });
		assertEquals(1, level.stageDirection);
		assertEquals((40 - 2 - 5) * 20, level.goalDistance);
		assertEquals(1, level.cursorA);
		assertEquals(1, level.obstacleCursorA);
		assertEquals(1, level.itemCursorA);
		assertEquals(level.cellOffsetX(39), level.effectStartX);
	}

	@Test
	public void aMissingStageFileSendsBackToTheMap() throws Exception {
		game.selectedLevel = 8;
		game.selectedNode = 11;
		game.stagePart = 5;
		LevelData level = new LevelData(game, 1);
		level.loadLevel();
		assertEquals(2000, game.stageLoadError);
		assertEquals(1, game.nextScene);
	}
}
