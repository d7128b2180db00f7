/*
 * Drives the sign-in activity under Robolectric against the process-wide StubServer, whose version
 * data (app 1.0, latest 1.1) decides the update dialog. The optional path hands the download to
 * SoftwareService and waits for its notification to stop being ongoing. The "later" path stores a
 * time in shared preferences that keeps the next launch from showing the dialog. The forced path
 * raises its own progress dialog, recovers from a failed download and then starts an install
 * activity. Dialogs are read through Robolectric's shadow records, and the shared server state is
 * put back after every test.
 */
package com.belnelio.k51.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.belnelio.k51.R;
import com.belnelio.k51.service.SoftwareService;
import com.belnelio.k51.testing.Wait;
import com.belnelio.k51.ui.login.GetTokenActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import server.StubServer;

/** The update check on the sign-in screen (the app is 1.0; the server's latest is 1.1). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	/**
	 * StubServer.start builds its servers only on the first call and returns that same instance
	 * afterwards, so this makes sure they listen before any activity runs its check.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@After
	public void restore() throws Exception {
		// The server object outlives each test, so a raised minimum or an outage would leak into
		// the next one. With minimum 1.0, the app's 1.0 is not below it but is below the latest
		// 1.1, which gives update type "1", the optional dialog.
		StubServer.start().versionInfo().addProperty("minimum", "1.0");
		StubServer.start().setDown(false);
	}

	/**
	 * Scans every dialog Robolectric recorded as shown and returns the first ProgressDialog, or
	 * null when none was shown.
	 */
	static ProgressDialog progress() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog) {
				return (ProgressDialog) d;
			}
		}
		return null;
	}

	private static AlertDialog dialogOf(GetTokenActivity activity) throws Exception {
		return Wait.until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The lambda gives null until the latest alert dialog exists and is showing.
			return d != null && d.isShowing() ? d : null;
		});
	}

	@Test
	public void optionalUpdateDownloadsInServiceToInstallNotification() throws Exception {
		GetTokenActivity activity = Robolectric.buildActivity(GetTokenActivity.class).setup().get();
		AlertDialog dialog = dialogOf(activity);
		assertEquals("发现新版本 1.1，修复了已知问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.idle();

		// Robolectric records the started service without running it, so the test builds
		// SoftwareService from that same intent and starts it itself.
		Intent start = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(SoftwareService.class.getName(), start.getComponent().getClassName());
		assertEquals("http://v.example/download/belnelio-1.1.apk", start.getStringExtra("url"));
		Robolectric.buildService(SoftwareService.class, start).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = Wait.until(() -> {
			Notification n = shadowOf(nm).getNotification(SoftwareService.NOTIFY_ID);
			// The download's notification counts as done once its FLAG_ONGOING_EVENT bit is clear.
			return n != null && (n.flags & Notification.FLAG_ONGOING_EVENT) == 0 ? n : null;
		});
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file length must match the version's size because the server answers /download/ with
		// exactly that many bytes.
		assertEquals(StubServer.start().versionInfo().get("size").getAsLong(), apk.length());
	}

	@Test
	public void laterWaitsThreeDays() throws Exception {
		GetTokenActivity first = Robolectric.buildActivity(GetTokenActivity.class).setup().get();
		dialogOf(first).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Wait.idle();
		// A positive record value is the time stored by choosing later.
		assertTrue(first.getSharedPreferences("token_uid", 0).getLong("record", 0) > 0);

		// Clearing the latest-dialog record first means a null below shows that the second launch
		// raised no dialog.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(GetTokenActivity.class).setup();
		Thread.sleep(1000);
		Wait.idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void forcedUpdateDownloadsWithProgressThenInstalls() throws Exception {
		// Minimum 1.1 puts the app's 1.0 below it, so the server answers update type "0", the
		// forced update.
		StubServer.start().versionInfo().addProperty("minimum", "1.1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GetTokenActivity activity = Robolectric.buildActivity(GetTokenActivity.class).setup().get();
		AlertDialog dialog = dialogOf(activity);
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(activity.getString(R.string.exist_app), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// a failed download ends the progress and offers the update again
		StubServer.start().setDown(true);
		// While the server is down every call answers 503, so this download fails; the test then
		// waits for the update dialog to come back with the progress dialog closed.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.idle();
		Wait.until(dialog::isShowing);
		assertFalse(progress().isShowing());
		StubServer.start().setDown(false);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

		// In the forced path the install comes as a started ACTION_VIEW activity rather than
		// through a notification.
		Intent install = Wait.until(() -> shadowOf(activity).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("belnelio-1.1.apk", install.getData().getLastPathSegment());
		assertNotNull(install.getType());
	}
}
