import org.junit.Test;

/** Endless modes 3 (traps) and 4 (monsters), as in EndlessModeTest. */
public class EndlessModeThreeFourTest {
	@Test
	public void trapsAndMonstersKeepTheirBestScoreAndCombo() throws Exception {
		GameMain game = GameRun.toMainMenu(-7);
		EndlessModeTest.play(game, 3);
		EndlessModeTest.play(game, 4);
		GameRun.assertNoErrors();
	}
}
