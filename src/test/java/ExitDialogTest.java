/*
 * Leaves the title with -7, opens sceneState 3 with -1 and -5, and cancels with -6 back to
 * menuState 10; -5 and -7 then show splash state 1, and a last -7 replaces the running MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitDialogTest {
	@Test
	public void exitAsksTwiceAndCancelGoesBackToTheMenu() throws Exception {
		final GameMain game = GameRun.start();
		GameRun.key(-7);
		GameRun.waitFor("the main menu", 20000, () -> game.sceneState == 0);
		GameRun.key(-1);
		GameRun.key(-5);
		assertEquals(3, game.sceneState);
		GameRun.key(-6);
		assertEquals(0, game.sceneState);
		assertEquals(10, game.menuState);
		GameRun.key(-5);
		GameRun.key(-7);
		assertEquals(1, game.splash.state);
		assertEquals(3, game.sceneState);
		// Kept so the wait can tell when the host has put another MIDlet in its place.
		Object midlet = MIDletBridge.getCurrentMIDlet();
		GameRun.key(-7);
		GameRun.waitFor("the MIDlet to end", 5000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
