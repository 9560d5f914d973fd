import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * calcRank: the success and item percentages and the best combo give 1 to 5 stars.
 */
public class RatingTest {
	static LevelData level;

	@BeforeClass
	public static void start() throws Exception {
		level = new LevelData(GameRun.start(), 2);
	}

	static int rank(int successes, int challenges, int collected, int items, int combo) {
		level.successCount = successes;
		level.challengeCount = challenges;
		level.itemsCollected = collected;
		level.itemTotal = items;
		level.bestCombo = combo;
		return level.calcRank();
	}

	@Test
	public void ranksFollowThePercentagesAndTheCombo() {
		assertEquals(4, rank(45, 50, 30, 40, 35));
		assertEquals(90, level.successPercent);
		assertEquals(75, level.itemPercent);
		assertEquals(5, rank(10, 10, 8, 8, 50));
		assertEquals(1, rank(0, 10, 0, 8, 0));
		// 2 of 3 rounds to 67 percent; both parts stay at their floor of 25.
		assertEquals(1, rank(2, 3, 2, 3, 20));
		assertEquals(67, level.successPercent);
		assertEquals(67, level.itemPercent);
		// The combo adds at 20, 30, 40 and 50.
		assertEquals(3, rank(90, 100, 75, 100, 29));
		assertEquals(4, rank(90, 100, 75, 100, 30));
	}
}
