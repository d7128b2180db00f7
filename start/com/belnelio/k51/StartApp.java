/*
 * Runs under Robolectric as a test but acts as a launcher: it starts StubServer, opens the
 * package's launch intent, then plays the sign-in page's part by calling the WebView's "javatojs"
 * bridge through reflection. After the login call it alternates short looper and real-time waits
 * until the sign-in activity starts another one. It then opens that activity and prints each
 * screen's visible view tree, along with any dialog not printed before.
 */
package com.belnelio.k51;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.time.Duration;

import server.StubServer;

/**
 * The start: runs the server replacement and launches the app on Robolectric from its manifest
 * (its Application, then its launcher activity), doing only the host's part: the sign-in page's
 * call of loginRespone(uid, time, md5(uid + time + PSTR), nickname, face, gender). Prints what each
 * screen shows. -Duid, -Dnickname and -Dgender choose the user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * show prints a dialog only when it differs from this one, so a dialog still showing on a
	 * later screen is printed once.
	 */
	private static AlertDialog shownDialog;

	@Test
	public void start() throws Exception {
		StubServer.start();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Activity signIn = open(launch);

		String uid = System.getProperty("uid", "30001");
		// Seconds since the epoch, the same string that goes into the signature and into the call.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		WebView page = (WebView) find(signIn.getWindow().getDecorView(), WebView.class);
		Object bridge = shadowOf(page).getJavascriptInterface("javatojs");
		Method pstr = bridge.getClass().getMethod("md5", String.class);
		// Both md5 and PSTR are reached with a null target, so they must be static on the bridge's
		// class; the signature is the md5 of uid, time and PSTR joined in that order.
		String sign = (String) pstr.invoke(null, uid + time + bridge.getClass().getField("PSTR").get(null));
		System.out.println("-- the sign-in page calls javatojs.loginRespone(" + uid + ", " + time + ", " + sign + ", ...)");
		bridge.getClass().getMethod("loginRespone", String.class, String.class, String.class, String.class,
				String.class, String.class).invoke(bridge, uid, time, sign, System.getProperty("nickname", "小明"),
				"/faces/" + uid + ".jpg", System.getProperty("gender", "先生"));

		Intent next = null;
		// Each round runs 20 ms of looper time and sleeps 20 ms, so 500 rounds give the login at
		// least 10 seconds of real time before giving up.
		for (int i = 0; i < 500 && next == null; i++) {
			idle();
			next = shadowOf(signIn).getNextStartedActivity();
		}
		if (next == null) {
			System.out.println("(still on the sign-in screen)");
			show(signIn);
			return;
		}
		open(next);
	}

	private static void idle() throws InterruptedException {
		// idleFor runs the main-looper tasks due within the next 20 ms, and the sleep lets network
		// and other background threads make real progress in between.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Thread.sleep(20);
	}

	private static Activity open(Intent intent) throws Exception {
		// The intent must name a component; the class is loaded by that name and must be an
		// Activity, or asSubclass throws.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Fifty rounds, about a second of real time, let the new screen load before it is printed.
		for (int i = 0; i < 50; i++) {
			idle();
		}
		show(activity);
		return activity;
	}

	private static void show(Activity activity) {
		System.out.println("== screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
			shownDialog = dialog;
			System.out.println("  [dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
			// Buttons print in positive, neutral, negative order, and only those that exist and
			// are visible.
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
				if (dialog.getButton(which) != null && dialog.getButton(which).getVisibility() == View.VISIBLE) {
					System.out.println("    [" + dialog.getButton(which).getText() + "]");
				}
			}
		}
	}

	private static void print(View view, String indent) {
		// A view that is not visible ends the walk for its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			System.out.println(indent + "[web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
		} else if (view instanceof TextView) {
			if (((TextView) view).getText().length() > 0) {
				System.out.println(indent + ((TextView) view).getText());
			}
		} else if (view instanceof AdapterView) {
			// Rows are built by the adapter with no recycled view, so each is inflated fresh for
			// printing; an adapter that is not a ListAdapter fails the cast.
			ListAdapter adapter = (ListAdapter) ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				System.out.println(indent + "row " + (i + 1) + ":");
				print(adapter.getView(i, null, (ViewGroup) view), indent + "  ");
			}
		} else if (view instanceof ViewGroup) {
			// Plain groups keep the same indent; only list rows nest deeper.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	/**
	 * Depth-first: the view itself is tried first, then its children in order, giving the first
	 * match or null.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
