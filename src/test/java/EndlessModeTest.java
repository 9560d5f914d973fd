import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The endless modes, each started from the main menu: AutoPlayer plays until the generator has
 * extended the strip twice, then lets the pig die. The mode's best score and best combo are kept
 * and saved, and a worse run after a retry does not lower them. Modes 1 and 2 are here, 3 and 4 in
 * EndlessModeThreeFourTest: two modes take about 40 s in real time.
 */
public class EndlessModeTest {
	@Test
	public void gapsAndHooksKeepTheirBestScoreAndCombo() throws Exception {
		GameMain game = GameRun.toMainMenu(-7);
		play(game, 1);
		play(game, 2);
		GameRun.assertNoErrors();
	}

	/**
	 * Plays main-menu row 1 to 4 (variant row + 1) until the strip has been extended twice, then
	 * lets the pig die. AutoPlayer misses now and then, so a run that ends sooner is retried, up to
	 * four runs; the best of them must be the one kept.
	 */
	static void play(final GameMain game, int row) throws Exception {
		for (int i = 0; i < row; i++) {
			GameRun.key(-2);
		}
		GameRun.key(-5);
		final int variant = row + 1;
		GameRun.waitFor("play", 5000, () -> game.level != null && game.level.state == 1001);
		final LevelData level = game.level;
		assertEquals(variant, level.variant);
		int score = 0, combo = 0, extensions = 0;
		for (int run = 0; run < 4 && extensions < 2; run++) {
			if (run > 0) {
				// Fire turns the result into the retry menu, whose row 0 plays again.
				GameRun.key(-5);
				assertEquals(0, level.choice);
				GameRun.key(-5);
				GameRun.waitFor("the retry", 5000, () -> level.state == 1001);
			}
			final AutoPlayer player = new AutoPlayer(game);
			player.playUntil("two extensions", 60000, () -> player.extensions >= 2 || level.state == 1005);
			extensions = player.extensions;
			System.out.println("mode " + row + ": " + extensions + " extensions, " + player.presses + " keys ("
					+ player.late + " late), score " + level.baseScore + ", combo " + level.bestCombo);
			waitForResult(game, level);
			score = Math.max(score, level.baseScore);
			combo = Math.max(combo, level.bestCombo);
			assertEquals(score, game.scores[variant - 1]);
			assertEquals(combo, game.bestCombos[variant - 1]);
			assertSaved(game, variant, score, combo);
		}
		assertTrue("mode " + row + " was not extended twice", extensions >= 2);
		assertTrue(combo > 0);
		// Retried and unplayed, the pig dies at the first obstacle: a worse run keeps the best.
		GameRun.key(-5);
		GameRun.key(-5);
		GameRun.waitFor("the retry", 5000, () -> level.state == 1001);
		waitForResult(game, level);
		assertTrue(level.baseScore < score);
		assertEquals(score, game.scores[variant - 1]);
		assertEquals(combo, game.bestCombos[variant - 1]);
		assertSaved(game, variant, score, combo);
		// Back to the main menu: leave the result, retry menu row 1, confirm.
		GameRun.key(-5);
		GameRun.key(-2);
		GameRun.key(-5);
		GameRun.key(-5);
		GameRun.waitFor("the main menu", 5000, () -> game.sceneState == 0 && game.menuState == 10);
	}

	/** Waits for the result screen (choice -1), shown once the dead pig has fallen out of view. */
	static void waitForResult(final GameMain game, final LevelData level) throws Exception {
		GameRun.waitFor("the result", 30000, () -> level.state == 1005 && level.choice == -1
				&& level.playerY >= game.screenHeight - level.baseY2 + 31);
	}

	/** Record 1 of store "chicks" holds, after the progress fields, the five score and combo pairs. */
	static void assertSaved(GameMain game, int variant, int score, int combo) throws Exception {
		RecordStore store = RecordStore.openRecordStore("chicks", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		in.skipBytes(4 + 4 + game.levelStars.length + 2 + (variant - 1) * 8);
		assertEquals(score, in.readInt());
		assertEquals(combo, in.readInt());
	}
}
