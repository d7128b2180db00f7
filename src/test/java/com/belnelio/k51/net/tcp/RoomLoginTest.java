package com.belnelio.k51.net.tcp;

import static org.junit.Assert.assertEquals;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.bean.tcp.receive.LoginObserver;
import com.belnelio.k51.bean.tcp.receive.LoginReceiveResponse;
import com.belnelio.k51.bean.tcp.receive.S_KA_Response;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.Observer;
import com.belnelio.k51.observer.ObserverFilter;
import com.belnelio.k51.testing.Wait;
import com.belnelio.k51.util.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

/** The room socket: token login answers S_LOGIN, and LoginObserver's keep-alives get S_KA. */
@RunWith(RobolectricTestRunner.class)
public class RoomLoginTest {

	@After
	public void close() {
		BelneLioApplication.getApplication().close();
		MessageObserver.getInstance().unregisterAllObserver();
	}

	static JSONObject enterRoom(String uid, String roomid) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://v.example/api/room/enter").openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(("uid=" + uid + "&roomid=" + roomid + "&token=" + Util.getMD5Digest("WAP_REG" + uid)).getBytes());
		out.close();
		InputStream in = conn.getInputStream();
		return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
	}

	@Test
	public void tokenLoginThenKeepAlive() throws Exception {
		StubServer.start();
		JSONObject poster = enterRoom("30003", "101");
		final AtomicReference<Object> ka = new AtomicReference<Object>();
		MessageObserver.getInstance().registerObserver(new LoginObserver(), new ObserverFilter(LoginReceiveResponse.ACTION));
		MessageObserver.getInstance().registerObserver(new Observer() {
			public void notifyChanged(Object obj) {
				ka.set(obj);
			}
		}, new ObserverFilter(S_KA_Response.ACTION));

		BelneLioApplication app = BelneLioApplication.getApplication();
		app.room_token = poster.getString("chat_token");
		app.setClient(new TcpClient(poster.getString("ip"), poster.getInt("chat_port")));
		app.connect();

		S_KA_Response answer = (S_KA_Response) Wait.until(ka::get);
		assertEquals(1, answer.getOl());
		assertEquals(0, answer.getEcode());
	}
}
