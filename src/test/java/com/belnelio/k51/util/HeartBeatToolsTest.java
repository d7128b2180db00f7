/*
 * Signs a user in, starts the heartbeat singleton and waits until the shared StubServer has
 * recorded a beat for that uid, then stops it and checks that no further beat arrives.
 */
package com.belnelio.k51.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belnelio.k51.testing.Server;
import com.belnelio.k51.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** While started, the heartbeat tells the server the user is online; stop ends it. */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatToolsTest {

	@Test
	public void beatsWhileStarted() throws Exception {
		Server.signIn("30030", "老王");
		StubServer server = StubServer.start();
		assertNull(server.lastSeen("30030"));
		HeartBeatTools_51.getInstance().start();
		Long first = Wait.until(() -> server.lastSeen("30030"));
		HeartBeatTools_51.getInstance().stop();
		// The server stores the current time on every heartbeat, so an unchanged value 500 ms
		// after stop means no beat came in that time.
		Thread.sleep(500);
		assertEquals(first, server.lastSeen("30030"));
	}
}
