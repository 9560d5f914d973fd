import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A story stage played without keys: every fall costs a life and the fifth ends the game in the
 * retry menu; retry rebuilds the stage and the confirmed quit goes back to the main menu.
 */
public class GameOverTest {
	@Test
	public void gameOverRetryAndQuit() throws Exception {
		final GameMain game = GameRun.toMainMenu(-7);
		final LevelData level = GameRun.startStory(0, 1);
		GameRun.playUntil("game over", 40000, () -> level.state == 1005
				&& level.playerY >= game.screenHeight - level.baseY2 + 31);
		assertEquals(0, level.choice);
		assertEquals(0, level.menuChoice);
		// Row 0 rebuilds the stage from its first file and plays on.
		GameRun.key(-5);
		assertEquals(1001, level.state);
		assertEquals(10, level.health);
		assertEquals(0, game.stagePart);
		assertEquals(3, level.cellIndex);
		GameRun.playUntil("game over again", 40000, () -> level.state == 1005
				&& level.playerY >= game.screenHeight - level.baseY2 + 31);
		// Row 1 asks first; cancel returns to the menu, confirm quits to the main menu.
		GameRun.key(-2);
		GameRun.key(-5);
		assertEquals(1, level.menuChoice);
		GameRun.key(-4);
		GameRun.key(-5);
		assertEquals(0, level.menuChoice);
		GameRun.key(-5);
		GameRun.key(-5);
		GameRun.waitFor("the main menu", 2000, () -> game.sceneState == 0 && game.menuState == 10);
		GameRun.assertNoErrors();
	}
}
