/*
 * Stands in for the transfer server that the library talks to, which cannot be had here: a small
 * working replacement for the tests and the example, not the real server. It is the other side of
 * the wire and reads and writes the frame format itself: 14 header bytes (mark 0xee, type 0x11,
 * head, body and content lengths as big-endian ints), then head JSON, body JSON and content.
 * Start it with a port: it listens on 127.0.0.1 and serves connect, message and echo.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.json.Json;
import javax.json.JsonObject;

public final class TransferServer implements Runnable {

	private final ServerSocket serverSocket;
	private final Map<String, OutputStream> registered = new ConcurrentHashMap<>();

	/** Binds 127.0.0.1 at port, or at a free port when port is 0. */
	public TransferServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	/** Accepts connections until closed, a thread for each. */
	@Override
	public void run() {
		try {
			while (true) {
				Socket socket = serverSocket.accept();
				new Thread(() -> serve(socket)).start();
			}
		} catch (IOException closed) {
		}
	}

	private void serve(Socket socket) {
		String uid = null;
		OutputStream out = null;
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			out = s.getOutputStream();
			byte[] header = new byte[14];
			while (true) {
				in.readFully(header);
				ByteBuffer lengths = ByteBuffer.wrap(header, 2, 12);
				int headLen = lengths.getInt();
				int bodyLen = lengths.getInt();
				int contentLen = lengths.getInt();
				if (header[0] != (byte) 0xee || header[1] != 0x11 || headLen < 0 || bodyLen < 0 || contentLen < 0) {
					return;
				}
				byte[] frame = Arrays.copyOf(header, 14 + headLen + bodyLen + contentLen);
				in.readFully(frame, 14, frame.length - 14);
				JsonObject head = json(frame, 14, headLen);
				byte[] body = Arrays.copyOfRange(frame, 14 + headLen, 14 + headLen + bodyLen);
				byte[] content = Arrays.copyOfRange(frame, 14 + headLen + bodyLen, frame.length);
				String action = head.getString("action", "");
				if (action.equals("connect")) {
					uid = head.getString("uid", "");
					if (uid.isEmpty()) {
						uid = UUID.randomUUID().toString();
					}
					registered.put(uid, out);
					write(out, frame(responseHead(head, uid), null, null));
				} else if (action.equals("message")) {
					String receiver = json(body, 0, bodyLen).getString("receiver", "");
					OutputStream target = registered.get(receiver);
					if (target != null) {
						write(target, frame(Json.createObjectBuilder(head).add("uid", receiver).build(), body, content));
					}
					write(out, frame(responseHead(head, head.getString("uid", "")), result(target != null, "receiver is not connected"), null));
				} else if (action.equals("echo")) {
					write(out, frame);
				} else {
					write(out, frame(responseHead(head, head.getString("uid", "")), result(false, "unknown action: " + action), null));
				}
			}
		} catch (EOFException closed) {
		} catch (IOException e) {
			System.err.println("transfer server: " + e);
		} finally {
			if (uid != null) {
				registered.remove(uid, out);
			}
		}
	}

	private static JsonObject json(byte[] bytes, int offset, int length) {
		String text = length == 0 ? "{}" : new String(bytes, offset, length, StandardCharsets.UTF_8);
		return Json.createReader(new StringReader(text)).readObject();
	}

	private static JsonObject responseHead(JsonObject head, String uid) {
		return Json.createObjectBuilder().add("sn", head.getString("sn", "")).add("uid", uid)
				.add("userdata", head.getString("userdata", "")).add("category", head.getString("category", ""))
				.add("action", head.getString("action", "") + ".response").build();
	}

	private static byte[] result(boolean result, String error) {
		return (result ? Json.createObjectBuilder().add("result", true)
				: Json.createObjectBuilder().add("result", false).add("error", error))
				.build().toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] frame(JsonObject head, byte[] body, byte[] content) throws IOException {
		byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
		body = body == null ? new byte[0] : body;
		content = content == null ? new byte[0] : content;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0xee);
		out.writeByte(0x11);
		out.writeInt(headBytes.length);
		out.writeInt(body.length);
		out.writeInt(content.length);
		out.write(headBytes);
		out.write(body);
		out.write(content);
		return bytes.toByteArray();
	}

	private static void write(OutputStream out, byte[] frame) throws IOException {
		synchronized (out) {
			out.write(frame);
			out.flush();
		}
	}

	public static void main(String[] args) throws IOException {
		TransferServer server = new TransferServer(Integer.parseInt(args[0]));
		System.out.println("transfer server listening on 127.0.0.1:" + server.getPort());
		server.run();
	}
}
