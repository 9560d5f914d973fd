/*
 * Runs one request and reply exchange with a game server on its own thread. The constructor fixes
 * a command, and run dispatches to one of four senders. Each sender fills a fixed-size request,
 * calls connect to write it and read a fixed-size reply, then passes decoded fields to GameMain.
 * If an exception is caught, it sets a GameMain failure state instead. run then closes the streams
 * and clears the buffers, so each worker handles one exchange.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

import javax.microedition.io.Connector;

class SocketWorker extends Thread {

	// ==================================================================
	// FIELD DECLARATIONS
	// ==================================================================

	GameMain game;
	StreamConnection connection;
	/**
	 * Default endpoint, replaced in the constructor when the chicks.server property is set.
	 */
	String url = "socket://203.0.113.10:5600";
	static final String ACK_CODE = "100";
	InputStream input = null;
	OutputStream output = null;
	byte[] response;
	byte[] request;
	int command;
	String pendingText = null;
	String deviceId = "LGT";

	// ==================================================================
	// CONSTRUCTORS
	// ==================================================================

	SocketWorker(GameMain game, int command) {
		this.game = game;
		this.command = command;
		// The system property chicks.server points the exchanges at another server, such as the
		// stand-in on this machine.
		if (System.getProperty("chicks.server") != null) {
			url = System.getProperty("chicks.server");
		}
	}

	// ==================================================================
	// PUBLIC INSTANCE METHODS
	// ==================================================================

	public void run() {
		// Any command other than 0–3 goes straight to cleanup.
		switch (command) {
		case 0:
			sendRanking();
			break;

		case 1:
			sendSettings();
			break;

		case 2:
			sendQuery();
			break;

		case 3:
			sendStatus();
			break;
		}

		disconnect();
		request = null;
		response = null;
		output = null;
		input = null;
		connection = null;
	}

	// ==================================================================
	// INSTANCE HELPER METHODS
	// ==================================================================

	void sendRanking() {
		// Request layout: "111" at 0–2, bytes 3–13 left zero, the mode as an ASCII digit at 14,
		// the score at 15–18, ACK_CODE at 19–21 and the device id at 22–24. The reply is a 3-byte
		// header plus four 12-byte entries.
		request = new byte[25];
		response = new byte[51];

		// Header
		System.arraycopy("111".getBytes(), 0, request, 0, 3);

		request[14] = (byte) (48 + game.rankingMode);
		GameMain.writeInt(request, 15, game.scores[game.rankingMode]);
		System.arraycopy(ACK_CODE.getBytes(), 0, request, 19, 3);
		System.arraycopy((deviceId).getBytes(), 0, request, 22, 3);

		try {
			connect();

			// Decode the four 12-byte entries of the response
			for (int i = 0; i < 4; i++) {
				game.setRankingRow(i, String.valueOf(GameMain.readInt(response, 3 + 12
						* i, true)), new String(response, 7 + 12 * i, 4),
						String.valueOf(GameMain.readInt(response, 11 + 12 * i, true)));
			}
		} catch (Exception e) {
			// A reply that ends early makes readFully throw, so it lands here too.
			game.rankingState = 5;
		}
	}

	void sendSettings() {
		request = new byte[29];
		response = new byte[4];

		// Header
		System.arraycopy("113".getBytes(), 0, request, 0, 3);

		// A code one digit short gets a '0' inserted at index 3
		if (game.codeEntry[10] == 0) {
			for (int i = 9; i >= 3; i--) {
				game.codeEntry[i + 1] = game.codeEntry[i];
			}

			game.codeEntry[3] = 48;
		}

		// The 11 code bytes fill request bytes 14–24, and the bet fills 25–28.
		System.arraycopy(game.codeEntry, 0, request, 14, 11);
		GameMain.writeInt(request, 25, game.betAmount);

		try {
			connect();
			game.onCodeEntered(response[3]);
		} catch (Exception e) {
			game.dialogStep = 9;
		}
	}

	void sendQuery() {
		request = new byte[14];
		response = new byte[22];
		System.arraycopy("114".getBytes(), 0, request, 0, 3);

		try {
			connect();
			// Reply fields: an int at 3, four digits at 14 and an int at 18.
			game.onPurchaseOk(GameMain.readInt(response, 3, true),
					GameMain.readDigits4(response, 14), GameMain.readInt(response, 18,
							true));
		} catch (Exception e) {
			game.dialogStep = 6;
		}
	}

	void sendStatus() {
		request = new byte[18];
		response = new byte[4];
		System.arraycopy("115".getBytes(), 0, request, 0, 3);
		// Here betAmount is used as an index into codeValues, not as the value sent.
		GameMain.writeInt(request, 14, GameMain.codeValues[game.betAmount]);

		try {
			connect();
			game.handleConfirm(response[3]);
		} catch (Exception e) {
			game.dialogStep = 6;
		}
	}

	byte[] buildPacket(String command, byte[] body) {
		// Packet layout: a 15-byte header, a length field of 10 bytes starting at 15 holding body
		// length + 1 as decimal text, the body from 25, and byte 23 last. For a 4-byte body: "5"
		// at 15, body at 25–28, and 23 at 29.
		byte[] packet = new byte[26 + body.length];

		for (int i = 0; i < packet.length; i++) {
			packet[i] = 0;
		}

		// Only the first 15 bytes are copied. The prefix is 12 characters, so command must be at
		// least 2 characters or arraycopy throws.
		System.arraycopy(
				(new StringBuffer("GXG.01.00.06").append(command).append('S'))
						.toString().getBytes(), 0, packet, 0, 15);

		int offset = 15;
		String id = String.valueOf(body.length + 1);
		System.arraycopy(id.getBytes(), 0, packet, offset, id.length());
		offset += 10;
		System.arraycopy(body, 0, packet, offset, body.length);
		packet[offset + body.length] = (byte) 23;

		return packet;
	}

	/**
	 * Reads until response is full, however many parts the answer arrives in.
	 */
	void connect() throws Exception {
		connection = (StreamConnection) Connector.open(url);
		output = connection.openOutputStream();
		input = connection.openInputStream();
		output.write(request);
		// Blocks until the whole response array is filled. It throws EOFException if the server
		// closes first, and the calling sender catches that.
		new DataInputStream(input).readFully(response);
	}

	void disconnect() {
		// Each close has its own try, so a failure closing one stream does not stop the others
		// from closing.
		try {
			if (output != null) {
				output.close();
			}
		} catch (Exception exception) {
		}

		try {
			if (input != null) {
				input.close();
			}
		} catch (Exception exception) {
		}

		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception exception) {
		}
	}
}
