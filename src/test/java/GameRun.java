import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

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
	/** What the host printed on System.err, where it reports exceptions thrown in paint or keys. */
	static ByteArrayOutputStream errors = new ByteArrayOutputStream();

	static GameMain start() throws Exception {
		final PrintStream err = System.err;
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b) {
				err.write(b);
				errors.write(b);
			}
		}, true));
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
				// Frames every 30 ms instead of 100 keep the tests short; the game reads no clock.
				game.frameDelay = 30;
				return game;
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException("the MIDlet did not start");
	}

	/**
	 * Starts the game, leaves the title with the given soft key (-6 with sound, -7 without) and
	 * waits for the main menu.
	 */
	static GameMain toMainMenu(int titleKey) throws Exception {
		start();
		key(titleKey);
		waitFor("the main menu", 20000, () -> game.sceneState == 0 && game.menuState == 10);
		return game;
	}

	/** From the main menu, opens the stage map and starts the given node of the given level. */
	static LevelData startStory(int level, int node) throws Exception {
		key(-5);
		game.selectedLevel = level;
		game.selectedNode = node;
		key(-5);
		waitFor("the stage", 5000, () -> game.level != null);
		return game.level;
	}

	/**
	 * Lets play run until the condition holds, answering dialogues: # skips a hint or a chapter's
	 * lines, fire advances the ending one line at a time.
	 */
	static void playUntil(String what, long millis, Check check) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			LevelData level = game.level;
			if (level != null && (level.state == 1040 || (level.state == 1020 || level.state == 1030) && (level.chatStep & 1) == 1)) {
				key(35);
				Thread.sleep(game.frameDelay * 2L);
			} else if (level != null && level.state == 1050 && (level.chatStep & 1) == 1) {
				key(-5);
				Thread.sleep(game.frameDelay * 2L);
			}
			Thread.sleep(5);
		}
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

	/**
	 * Presses a key as the device does: the host queues it between two frames. Returns once the
	 * host has handled it.
	 */
	static void key(int code) throws Exception {
		MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess().keyPressed(code);
		onHost(new Runnable() {
			public void run() {
			}
		});
	}

	/** Runs the task on the host's event thread, between two frames, and waits for it. */
	static void onHost(final Runnable task) throws Exception {
		final Object done = new Object();
		final boolean[] ran = new boolean[1];
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
			public void run() {
				task.run();
				synchronized (done) {
					ran[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			long end = System.currentTimeMillis() + 5000;
			while (!ran[0] && System.currentTimeMillis() < end) {
				done.wait(50);
			}
		}
	}

	/** Game methods that catch and print their own exceptions, such as a player the host refuses. */
	static final String CATCHING = " SoundPlayer.startPlayer SplashScreen.startMusic SplashScreen.stopMusic ";

	/**
	 * Fails if an exception escaped from a frame or a key of the game: the host prints those with
	 * GameMain.paint or keyPressed in their stack, like the ones the game catches and prints itself.
	 */
	static void assertNoErrors() {
		String[] traces = errors.toString().split("\n(?=\\S)");
		for (int i = 0; i < traces.length; i++) {
			java.util.regex.Matcher top = java.util.regex.Pattern.compile("\tat (\\w+\\.\\w+)\\(").matcher(traces[i]);
			boolean caught = top.find() && CATCHING.contains(" " + top.group(1) + " ");
			if (!caught && (traces[i].contains("at GameMain.paint(") || traces[i].contains("at GameMain.keyPressed("))) {
				throw new AssertionError(traces[i]);
			}
		}
	}

	interface Check {
		boolean holds() throws Exception;
	}
}
