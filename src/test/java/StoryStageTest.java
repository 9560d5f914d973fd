import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A story stage from the stage map through its hint, its goal and its result pages, with the
 * rewards worked out by the stage's own formulas and saved, back to the map with the next node
 * open.
 */
public class StoryStageTest {
	@Test
	public void firstNodeIsClearedAndRewarded() throws Exception {
		final GameMain game = GameRun.toMainMenu(-7);
		game.chapterSeen[0] = 1;
		final LevelData level = GameRun.startStory(0, 0);
		GameRun.playUntil("the hint", 20000, () -> level.state == 1040);
		GameRun.playUntil("the result", 20000, () -> level.state == 1003 && level.resultFrame >= 2);
		int rank = level.rank;
		int points = (level.baseScore * (100 + LevelData.scoreOffsets[5 - rank]) + 50) / 100 + level.health * 50;
		assertEquals(rank, game.levelStars[0]);
		assertEquals(points, level.points);
		assertEquals(points, game.scores[0]);
		assertEquals(level.goldTenths / 10, game.gold);
		assertEquals(1, game.unlockedNodes);
		assertEquals(1, game.selectedNode);
		assertEquals(1, game.savedNode);
		GameRun.key(-5);
		assertEquals(1, level.resultPage);
		GameRun.key(-5);
		GameRun.waitFor("the stage map", 2000, () -> game.sceneState == 0 && game.menuState == 20);
		assertEquals(1, game.lastNode(0));
		// The save holds the stars and the opened node.
		GameMain restarted = new GameMain(game.app);
		assertEquals(rank, restarted.levelStars[0]);
		assertEquals(1, restarted.unlockedNodes);
		assertEquals(points, restarted.scores[0]);
		GameRun.assertNoErrors();
	}
}
