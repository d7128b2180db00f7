package com.belnelio.k51.net.tcp;

import static org.junit.Assert.assertEquals;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.bean.http.Poster;
import com.belnelio.k51.bean.tcp.receive.LoginObserver;
import com.belnelio.k51.bean.tcp.receive.LoginReceiveResponse;
import com.belnelio.k51.bean.tcp.receive.S_KA_Response;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.Observer;
import com.belnelio.k51.observer.ObserverFilter;
import com.belnelio.k51.testing.Server;
import com.belnelio.k51.testing.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The room socket: token login answers S_LOGIN, and LoginObserver's keep-alives get S_KA. */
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
		MessageObserver.getInstance().registerObserver(new LoginObserver(), new ObserverFilter(LoginReceiveResponse.ACTION));
		MessageObserver.getInstance().registerObserver(new Observer() {
			public void notifyChanged(Object obj) {
				ka.set(obj);
			}
		}, new ObserverFilter(S_KA_Response.ACTION));

		BelneLioApplication app = BelneLioApplication.getApplication();
		app.room_token = poster.getChat_token();
		app.setClient(new TcpClient(poster.getChat_url(), poster.getChat_port()));
		app.connect();

		S_KA_Response answer = (S_KA_Response) Wait.until(ka::get);
		assertEquals(1, answer.getOl());
		assertEquals(0, answer.getEcode());
	}
}
