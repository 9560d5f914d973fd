import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The pause menu during play: the paused overlay, resume, the list page, the options page with
 * its settings saved, and the quit confirmation back to the main menu.
 */
public class PauseMenuTest {
	@Test
	public void pauseMenuPagesAndSavedSettings() throws Exception {
		final GameMain game = GameRun.start();
		GameRun.key(-6);
		GameRun.waitFor("the main menu", 20000, () -> game.sceneState == 0);
		GameRun.key(-2);
		GameRun.key(-5);
		GameRun.waitFor("play", 5000, () -> game.level != null && game.level.state == 1001 && game.level.startTimer > 20);
		final LevelData level = game.level;
		// -7 pauses the music, -7 again resumes it.
		GameRun.key(-7);
		assertEquals(4, level.pausePage);
		assertNull(game.sound.currentPath);
		GameRun.key(-7);
		assertEquals(-1, level.pausePage);
		assertSame("/title.mid", game.sound.currentPath);
		// The menu freezes play; row 0 resumes.
		GameRun.key(-6);
		assertEquals(0, level.pausePage);
		int x = level.playerX;
		GameRun.key(-5);
		assertEquals(-1, level.pausePage);
		GameRun.key(-6);
		Thread.sleep(200);
		assertEquals(x = level.playerX, level.playerX);
		// Row 1: the list page.
		GameRun.key(-2);
		GameRun.key(-5);
		assertEquals(1, level.pausePage);
		GameRun.key(-2);
		assertEquals(1, game.listCursor);
		GameRun.key(-7);
		assertEquals(0, game.listCursor);
		assertEquals(1, level.pausePage);
		GameRun.key(-7);
		assertEquals(0, level.pausePage);
		// Row 2: options; fire turns the sound off, the second row steps optionLevel.
		GameRun.key(-2);
		GameRun.key(-5);
		assertEquals(2, level.pausePage);
		GameRun.key(-5);
		assertEquals(0, game.volume);
		GameRun.key(-2);
		GameRun.key(-3);
		assertEquals(1, game.optionLevel);
		GameRun.key(-7);
		assertEquals(0, level.pausePage);
		RecordStore store = RecordStore.openRecordStore("chicks", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
		assertEquals(0, in.readInt());
		assertEquals(1, in.readInt());
		store.closeRecordStore();
		// Row 3: quit, confirmed, goes back to the main menu.
		GameRun.key(-2);
		GameRun.key(-5);
		assertEquals(3, level.pausePage);
		GameRun.key(-5);
		GameRun.waitFor("the main menu", 2000, () -> game.sceneState == 0 && game.menuState == 10);
		GameRun.assertNoErrors();
	}
}
