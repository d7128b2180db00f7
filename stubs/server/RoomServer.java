package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's TCP room server (part of the server replacement, see StubServer).
 * Frames are little-endian: a 6-byte head (u16 msgId, u16 body length, u16 0xA8E2) and body items
 * (u8 key, u16 length, bytes). A client logs in with a chat token issued by the room call (msgId
 * 1), keeps alive (202), asks for the audience size (204) and list (205); the room hears USER_IN
 * and S_OUT, and a second login of the same uid sends S_DUPL_OUT to the older session.
 */
public class RoomServer {
	/** Seconds between the client's keep-alives, sent in S_LOGIN. */
	public static final int TTL = 5;

	private final StubServer server;
	private final ServerSocket socket;
	/** chat token -> {uid, roomid} */
	private final Map<String, String[]> tokens = new HashMap<String, String[]>();
	/** roomid -> sessions in login order */
	private final Map<String, List<Session>> rooms = new HashMap<String, List<Session>>();

	RoomServer(StubServer server, int port) throws IOException {
		this.server = server;
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::accept, "room-server");
		accept.setDaemon(true);
		accept.start();
	}

	int port() {
		return socket.getLocalPort();
	}

	synchronized String issueToken(String uid, String roomid) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, new String[] { uid, roomid });
		return token;
	}

	synchronized int online(String roomid) {
		List<Session> list = rooms.get(roomid);
		return list == null ? 0 : list.size();
	}

	synchronized boolean isIn(String roomid, String uid) {
		return find(roomid, uid) != null;
	}

	private Session find(String roomid, String uid) {
		List<Session> list = rooms.get(roomid);
		if (list != null) {
			for (Session s : list) {
				if (s.uid.equals(uid)) {
					return s;
				}
			}
		}
		return null;
	}

	synchronized void broadcast(String roomid, JsonObject cmd) {
		List<Session> list = rooms.get(roomid);
		if (list != null) {
			for (Session s : new ArrayList<Session>(list)) {
				s.send(cmd);
			}
		}
	}

	synchronized void sendTo(String roomid, String uid, JsonObject cmd) {
		Session s = find(roomid, uid);
		if (s != null) {
			s.send(cmd);
		}
	}

	private void accept() {
		while (true) {
			try {
				Session session = new Session(socket.accept());
				Thread t = new Thread(session::run, "room-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private synchronized void login(Session session, String token) {
		String[] who = tokens.get(token);
		if (who == null) {
			session.close();
			return;
		}
		session.uid = who[0];
		session.roomid = who[1];
		Session older = find(session.roomid, session.uid);
		if (older != null) {
			rooms.get(session.roomid).remove(older);
			JsonObject dupl = new JsonObject();
			dupl.addProperty("cmd", "S_DUPL_OUT");
			older.send(dupl);
			older.close();
		}
		List<Session> list = rooms.get(session.roomid);
		if (list == null) {
			list = new ArrayList<Session>();
			rooms.put(session.roomid, list);
		}
		list.add(session);
		JsonObject login = new JsonObject();
		login.addProperty("cmd", "S_LOGIN");
		login.addProperty("ttl", TTL);
		session.send(login);
		JsonObject in = new JsonObject();
		in.addProperty("cmd", "USER_IN");
		in.addProperty("uid", Integer.parseInt(session.uid));
		in.add("info", new JsonObject());
		JsonObject ss = new JsonObject();
		ss.add(session.uid, server.roomUser(session.uid, session.roomid));
		in.add("SS_USERS", ss);
		broadcast(session.roomid, in);
	}

	private synchronized void keepAlive(Session session) {
		JsonObject ka = new JsonObject();
		ka.addProperty("cmd", "S_KA");
		ka.addProperty("ol", online(session.roomid));
		ka.addProperty("t", (int) (System.currentTimeMillis() / 1000));
		ka.addProperty("ecode", 0);
		session.send(ka);
	}

	private synchronized void userList(Session session, JsonObject ask) {
		List<Session> list = rooms.get(session.roomid);
		int index = ask.has("index") ? ask.get("index").getAsInt() : 0;
		int num = ask.has("num") ? ask.get("num").getAsInt() : list.size();
		JsonArray users = new JsonArray();
		for (int i = index; i < list.size() && i < index + num; i++) {
			users.add(server.roomUser(list.get(i).uid, session.roomid));
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("cmd", "S_GET_USER_LIST");
		answer.addProperty("ecode", 0);
		answer.add("user", users);
		session.send(answer);
	}

	private synchronized void closed(Session session) {
		List<Session> list = rooms.get(session.roomid);
		if (list != null && list.remove(session)) {
			JsonObject out = new JsonObject();
			out.addProperty("cmd", "S_OUT");
			out.addProperty("uid", Integer.parseInt(session.uid));
			broadcast(session.roomid, out);
		}
	}

	private class Session {
		final Socket socket;
		String uid;
		String roomid;

		Session(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] head = new byte[6];
				while (true) {
					in.readFully(head);
					ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
					int msgId = h.getShort(0) & 0xffff;
					byte[] body = new byte[h.getShort(2) & 0xffff];
					in.readFully(body);
					Map<Character, String> items = items(body);
					if (msgId == 1) {
						login(this, items.get('A'));
					} else if (uid == null) {
						close();
					} else if (msgId == 202) {
						keepAlive(this);
					} else if (msgId == 204) {
						JsonObject more = new JsonObject();
						more.addProperty("cmd", "S_MORE_USER");
						send(more);
					} else if (msgId == 205) {
						userList(this, JsonParser.parseString(items.get('A')).getAsJsonObject());
					}
				}
			} catch (IOException | RuntimeException e) {
				close();
			} finally {
				if (uid != null) {
					closed(this);
				}
			}
		}

		private Map<Character, String> items(byte[] body) {
			Map<Character, String> items = new HashMap<Character, String>();
			ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
			while (b.remaining() >= 3) {
				char key = (char) (b.get() & 0xff);
				byte[] value = new byte[b.getShort() & 0xffff];
				b.get(value);
				items.put(key, new String(value, StandardCharsets.UTF_8));
			}
			return items;
		}

		synchronized void send(JsonObject cmd) {
			byte[] text = cmd.toString().getBytes(StandardCharsets.UTF_8);
			ByteBuffer frame = ByteBuffer.allocate(6 + 3 + text.length).order(ByteOrder.LITTLE_ENDIAN);
			frame.putShort((short) 1).putShort((short) (3 + text.length)).putShort((short) 0xA8E2);
			frame.put((byte) 'A').putShort((short) text.length).put(text);
			try {
				OutputStream out = socket.getOutputStream();
				out.write(frame.array());
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
