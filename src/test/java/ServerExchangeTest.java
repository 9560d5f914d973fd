/*
 * Drives the ranking and purchase menus of one shared GameMain against GameServerStub, each test
 * starting its own stub and pointing chicks.server at it. Scores, gold and rankingMode carry over
 * between tests, so values are read from game rather than fixed. Closing a stub's socket makes the
 * next request fail, which the tests use to reach the failure states.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ranking and the purchase from the main menu, against the server stand-in in stubs/.
 */
public class ServerExchangeTest {
	static GameMain game;

	@BeforeClass
	public static void start() throws Exception {
		game = GameRun.start();
		GameRun.key(-7);
		GameRun.waitFor("the main menu", 20000, () -> game.sceneState == 0);
	}

	static GameServerStub serve() throws Exception {
		return serve(new GameServerStub(0));
	}

	/**
	 * The thread is a daemon so a stub still waiting does not keep the JVM alive.
	 */
	static GameServerStub serve(GameServerStub stub) throws Exception {
		Thread thread = new Thread(stub);
		thread.setDaemon(true);
		thread.start();
		System.setProperty("chicks.server", "socket://127.0.0.1:" + stub.server.getLocalPort());
		return stub;
	}

	/**
	 * showMenu(10) returns to the main menu first, so the key count picks the same entry whatever
	 * page the last test left open.
	 */
	static void openMenuEntry(int index) throws Exception {
		game.showMenu(10);
		for (int i = 0; i < index; i++) {
			GameRun.key(-2);
		}
		GameRun.key(-5);
	}

	@Test
	public void rankingShowsTheTopFourOfTheScoresSent() throws Exception {
		GameServerStub stub = serve();
		openMenuEntry(5);
		assertEquals(30, game.menuState);
		GameRun.key(-4);
		// Of 100, 300, 50, 700 and 200, the top four are 700, 300, 200 and 100, so 50 must drop
		// out.
		int[] sent = { 100, 300, 50, 700, 200 };
		for (int score : sent) {
			game.scores[1] = score;
			GameRun.key(-5);
			GameRun.waitFor("the records", 10000, () -> game.rankingState == 2);
		}
		assertArrayEquals(new String[] { "1", "LGT1", "700" }, game.records[0]);
		assertArrayEquals(new String[] { "2", "LGT1", "300" }, game.records[1]);
		assertArrayEquals(new String[] { "3", "LGT1", "200" }, game.records[2]);
		assertArrayEquals(new String[] { "4", "LGT1", "100" }, game.records[3]);
		// With the socket closed the next request cannot connect and the ranking ends in state 5.
		stub.server.close();
		GameRun.key(-5);
		GameRun.waitFor("the failure", 10000, () -> game.rankingState == 5);
	}

	@Test
	public void anAnswerArrivingInTwoPartsIsReadWhole() throws Exception {
		// The stand-in sends the first 10 bytes, waits, then the rest, splitting the first record.
		GameServerStub stub = serve(new GameServerStub(0) {
			// Only write(byte[]) is overridden, splitting each such write into a first 10 bytes, a
			// 300 ms pause and the rest.
			void answer(InputStream in, final OutputStream out) throws Exception {
				super.answer(in, new FilterOutputStream(out) {
					public void write(byte[] b) throws IOException {
						out.write(b, 0, 10);
						out.flush();
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
						}
						out.write(b, 10, b.length - 10);
					}
				});
			}
		});
		openMenuEntry(5);
		// The score is put under whatever rankingMode the menu currently shows.
		game.scores[game.rankingMode] = 900;
		GameRun.key(-5);
		GameRun.waitFor("the records", 10000, () -> game.rankingState == 2);
		assertArrayEquals(new String[] { "1", "LGT" + game.rankingMode, "900" }, game.records[0]);
		stub.server.close();
	}

	/**
	 * Opens entry 6 (menuState 40) and types the ten digits, each passed as its character code,
	 * before -4 and -5.
	 */
	static void buy() throws Exception {
		openMenuEntry(6);
		assertEquals(40, game.menuState);
		for (char digit : "0101234567".toCharArray()) {
			GameRun.key(digit);
		}
		GameRun.key(-4);
		GameRun.key(-5);
	}

	@Test
	public void purchaseEndsUnpaidAndGrantsNothing() throws Exception {
		GameServerStub stub = serve();
		int gold = game.gold;
		buy();
		GameRun.waitFor("the confirmation", 10000, () -> game.dialogStep == 3);
		assertArrayEquals(new int[] { game.betAmount, 4567, 1 }, game.purchaseValues);
		GameRun.key(-5);
		GameRun.waitFor("the answer", 10000, () -> game.dialogStep == 8);
		// An unpaid answer ends at step 8 and leaves gold as it was.
		assertEquals(gold, game.gold);
		stub.server.close();
		buy();
		GameRun.waitFor("the failure", 10000, () -> game.dialogStep == 9);
	}

	@Test
	public void aPaidPurchaseGrantsItsCoins() throws Exception {
		GameServerStub stub = serve();
		stub.paid = true;
		int gold = game.gold;
		buy();
		GameRun.waitFor("the confirmation", 10000, () -> game.dialogStep == 3);
		GameRun.key(-5);
		GameRun.waitFor("the answer", 10000, () -> game.dialogStep == 5);
		// A paid answer ends at step 5 and adds codeValues[betAmount] to gold.
		assertEquals(gold + GameMain.codeValues[game.betAmount], game.gold);
		stub.server.close();
	}
}
