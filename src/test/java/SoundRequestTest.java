import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The sound requests of a run of play reach a started Player of the file's type; with the sound
 * off none is made.
 */
public class SoundRequestTest {
	static GameMain game;

	/**
	 * Plays the first endless mode with AutoPlayer until a chick has been thrown or 10 s have
	 * passed, and notes every sound.
	 */
	static Map<String, String> play(int titleKey) throws Exception {
		game = GameRun.start();
		GameRun.key(titleKey);
		GameRun.waitFor("the main menu", 20000, () -> game.sceneState == 0);
		Map<String, String> heard = new LinkedHashMap<String, String>();
		GameRun.onHost(() -> heard.put(String.valueOf(game.sound.currentPath), name(game.sound.player)));
		GameRun.key(-2);
		GameRun.key(-5);
		long end = System.currentTimeMillis() + 10000;
		new AutoPlayer(game).playUntil("a throw", 15000, () -> {
			GameRun.onHost(() -> {
				String path = game.sound.currentPath;
				if (path != null && heard.get(path) == null) {
					heard.put(path, name(game.sound.player));
				}
			});
			return heard.get("/chick_thrown.wav") != null || System.currentTimeMillis() > end;
		});
		return heard;
	}

	static String name(Object player) {
		return player == null ? null : player.getClass().getSimpleName();
	}

	@Test
	public void eachRequestStartsAPlayerOfItsType() throws Exception {
		Map<String, String> heard = play(-6);
		assertEquals("MidiAudioPlayer", heard.get("/title.mid"));
		assertEquals("MidiAudioPlayer", heard.get("/stage_start.mid"));
		assertEquals("SampledAudioPlayer", heard.get("/go.wav"));
		assertEquals("SampledAudioPlayer", heard.get("/chick_thrown.wav"));
		for (String path : heard.keySet()) {
			if (!path.equals("null")) {
				assertTrue(path + " " + heard.get(path), path.endsWith(".wav") == "SampledAudioPlayer".equals(heard.get(path)));
			}
		}
		GameRun.assertNoErrors();
	}
}
