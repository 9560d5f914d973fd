import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game server, not the real one: it answers SocketWorker's four exchanges on
 * loopback only, in the byte layout SocketWorker writes and reads, with integers least
 * significant byte first (GameMain.writeInt / readInt). 111 keeps every score it receives and
 * answers the top four of that mode. 113, 114 and 115 are billing: the number is registered and
 * queried, but the charge always answers unpaid, so nothing is ever granted.
 *
 * Start: java stubs/GameServerStub.java [port]   (port 5600 by default)
 */
public class GameServerStub implements Runnable {
	/** Each request's length by command: the 3 command bytes plus the rest. */
	static final int[] COMMANDS = { 111, 113, 114, 115 };
	static final int[] REQUEST_LENGTHS = { 25, 29, 14, 18 };

	ServerSocket server;
	List<int[]> scores = new ArrayList<int[]>();
	List<String> names = new ArrayList<String>();
	int registeredPackage;
	byte[] registeredNumber = new byte[11];
	boolean paid;

	public static void main(String[] args) throws Exception {
		GameServerStub stub = new GameServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 5600);
		System.out.println("game server stand-in on 127.0.0.1:" + stub.server.getLocalPort());
		stub.run();
	}

	GameServerStub(int port) throws Exception {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				answer(socket.getInputStream(), socket.getOutputStream());
			} catch (Exception e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	void answer(InputStream in, OutputStream out) throws Exception {
		byte[] head = readFully(in, 3);
		int command = Integer.parseInt(new String(head, "US-ASCII"));
		int kind = 0;
		while (COMMANDS[kind] != command) {
			kind++;
		}
		byte[] request = new byte[REQUEST_LENGTHS[kind]];
		System.arraycopy(head, 0, request, 0, 3);
		System.arraycopy(readFully(in, request.length - 3), 0, request, 3, request.length - 3);
		byte[] response;
		switch (command) {
		case 111:
			response = ranking(request);
			break;
		case 113:
			// The number and the package are kept for the query; the number is always accepted.
			System.arraycopy(request, 14, registeredNumber, 0, 11);
			registeredPackage = readInt(request, 25);
			response = reply(4);
			response[3] = 1;
			break;
		case 114:
			// The registered package, the number's last four digits, and the amount still owed.
			response = reply(22);
			writeInt(response, 3, registeredPackage);
			System.arraycopy(registeredNumber, 7, response, 14, 4);
			writeInt(response, 18, paid ? 0 : 1);
			break;
		default:
			response = reply(4);
			response[3] = (byte) (paid ? 1 : 0);
			break;
		}
		out.write(response);
		out.flush();
	}

	/**
	 * Records the score sent for its mode and answers the mode's best four, each as rank, a
	 * 4-byte name and score; unused records stay 0.
	 */
	synchronized byte[] ranking(byte[] request) throws Exception {
		int mode = request[14] - '0';
		scores.add(new int[] { mode, readInt(request, 15) });
		names.add(new String(request, 22, 3, "US-ASCII") + (char) request[14]);
		byte[] response = reply(51);
		boolean[] used = new boolean[scores.size()];
		for (int rank = 0; rank < 4; rank++) {
			int best = -1;
			for (int i = 0; i < scores.size(); i++) {
				if (!used[i] && scores.get(i)[0] == mode && (best < 0 || scores.get(i)[1] > scores.get(best)[1])) {
					best = i;
				}
			}
			if (best < 0) {
				break;
			}
			used[best] = true;
			int at = 3 + 12 * rank;
			writeInt(response, at, rank + 1);
			System.arraycopy(names.get(best).getBytes("US-ASCII"), 0, response, at + 4, 4);
			writeInt(response, at + 8, scores.get(best)[1]);
		}
		return response;
	}

	static byte[] reply(int length) throws Exception {
		byte[] response = new byte[length];
		System.arraycopy("100".getBytes("US-ASCII"), 0, response, 0, 3);
		return response;
	}

	static byte[] readFully(InputStream in, int length) throws Exception {
		byte[] data = new byte[length];
		int done = 0;
		while (done < length) {
			int n = in.read(data, done, length - done);
			if (n < 0) {
				throw new java.io.EOFException("request cut short");
			}
			done += n;
		}
		return data;
	}

	static int readInt(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	static void writeInt(byte[] b, int off, int value) {
		for (int i = 0; i < 4; i++) {
			b[off + i] = (byte) (value >> (8 * i));
		}
	}
}
