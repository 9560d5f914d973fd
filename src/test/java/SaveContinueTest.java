import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Progress and settings kept in RMS: a level cleared and a setting changed are found again by a
 * game started afterwards, with the stage map on the next level.
 */
public class SaveContinueTest {
	@Test
	public void aRestartFindsTheProgressAndTheSettings() throws Exception {
		final GameMain game = GameRun.toMainMenu(-6);
		game.unlockedNodes = 6;
		final LevelData level = GameRun.startStory(0, 6);
		GameRun.playUntil("play", 10000, () -> level.state == 1001 && level.startTimer > 20);
		// The options page: the second row steps optionLevel down from 0 to 4, saved on leaving.
		GameRun.key(-6);
		GameRun.key(-2);
		GameRun.key(-2);
		GameRun.key(-5);
		GameRun.key(-2);
		GameRun.key(-5);
		GameRun.key(-7);
		GameRun.key(-2);
		GameRun.key(-2);
		GameRun.key(-5);
		assertEquals(-1, level.pausePage);
		GameRun.playUntil("the result", 20000, () -> level.state == 1003 && level.resultFrame >= 2);
		GameRun.key(-5);
		GameRun.key(-5);
		GameRun.waitFor("the stage map", 2000, () -> game.sceneState == 0 && game.menuState == 20);

		GameMain restarted = new GameMain(game.app);
		assertEquals(1, restarted.unlockedLevels);
		assertEquals(0, restarted.unlockedNodes);
		assertEquals(1, restarted.selectedLevel);
		assertEquals(0, restarted.selectedNode);
		assertArrayEquals(game.levelStars, restarted.levelStars);
		assertEquals(level.rank, restarted.levelStars[6]);
		assertArrayEquals(game.scores, restarted.scores);
		assertEquals(game.gold, restarted.gold);
		assertEquals(4, restarted.optionLevel);
		assertEquals(4, restarted.volume);
		GameRun.assertNoErrors();
	}
}
