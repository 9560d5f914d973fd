/*
 * Checks the wire layout of SocketWorker's exchanges by acting as the server on a loopback
 * ServerSocket. Each test sets fields of the shared GameMain, runs one command through exchange,
 * checks the captured request bytes, and then waits for the game fields the response fills. The
 * last test checks readDigits4 and readInt directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SocketWorker's requests and responses byte for byte, against a plain socket in the test: the
 * integers GameMain.writeInt puts in and GameMain.readInt / readDigits4 take out.
 */
public class ExchangeLayoutTest {
	static GameMain game;
	static ServerSocket server;

	@BeforeClass
	public static void start() throws Exception {
		game = GameRun.start();
		// Port 0 takes any free port, and chicks.server is then set to that port on the loopback
		// address.
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		System.setProperty("chicks.server", "socket://127.0.0.1:" + server.getLocalPort());
	}

	/**
	 * Starts one worker for the command, accepts its connection and reads exactly requestLength
	 * bytes before writing the response; readFully blocks until they all arrive. The socket stays
	 * open 200 ms before try-with-resources closes it.
	 */
	static byte[] exchange(int command, int requestLength, byte[] response) throws Exception {
		new SocketWorker(game, command).start();
		try (Socket socket = server.accept()) {
			byte[] request = new byte[requestLength];
			new DataInputStream(socket.getInputStream()).readFully(request);
			socket.getOutputStream().write(response);
			socket.getOutputStream().flush();
			Thread.sleep(200);
			return request;
		}
	}

	@Test
	public void rankingSendsTheModeScoreAndReadsFourRecords() throws Exception {
		game.rankingMode = 2;
		game.scores[2] = 0x01020304;
		// Records take 12 bytes each from offset 3 (rank, four name bytes, score), so the fourth
		// starts at 39 and 3 + 4 × 12 = 51; records 1 and 2 stay all zero.
		byte[] response = new byte[51];
		GameMain.writeInt(response, 3, 1);
		System.arraycopy("ABCD".getBytes(), 0, response, 7, 4);
		GameMain.writeInt(response, 11, 500);
		GameMain.writeInt(response, 39, 4);
		GameMain.writeInt(response, 47, 70000);
		byte[] request = exchange(0, 25, response);
		assertEquals("111", new String(request, 0, 3));
		assertEquals('2', request[14]);
		// The score goes out low byte first, so 0x01020304 is sent as 4, 3, 2, 1.
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, new byte[] { request[15], request[16], request[17], request[18] });
		assertEquals("100LGT", new String(request, 19, 6));
		GameRun.waitFor("the records", 2000, () -> game.rankingState == 2);
		assertArrayEquals(new String[] { "1", "ABCD", "500" }, game.records[0]);
		assertArrayEquals(new String[] { "4", "\0\0\0\0", "70000" }, game.records[3]);
	}

	@Test
	public void aTenDigitNumberGetsAZeroAtIndexThree() throws Exception {
		game.codeEntry = "0101234567\0".getBytes("US-ASCII");
		game.betAmount = 2;
		game.dialogStep = 1;
		byte[] request = exchange(1, 29, new byte[] { '1', '0', '0', 0 });
		assertEquals("113", new String(request, 0, 3));
		// The eleven digits fill bytes 14 to 24, and the amount fills bytes 25 to 28, low byte
		// first.
		assertEquals("01001234567", new String(request, 14, 11, "US-ASCII"));
		assertEquals(2, GameMain.readInt(request, 25, true));
		// Status 0 refuses the number.
		GameRun.waitFor("the refusal", 2000, () -> game.dialogStep == 7);
	}

	@Test
	public void queryReadsTwoIntegersAndFourDigits() throws Exception {
		// 22 bytes: an integer at 3, four ASCII digits at 14 to 17 and an integer at 18 to 21.
		byte[] response = new byte[22];
		GameMain.writeInt(response, 3, 258);
		response[14] = '0';
		response[15] = '0';
		response[16] = '4';
		response[17] = '2';
		GameMain.writeInt(response, 18, -3);
		byte[] request = exchange(2, 14, response);
		assertEquals("114", new String(request, 0, 3));
		GameRun.waitFor("the query", 2000, () -> game.dialogStep == 3);
		assertArrayEquals(new int[] { 258, 42, -3 }, game.purchaseValues);
	}

	@Test
	public void readDigits4CountsMissingDigitsAsZero() {
		// Zero bytes before the digits count as 0, so 0, 0, '4', '2' gives 42; the flag true reads
		// low byte first and false reads high byte first.
		assertEquals(42, GameMain.readDigits4(new byte[] { 0, 0, '4', '2' }, 0));
		assertEquals(1907, GameMain.readDigits4(new byte[] { 9, '1', '9', '0', '7' }, 1));
		assertEquals(0x7f000001, GameMain.readInt(new byte[] { 1, 0, 0, 0x7f }, 0, true));
		assertEquals(0x7f000001, GameMain.readInt(new byte[] { 0x7f, 0, 0, 1 }, 0, false));
	}
}
