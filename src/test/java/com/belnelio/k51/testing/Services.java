package com.belnelio.k51.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.belnelio.k51.service.BelneLioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Plays the system's part for started services: each startService reaches one running instance. */
public class Services {
	private static final Map<String, Service> running = new HashMap<String, Service>();
	private static int startId = 0;

	/** Delivers every intent started since the last call; returns the last one. */
	public static Intent deliver() {
		Intent last = null;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			Service service = running.get(name);
			if (service == null) {
				try {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				running.put(name, service);
			}
			service.onStartCommand(intent, 0, ++startId);
			last = intent;
		}
		return last;
	}

	/**
	 * Ends playback (EXIT) and forgets the running services, whose context was this test's
	 * application. They are not destroyed: that would release the process-wide Player.
	 */
	public static void reset() {
		Intent exit = new Intent(RuntimeEnvironment.getApplication(), BelneLioService.class);
		exit.putExtra(BelneLioService.VALUE_EXTRA, BelneLioService.EXIT_EXTRA);
		RuntimeEnvironment.getApplication().startService(exit);
		deliver();
		running.clear();
	}
}
