import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The intro of level 0: its lines advance with fire, # skips to the walk, and play begins with the
 * intro marked as seen and saved.
 */
public class DialogueTest {
	@Test
	public void introRunsIntoPlay() throws Exception {
		final GameMain game = GameRun.toMainMenu(-7);
		final LevelData level = GameRun.startStory(0, 0);
		assertEquals(1020, level.state);
		assertEquals(1, game.chapterSeen[0]);
		GameRun.waitFor("the first line", 5000, () -> (level.chatStep & 1) == 1);
		int line = level.chatIndex;
		GameRun.key(-5);
		assertEquals(line + 1, level.chatIndex);
		// Keys are ignored while the scene walks (even chatStep).
		GameRun.playUntil("play", 30000, () -> level.state == 1001);
		assertTrue(level.chatSteps == null);
		javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("chicks", false);
		assertTrue(store.getRecordSize(1) > 0);
		store.closeRecordStore();
		assertEquals(1, new GameMain(game.app).chapterSeen[0]);
		GameRun.assertNoErrors();
	}
}
