package com.belnelio.k51.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the main looper (its clock in step with real time) until a condition holds: loopj and the socket answer on other threads. */
public class Wait {

	/** Runs what is due on the main looper now, such as a dialog button's click. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T> T until(Callable<T> value) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			// the looper's clock follows real time, so delayed posts run when they are due
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			T result = value.call();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
