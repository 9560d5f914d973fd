/*
 * Starts the game, sends key -7 on the title, waits up to 20 s for scene state 0 with menu state
 * 10, then expects volume 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	@Test
	public void titleLeadsToMainMenu() throws Exception {
		final GameMain game = GameRun.start();
		GameRun.key(-7);
		GameRun.waitFor("the main menu", 20000, new GameRun.Check() {
			public boolean holds() {
				return game.sceneState == 0 && game.menuState == 10;
			}
		});
		assertEquals(0, game.volume);
	}
}
