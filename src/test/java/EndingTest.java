import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Clearing the last node of the last level plays the ending, marks it seen and goes back to the
 * main menu.
 */
public class EndingTest {
	@Test
	public void lastLevelClearPlaysTheEnding() throws Exception {
		final GameMain game = GameRun.toMainMenu(-7);
		game.unlockedLevels = 8;
		game.unlockedNodes = 10;
		final LevelData level = GameRun.startStory(8, 10);
		GameRun.playUntil("the result", 20000, () -> level.state == 1003 && level.resultFrame >= 2);
		assertEquals(9, game.unlockedLevels);
		assertEquals(4, game.selectedLevel);
		assertTrue(level.endingPending);
		GameRun.key(-5);
		GameRun.key(-5);
		GameRun.playUntil("the ending", 5000, () -> level.state == 1050);
		GameRun.playUntil("the main menu", 60000, () -> game.sceneState == 0 && game.menuState == 10);
		assertEquals(1, game.chapterSeen[9]);
		assertEquals(1, new GameMain(game.app).chapterSeen[9]);
		GameRun.assertNoErrors();
	}
}
