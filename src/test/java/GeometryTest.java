import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The static helpers the collision and movement code rests on.
 */
public class GeometryTest {
	@Test
	public void hitTestMarginsShrinkTheSecondBoxAndNegativeMarginsEnlargeIt() {
		// Boxes 5 apart meet only when a negative margin bridges the gap.
		assertFalse(GameMain.hitTest(0, 0, 10, 10, 15, 0, 10, 10, 0, 0));
		assertFalse(GameMain.hitTest(0, 0, 10, 10, 15, 0, 10, 10, -5, 0));
		assertTrue(GameMain.hitTest(0, 0, 10, 10, 15, 0, 10, 10, -6, 0));
		// A 5-pixel overlap is enough with no margin, not when the margin asks for 5.
		assertTrue(GameMain.hitTest(0, 0, 10, 10, 5, 0, 10, 10, 0, 0));
		assertFalse(GameMain.hitTest(0, 0, 10, 10, 5, 0, 10, 10, 5, 0));
		assertFalse(GameMain.hitTest(0, 0, 10, 10, 0, 5, 10, 10, 0, 5));
		// The follower pinned at the centre of a 24x24 hook stays held with margins 18 and 19.
		assertTrue(GameMain.hitTest(24, 23, 16, 18, 20, 20, 24, 24, 18, 19));
		assertFalse(GameMain.hitTest(26, 23, 16, 18, 20, 20, 24, 24, 18, 19));
	}

	@Test
	public void overlapMiddleIsTheMiddleOfTheContact() {
		assertEquals(15, GameMain.overlapMiddle(0, 20, 10, 20));
		assertEquals(15, GameMain.overlapMiddle(10, 20, 0, 20));
		assertEquals(25, GameMain.overlapMiddle(0, 20, 30, 10));
	}

	@Test
	public void sineAndCosineAreDegreesScaledTo1024ForAnyAngle() {
		assertEquals(1024, GameMain.sinDeg(90));
		assertEquals(-1024, GameMain.sinDeg(-90));
		assertEquals(1024, GameMain.cosDeg(360));
		assertEquals(GameMain.sinDeg(45), GameMain.sinDeg(405));
		assertEquals(-1024, GameMain.cosDeg(180));
		assertEquals(724, GameMain.sinDeg(45));
	}

	@Test
	public void angleOfInvertsTheCircleAroundThePivot() {
		for (int deg = 0; deg < 360; deg += 15) {
			// The circle code puts the player at pivot + 30 cos and pivot - 30 sin (y grows down).
			int dx = 30 * GameMain.cosDeg(deg) >> 10;
			int dy = -(30 * GameMain.sinDeg(deg) >> 10);
			int back = GameMain.angleOf(dx, dy);
			assertTrue(deg + " came back as " + back, Math.abs(back - deg) <= 3 || Math.abs(back - deg) >= 357);
			assertTrue(back > -90);
		}
	}
}
