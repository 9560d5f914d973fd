/*
 * Exercises SoundPlayer's single slot on the shared game: which request may take the slot, when it
 * empties and what volume 0 does. Each test builds its own SoundPlayer and ends with stop(false)
 * so nothing keeps playing into the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The slot rules of SoundPlayer: one sound at a time, priorities, loops and muting.
 */
public class SoundPlayerTest {
	static GameMain game;

	@BeforeClass
	public static void start() throws Exception {
		game = GameRun.start();
	}

	@Test
	public void lowerPriorityWaitsAndEqualOrHigherReplaces() {
		game.volume = 4;
		SoundPlayer sound = new SoundPlayer(game);
		sound.playInternal("/stage_start.mid", 20, false, 10);
		// A .mid path gets the host's MIDI player and a .wav path its sampled player.
		assertTrue(sound.player.getClass().getName().endsWith("MidiAudioPlayer"));
		sound.play("/cursor.mid", 1);
		assertSame("/stage_start.mid", sound.currentPath);
		// This request replaces /stage_start.mid while the /cursor.mid request above left it in
		// place.
		sound.playInternal("/go.wav", 7, false, 10);
		assertSame("/go.wav", sound.currentPath);
		assertTrue(sound.player.getClass().getName().endsWith("SampledAudioPlayer"));
		// The same constant path is not restarted while it holds the slot.
		Object player = sound.player;
		sound.playInternal("/go.wav", 7, false, 10);
		assertSame(player, sound.player);
		sound.stop(false);
	}

	@Test
	public void aOneShotFreesItsSlotAndALoopKeepsIt() {
		game.volume = 4;
		SoundPlayer sound = new SoundPlayer(game);
		// The last argument 3 lets this one-shot last three ticks, after which the path and the
		// priority are both cleared.
		sound.playInternal("/pig.wav", 3, false, 3);
		for (int i = 0; i < 3; i++) {
			sound.tick();
		}
		assertNull(sound.currentPath);
		assertEquals(0, sound.priority);
		// Looping, it still holds the slot after 50 ticks, even though its last argument is 8.
		sound.playInternal("/helicopter_l.wav", 5, true, 8);
		for (int i = 0; i < 50; i++) {
			sound.tick();
		}
		assertSame("/helicopter_l.wav", sound.currentPath);
		sound.play("/chick_thrown.wav", 8);
		assertSame("/helicopter_l.wav", sound.currentPath);
		// Stopping with false empties the slot, so the next request is taken.
		sound.stop(false);
		sound.play("/chick_thrown.wav", 8);
		assertSame("/chick_thrown.wav", sound.currentPath);
		sound.stop(false);
	}

	@Test
	public void volumeZeroStartsNothing() {
		game.volume = 0;
		SoundPlayer sound = new SoundPlayer(game);
		// Even a looping request with a large second argument creates no player and takes no slot
		// when volume is 0.
		sound.playInternal("/title.mid", 100, true, 5);
		assertNull(sound.player);
		assertNull(sound.currentPath);
	}
}
