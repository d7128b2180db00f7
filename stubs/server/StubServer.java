package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's servers: a small working replacement of its HTTP API (on 127.0.0.1:80)
 * and, through RoomServer, of its TCP room server. Answers are computed from the requests and
 * from data.json beside this file (hosts, rooms, gifts, the latest version, starting coins).
 * Run alone with `java server.StubServer`; tests and the start call start().
 */
public class StubServer {
	public static final String AUTH = md5("YOUR_AUTH_KEY");
	/** Feedback messages per page. */
	public static final int PAGE_SIZE = 10;

	private static StubServer instance;

	final Gson gson = new Gson();
	final JsonObject data;
	final RoomServer rooms;
	/** uid -> {uid, nickname, token, faceurl, gender, coin, spent, user_c} */
	final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
	/** uid -> the user's feedback thread, oldest first */
	final Map<String, List<JsonObject>> feedback = new HashMap<String, List<JsonObject>>();
	/** uid -> time of the last heartbeat */
	final Map<String, Long> lastSeen = new HashMap<String, Long>();
	private int nextMessageId = 1;
	/** While down, every call answers 503, as in an outage. */
	private volatile boolean down;

	private StubServer() throws IOException {
		data = JsonParser.parseReader(new InputStreamReader(
				StubServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		rooms = new RoomServer(this, data.get("chatPort").getAsInt());
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 50);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts both servers once per process and returns them. */
	public static synchronized StubServer start() throws IOException {
		if (instance == null) {
			instance = new StubServer();
		}
		return instance;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("HTTP on 127.0.0.1:80, rooms on 127.0.0.1:" + instance.data.get("chatPort"));
	}

	public synchronized Long lastSeen(String uid) {
		return lastSeen.get(uid);
	}

	public JsonObject versionInfo() {
		return data.getAsJsonObject("version");
	}

	public JsonArray hosts() {
		return data.getAsJsonArray("hosts");
	}

	public void setDown(boolean down) {
		this.down = down;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (down) {
			send(exchange, 503, new byte[0]);
			return;
		}
		try {
			if (path.endsWith(".jpg") || path.endsWith(".png")) {
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				send(exchange, 200, image(path));
				return;
			}
			if (path.startsWith("/download/")) {
				byte[] file = new byte[versionInfo().get("size").getAsInt()];
				exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				send(exchange, 200, file);
				return;
			}
			Map<String, String> params = params(exchange);
			JsonObject answer;
			synchronized (this) {
				answer = answer(path, params);
			}
			int status = answer == null ? 404 : 200;
			String text = answer == null ? "{\"result\":0,\"msg\":\"not found\"}" : answer.toString();
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, ("{\"result\":0,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonObject answer(String path, Map<String, String> p) {
		if (path.equals("/api/user/bind")) {
			return bind(p);
		} else if (path.equals("/api/version/check")) {
			return ok(update(p.get("version")));
		} else if (path.equals("/control/push")) {
			JsonObject body = JsonParser.parseString(p.get("cmd")).getAsJsonObject();
			rooms.broadcast(p.get("roomid"), withUsers(body));
			return ok(null);
		} else if (path.equals("/control/reply")) {
			thread(p.get("uid")).add(message(staff().get("uid").getAsString(), p.get("content")));
			return ok(null);
		} else if (path.equals("/api/gift/list")) {
			JsonArray groups = new JsonArray();
			for (JsonElement group : data.getAsJsonArray("gifts")) {
				JsonObject g = new JsonObject();
				g.add("group", group);
				groups.add(g);
			}
			return ok(groups);
		}
		String uid = p.get("uid");
		if (path.equals("/api/emcee/list") || path.equals("/api/room/enter")) {
			if (uid == null || !md5("WAP_REG" + uid).equals(p.get("token"))) {
				return fail(0, "token error");
			}
			return path.equals("/api/emcee/list") ? hosts(p) : room(uid, p.get("roomid"));
		}
		JsonObject user = users.get(uid);
		if (user == null || !user.get("token").getAsString().equals(p.get("token"))) {
			return fail(0, "请重新登录");
		}
		if (path.equals("/api/user/heartbeat")) {
			lastSeen.put(uid, System.currentTimeMillis());
			return ok(null);
		} else if (path.startsWith("/api/suggestion/list/")) {
			return suggestions(uid, Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
		} else if (path.equals("/api/suggestion/upload")) {
			String content = p.get("content");
			if (content == null || content.trim().isEmpty()) {
				return fail(0, "内容不能为空");
			}
			thread(uid).add(message(uid, content));
			return ok(null);
		} else if (path.equals("/api/user/info")) {
			return ok(info(user));
		} else if (path.equals("/api/room/chat")) {
			return chat(user, p);
		} else if (path.equals("/api/gift/send")) {
			return sendGift(user, p);
		}
		return null;
	}

	private JsonObject bind(Map<String, String> p) {
		String uid = p.get("uid");
		if (!AUTH.equals(p.get("auth")) || uid == null || !uid.matches("\\d+")) {
			return fail(0, "绑定失败");
		}
		JsonObject user = users.get(uid);
		if (user == null) {
			user = new JsonObject();
			user.addProperty("uid", Integer.parseInt(uid));
			user.addProperty("coin", data.get("startCoins").getAsInt());
			user.addProperty("spent", 0);
			user.addProperty("user_c", 0);
			users.put(uid, user);
		}
		user.addProperty("nickname", p.get("nickName"));
		user.addProperty("faceurl", p.get("faceurl"));
		user.addProperty("gender", p.get("gender"));
		user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
		JsonObject register = new JsonObject();
		register.addProperty("uid", Integer.parseInt(uid));
		register.add("nickname", user.get("nickname"));
		register.add("token", user.get("token"));
		register.addProperty("user", uid);
		return ok(register);
	}

	private JsonObject update(String version) {
		JsonObject v = versionInfo();
		JsonObject update = new JsonObject();
		String type = compare(version, v.get("minimum").getAsString()) < 0 ? "0"
				: compare(version, v.get("latest").getAsString()) < 0 ? "1" : "2";
		update.addProperty("updateType", type);
		update.addProperty("updateMessage", type.equals("2") ? "" : v.get("message").getAsString());
		update.addProperty("updateUrl", type.equals("2") ? "" : v.get("file").getAsString());
		return update;
	}

	/** Compares dotted version numbers part by part; a missing or non-numeric part counts as 0. */
	static int compare(String a, String b) {
		String[] x = (a == null ? "" : a).split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
	}

	private JsonObject hosts(Map<String, String> p) {
		JsonArray hosts = hosts();
		int cursor = Integer.parseInt(p.getOrDefault("cursor", "0"));
		int count = Integer.parseInt(p.getOrDefault("count", "20"));
		JsonArray list = new JsonArray();
		for (int i = cursor; i < hosts.size() && i < cursor + count; i++) {
			JsonObject h = hosts.get(i).getAsJsonObject();
			JsonObject info = new JsonObject();
			for (String key : new String[] { "roomid", "face_url", "nick_name", "room_type", "mclass", "photos" }) {
				info.add(key, h.get(key));
			}
			info.addProperty("online", rooms.online(h.get("roomid").getAsString())); // users in the room, as S_KA's ol; robot_num counts the rest
			info.addProperty("atline", false);
			list.add(info);
		}
		// no hosts on: an answer without data, which the hall shows as "no broadcast"
		return ok(list.size() > 0 ? list : null);
	}

	JsonObject host(String roomid) {
		for (JsonElement e : hosts()) {
			if (e.getAsJsonObject().get("roomid").getAsString().equals(roomid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject room(String uid, String roomid) {
		JsonObject h = host(roomid);
		if (h == null) {
			return fail(0, "房间不存在");
		}
		JsonObject user = users.get(uid);
		int level = user == null ? 0 : user.get("user_c").getAsInt();
		if (h.has("minUserLevel") && level < h.get("minUserLevel").getAsInt()) {
			return fail(-2, h.get("closedMsg").getAsString());
		}
		boolean online = h.get("online").getAsBoolean();
		JsonObject poster = new JsonObject();
		poster.add("uid", h.get("uid"));
		poster.addProperty("roomid", roomid);
		poster.add("master_pic", h.get("face_url"));
		poster.add("nickname", h.get("nick_name"));
		poster.addProperty("is_playing", online);
		poster.add("master_c", h.get("mclass"));
		poster.addProperty("master_online", online ? 1 : 0);
		poster.addProperty("ip", "127.0.0.1");
		poster.addProperty("chat_port", rooms.port());
		poster.addProperty("chat_token", rooms.issueToken(uid, roomid));
		poster.add("type", h.get("room_type"));
		poster.add("m_nickname", h.get("nick_name"));
		poster.add("roomname", h.get("roomname"));
		poster.addProperty("host", "rtmp://127.0.0.1/live/" + roomid);
		poster.addProperty("rtmp_token", md5(uid + roomid));
		poster.addProperty("extra", "");
		poster.addProperty("msgin", "");
		poster.addProperty("time", (int) (System.currentTimeMillis() / 1000));
		poster.add("face_url", h.get("face_url"));
		poster.addProperty("robot_num", h.get("audience").getAsInt());
		poster.add("luxury_gift", data.get("luxuryGifts"));
		poster.add("putian", new JsonArray());
		poster.add("latest_10", new JsonArray());
		return ok(poster);
	}

	private List<JsonObject> thread(String uid) {
		List<JsonObject> list = feedback.get(uid);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			feedback.put(uid, list);
		}
		return list;
	}

	private JsonObject message(String fuid, String content) {
		JsonObject m = new JsonObject();
		m.addProperty("id", String.valueOf(nextMessageId++));
		m.addProperty("fuid", fuid);
		m.addProperty("content", content);
		m.addProperty("timeline", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return m;
	}

	private JsonObject staff() {
		return data.getAsJsonObject("staff");
	}

	/** Page 1 holds the newest messages; each page lists its messages oldest first. */
	private JsonObject suggestions(String uid, int page) {
		List<JsonObject> all = thread(uid);
		int end = all.size() - (page - 1) * PAGE_SIZE;
		int start = Math.max(0, end - PAGE_SIZE);
		JsonArray list = new JsonArray();
		for (int i = start; i < end; i++) {
			list.add(all.get(i));
		}
		JsonObject answer = ok(list);
		answer.addProperty("next_page", start > 0);
		return answer;
	}

	private JsonObject info(JsonObject user) {
		JsonObject info = new JsonObject();
		info.addProperty("user_c", user.get("user_c").getAsString());
		info.addProperty("coin", user.get("coin").getAsString());
		info.addProperty("user_cn", "");
		info.addProperty("vip", 0);
		info.add("appface", user.get("faceurl"));
		info.addProperty("vip3", "0");
		info.add("nickname", user.get("nickname"));
		info.addProperty("numid", user.get("uid").getAsString());
		info.addProperty("master_cn", "");
		return info;
	}

	/** The room object of a user as SS_USERS carries it. */
	JsonObject roomUser(String uid, String roomid) {
		JsonObject user = users.get(uid);
		JsonObject h = null;
		for (JsonElement e : hosts()) {
			if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
				h = e.getAsJsonObject();
			}
		}
		JsonObject u = new JsonObject();
		u.addProperty("SORTKEY", 0);
		u.addProperty("admin", 0);
		u.addProperty("isgoodid", "0");
		u.addProperty("master_c", h == null ? 0 : h.get("mclass").getAsInt());
		u.addProperty("master_cn", "");
		u.addProperty("master_title", "");
		u.addProperty("nickname", user != null ? user.get("nickname").getAsString()
				: h != null ? h.get("nick_name").getAsString() : uid);
		u.addProperty("numid", uid);
		u.addProperty("roomid", Integer.parseInt(roomid));
		u.addProperty("sex", user == null ? "0" : user.get("gender").getAsString());
		u.addProperty("uid", Integer.parseInt(uid));
		u.addProperty("user_c", user == null ? 0 : user.get("user_c").getAsInt());
		u.addProperty("user_cn", "");
		u.addProperty("user_title", "");
		u.addProperty("vip", 0);
		u.addProperty("vip3", "0");
		u.addProperty("plat", "Android");
		return u;
	}

	/** Adds SS_USERS for the users a pushed command names (uid, fuid, tuid) unless it has them. */
	private JsonObject withUsers(JsonObject cmd) {
		if (!cmd.has("SS_USERS") && cmd.has("roomid")) {
			JsonObject ss = new JsonObject();
			for (String key : new String[] { "uid", "fuid", "tuid" }) {
				if (cmd.has(key) && !cmd.get(key).getAsString().equals("0")) {
					ss.add(cmd.get(key).getAsString(), roomUser(cmd.get(key).getAsString(), cmd.get("roomid").getAsString()));
				}
			}
			cmd.add("SS_USERS", ss);
		}
		return cmd;
	}

	private JsonObject chat(JsonObject user, Map<String, String> p) {
		String uid = user.get("uid").getAsString(), roomid = p.get("roomid");
		String msg = p.get("msg");
		if (msg == null || msg.trim().isEmpty()) {
			return fail(0, "消息不能为空");
		}
		if (!rooms.isIn(roomid, uid)) {
			return fail(0, "您不在房间中");
		}
		JsonObject cmd = new JsonObject();
		cmd.addProperty("cmd", "CHAT_MSG");
		cmd.addProperty("roomid", roomid);
		cmd.addProperty("fuid", uid);
		cmd.addProperty("tuid", p.getOrDefault("tuid", "0"));
		cmd.addProperty("msg", msg);
		cmd.addProperty("private", Integer.parseInt(p.getOrDefault("private", "0")));
		rooms.broadcast(roomid, withUsers(cmd));
		return ok(null);
	}

	private JsonObject sendGift(JsonObject user, Map<String, String> p) {
		String uid = user.get("uid").getAsString(), roomid = p.get("roomid");
		JsonObject h = host(roomid);
		JsonObject gift = null;
		for (JsonElement group : data.getAsJsonArray("gifts")) {
			for (JsonElement g : group.getAsJsonArray()) {
				if (g.getAsJsonObject().get("id").getAsString().equals(p.get("giftid"))) {
					gift = g.getAsJsonObject();
				}
			}
		}
		int num = Integer.parseInt(p.getOrDefault("num", "1"));
		if (h == null || gift == null || num <= 0) {
			return fail(0, "礼物不存在");
		}
		int cost = gift.get("price").getAsInt() * num;
		int coin = user.get("coin").getAsInt();
		if (cost > coin) {
			return fail(0, "余额不足，请充值");
		}
		user.addProperty("coin", coin - cost);
		int spent = user.get("spent").getAsInt() + cost;
		user.addProperty("spent", spent);
		String tuid = p.getOrDefault("tuid", h.get("uid").getAsString());
		JsonObject cmd = new JsonObject();
		cmd.addProperty("cmd", "SEND_GIFT");
		cmd.addProperty("roomid", roomid);
		cmd.add("gift_name", gift.get("name"));
		cmd.addProperty("giftid", gift.get("id").getAsString());
		cmd.addProperty("fuid", uid);
		cmd.addProperty("tuid", tuid);
		cmd.add("fnickname", user.get("nickname"));
		cmd.add("tnickname", roomUser(tuid, roomid).get("nickname"));
		cmd.addProperty("num", num);
		cmd.addProperty("gift_type", "0");
		JsonObject ss = new JsonObject();
		ss.add(uid, roomUser(uid, roomid));
		cmd.add("SS_USERS", ss);
		rooms.broadcast(roomid, cmd);
		JsonObject coinNum = new JsonObject();
		coinNum.addProperty("cmd", "COIN_NUM");
		coinNum.addProperty("coin", coin - cost);
		rooms.sendTo(roomid, uid, coinNum);
		int level = 0;
		for (JsonElement threshold : data.getAsJsonArray("levels")) {
			if (spent >= threshold.getAsInt()) {
				level++;
			}
		}
		if (level > user.get("user_c").getAsInt()) {
			user.addProperty("user_c", level);
			JsonObject up = new JsonObject();
			up.addProperty("cmd", "USER_LEVEL_UP");
			up.addProperty("uid", Integer.parseInt(uid));
			up.addProperty("user_c", level);
			up.addProperty("user_cn", "");
			up.addProperty("master_c", 0);
			JsonObject one = new JsonObject();
			one.add(uid, roomUser(uid, roomid));
			up.add("SS_USERS", one);
			rooms.broadcast(roomid, up);
		}
		return ok(null);
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject answer = new JsonObject();
		answer.addProperty("result", 1);
		answer.addProperty("msg", "");
		if (data != null) {
			answer.add("data", data);
		}
		return answer;
	}

	private static JsonObject fail(int result, String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("result", result);
		answer.addProperty("msg", msg);
		return answer;
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			body.write(buf, 0, n);
		}
		String query = exchange.getRequestURI().getRawQuery();
		String form = body.toString("UTF-8") + (query == null ? "" : "&" + query);
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** A faces', photos' or gifts' picture: a plain square whose colour follows its path, dark enough for white text. */
	private static byte[] image(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.45f));
		g.fillRect(0, 0, 64, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
