/*
 * Runs the real TcpClient against the stub room server with a Poster from the enter-room call.
 * Each test registers observers by action on the shared MessageObserver, connects the
 * application's client with the room token, then waits on the main looper for the published
 * responses. close() runs after each test, shutting the connection and dropping every observer so
 * the next test starts clean.
 */
package com.belnelio.k51.net.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.bean.http.Poster;
import com.belnelio.k51.bean.tcp.receive.LoginObserver;
import com.belnelio.k51.bean.tcp.receive.LoginReceiveResponse;
import com.belnelio.k51.bean.tcp.receive.S_KA_Response;
import com.belnelio.k51.bean.tcp.receive.TodayFansChangeResponse;
import com.belnelio.k51.bean.tcp.receive.UserInResponse;
import com.belnelio.k51.bean.tcp.receive.WinLottLuxResponse;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.Observer;
import com.belnelio.k51.observer.ObserverFilter;
import com.belnelio.k51.testing.Server;
import com.belnelio.k51.testing.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The room socket: token login answers S_LOGIN, LoginObserver's keep-alives get S_KA, and commands publish what they carry. */
@RunWith(RobolectricTestRunner.class)
public class RoomLoginTest {

	@After
	public void close() {
		BelneLioApplication.getApplication().close();
		MessageObserver.getInstance().unregisterAllObserver();
	}

	@Test
	public void tokenLoginThenKeepAlive() throws Exception {
		Poster poster = Server.enterRoom("30003", "101");
		final AtomicReference<Object> ka = new AtomicReference<Object>();
		// The login answer reaches LoginObserver, whose keep-alive produces the S_KA this test
		// waits for.
		MessageObserver.getInstance().registerObserver(new LoginObserver(), new ObserverFilter(LoginReceiveResponse.ACTION));
		MessageObserver.getInstance().registerObserver(new Observer() {
			public void notifyChanged(Object obj) {
				ka.set(obj);
			}
		}, new ObserverFilter(S_KA_Response.ACTION));

		BelneLioApplication app = BelneLioApplication.getApplication();
		// The token is set before connect so that the token login sent on connecting uses it.
		app.room_token = poster.getChat_token();
		app.setClient(new TcpClient(poster.getChat_url(), poster.getChat_port()));
		app.connect();

		// Wait.until returns as soon as the reference is non-null, that is, when the first S_KA is
		// published.
		S_KA_Response answer = (S_KA_Response) Wait.until(ka::get);
		assertEquals(1, answer.getOl());
		assertEquals(0, answer.getEcode());
	}

	/**
	 * Collects every object published for the action in a thread-safe list, since publishing
	 * happens off the test thread.
	 */
	private static List<Object> heard(String action) {
		final List<Object> heard = new CopyOnWriteArrayList<Object>();
		MessageObserver.getInstance().registerObserver(heard::add, new ObserverFilter(action));
		return heard;
	}

	@Test
	public void commandsPublishWhatTheyCarry() throws Exception {
		Poster poster = Server.enterRoom("30005", "101");
		List<Object> logins = heard(LoginReceiveResponse.ACTION), fans = heard(TodayFansChangeResponse.ACTION),
				ins = heard(UserInResponse.ACTION), wins = heard(WinLottLuxResponse.ACTION);
		BelneLioApplication app = BelneLioApplication.getApplication();
		app.room_token = poster.getChat_token();
		app.setClient(new TcpClient(poster.getChat_url(), poster.getChat_port()));
		app.connect();
		// Connecting alone must yield one login answer and one USER_IN before any push.
		Wait.until(() -> logins.size() == 1 && ins.size() == 1);

		// a login answer without ttl keeps alive every 5 s, not in a loop without pause
		Server.push("101", "{\"cmd\":\"S_LOGIN\"}");
		Wait.until(() -> logins.size() == 2);
		// The second object published for the login action is the integer 5, the interval used
		// when ttl is missing.
		assertEquals(5, logins.get(1));

		Server.push("101", "{\"cmd\":\"TODAY_FANS_CHANGE\",\"roomid\":\"101\",\"uid\":\"2001\",\"f\":[\"30005|观众\"]}");
		TodayFansChangeResponse fan = (TodayFansChangeResponse) Wait.until(() -> fans.isEmpty() ? null : fans.get(0));
		// The asserted nickname appears nowhere in the pushed JSON, so the user info for uid 2001
		// must come from somewhere other than the pushed text.
		assertEquals("小雨", fan.getUserInfoBean().getNickname());

		Server.push("101", "{\"cmd\":\"USER_IN\",\"roomid\":\"101\",\"uid\":2001,\"info\":{\"car\":null,"
				+ "\"is_new\":1,\"is_red\":1,\"timeline\":\"20141001-120000\",\"user_c\":3}}");
		UserInResponse in = (UserInResponse) Wait.until(() -> ins.size() == 2 ? ins.get(1) : null);
		// car is a JSON null and must read back as Java null.
		assertNull(in.getInfo().getCar());
		assertEquals(1, in.getInfo().getIs_new());
		assertEquals(1, in.getInfo().getIs_red());
		assertEquals(3, in.getInfo().getUser_c());
		assertEquals("20141001-120000", in.getInfo().getTimeline());

		Server.push("101", "{\"cmd\":\"WIN_LOTTERY_LUXURY\",\"uid\":30005,\"giftid\":\"1\",\"num\":1,\"nickname\":\"观众\","
				+ "\"total_win_coin\":500,\"lottery\":{\"500\":[1]},\"numid\":\"30005\",\"gift_name\":\"鲜花\","
				+ "\"timeline\":\"20141001-120000\",\"mutil\":2}");
		WinLottLuxResponse win = (WinLottLuxResponse) Wait.until(() -> wins.isEmpty() ? null : wins.get(0));
		assertEquals("20141001-120000", win.getTimeline());
		// mutil arrives as the number 2 but reads back as the string "2".
		assertEquals("2", win.getMutil());
	}
}
