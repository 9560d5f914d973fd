import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A story stage that runs in reverse (3_4_1.dat): the chicks thrown at a cell of kind 4
 * gather at the mirrored car spots around the pig before they move with it.
 */
public class ReverseStageTest {
	@Test
	public void theChicksReachTheirMirroredCarSpots() throws Exception {
		final GameMain game = GameRun.toMainMenu(-7);
		game.unlockedLevels = 2;
		game.unlockedNodes = 3;
		final LevelData level = GameRun.startStory(2, 3);
		GameRun.playUntil("play", 20000, () -> level.state == 1001);
		assertEquals(1, level.stageDirection);
		// Phases 0 to 3 close the gap to the spots, and from phase 4 on they move with the pig.
		final int[] gap = { -1 };
		new AutoPlayer(game).playUntil("the chicks on their spots", 40000, () -> {
			GameRun.onHost(() -> {
				if (level.actors[0].followMode == 4 && level.phase == 4) {
					gap[0] = 0;
					for (int i = 0; i < 4; i++) {
						gap[0] += Math.abs(level.playerX - LevelData.carOffsets[0][i] - level.actors[i].pos);
					}
				}
			});
			return gap[0] >= 0;
		});
		assertEquals(0, gap[0]);
		GameRun.assertNoErrors();
	}
}
