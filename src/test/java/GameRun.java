import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, in this JVM, and hands the running GameMain
 * to the tests. Each test class runs in its own JVM (see the surefire settings in pom.xml).
 */
class GameRun {
	static GameMain game;

	static GameMain start() throws Exception {
		Thread host = new Thread(new Runnable() {
			public void run() {
				Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory",
						"--appclassloader", "system", "chicks" });
			}
		});
		host.setDaemon(true);
		host.start();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			MIDlet midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameMain) {
				game = (GameMain) Display.getDisplay(midlet).getCurrent();
				return game;
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException("the MIDlet did not start");
	}

	/** Waits until the condition holds, checking every few milliseconds. */
	static void waitFor(String what, long millis, Check check) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(5);
		}
	}

	/** Presses a key as the device does: the host queues it between two frames. */
	static void key(int code) throws Exception {
		MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess().keyPressed(code);
		Thread.sleep(game.frameDelay * 2L);
	}

	interface Check {
		boolean holds() throws Exception;
	}
}
