package com.belnelio.k51.testing;

import android.content.Intent;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.bean.http.Poster;
import com.belnelio.k51.bean.http.Register;
import com.belnelio.k51.service.BelneLioService;
import com.belnelio.k51.ui.live.Living;
import com.belnelio.k51.util.UserLoginHelper;
import com.belnelio.k51.util.Util;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import server.StubServer;

/** Calls on the server replacement that stand for what happened before a test's screen opened. */
public class Server {

	public static JSONObject post(String url, String... form) throws Exception {
		StubServer.start();
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** A user signed in as the sign-in screen leaves it: bound on the server and saved. */
	public static Register signIn(String uid, String nickname) throws Exception {
		JSONObject data = post("http://v.videohost.example/api/user/bind", "uid", uid, "nickName", nickname,
				"faceurl", "", "gender", "1", "auth", StubServer.AUTH).getJSONObject("data");
		Register user = new Gson().fromJson(data.toString(), Register.class);
		UserLoginHelper.getInstance(BelneLioApplication.getApplication()).setIsLogin(true, user);
		BelneLioApplication.getApplication().setRegister(user);
		return user;
	}

	/** Signs in, then opens the room as the hall does, with its playback started. */
	public static Living openRoom(String uid, String roomid, String type) throws Exception {
		Living living = Robolectric.buildActivity(Living.class, roomIntent(uid, roomid, type)).setup().get();
		Services.deliver();
		return living;
	}

	/** Signs in; the intent the hall starts the room with, its online count taken from the host list. */
	public static Intent roomIntent(String uid, String roomid, String type) throws Exception {
		signIn(uid, "观众" + uid);
		Intent intent = new Intent(BelneLioApplication.getApplication(), Living.class);
		intent.putExtra(BelneLioService.POSTER_EXTRA, enterRoom(uid, roomid));
		intent.putStringArrayListExtra(BelneLioService.PHOTOS_EXTRA, new ArrayList<String>());
		intent.putExtra(BelneLioService.ROOM_TYPE_EXTRA, type);
		JSONArray hosts = post("http://v.example/api/emcee/list", "uid", uid, "token", Util.getMD5Digest("WAP_REG" + uid))
				.getJSONArray("data");
		for (int i = 0; i < hosts.length(); i++) {
			if (hosts.getJSONObject(i).getString("roomid").equals(roomid)) {
				intent.putExtra(BelneLioService.ONLINE, hosts.getJSONObject(i).getInt("online"));
			}
		}
		return intent;
	}

	/** A command that the room server raises by itself, pushed into the room's sockets. */
	public static void push(String roomid, String cmd) throws Exception {
		post("http://v.example/control/push", "roomid", roomid, "cmd", cmd);
	}

	/** The room answer for a signed-in user, as the hall hands it to the room. */
	public static Poster enterRoom(String uid, String roomid) throws Exception {
		JSONObject data = post("http://v.example/api/room/enter", "uid", uid, "roomid", roomid,
				"token", Util.getMD5Digest("WAP_REG" + uid)).getJSONObject("data");
		return new Gson().fromJson(data.toString(), Poster.class);
	}
}
