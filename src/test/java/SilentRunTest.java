/*
 * Runs SoundRequestTest.play with -7 and expects only a null entry heard and volume left at 0.
 */
import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class SilentRunTest {
	@Test
	public void withTheSoundOffNothingStarts() throws Exception {
		Map<String, String> heard = SoundRequestTest.play(-7);
		assertEquals("{null=null}", heard.toString());
		assertEquals(0, SoundRequestTest.game.volume);
	}
}
