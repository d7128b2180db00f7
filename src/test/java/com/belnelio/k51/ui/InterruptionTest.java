/*
 * Checks how the app reacts to connectivity broadcasts and phone call states while in the hall or
 * a room. network sets the active NetworkInfo on the shadow ConnectivityManager, broadcasts
 * CONNECTIVITY_ACTION, drains the main looper and delivers pending service intents, so each
 * assertion after it sees the receiver's effect. After each test the application's connection is
 * closed and services are reset, since bConnected and the static BelneLioService.mState outlive a
 * single activity.
 */
package com.belnelio.k51.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.R;
import com.belnelio.k51.service.BelneLioService;
import com.belnelio.k51.service.BelneLioService.State;
import com.belnelio.k51.testing.Server;
import com.belnelio.k51.testing.Services;
import com.belnelio.k51.testing.Wait;
import com.belnelio.k51.ui.hall.HallActivity;
import com.belnelio.k51.ui.live.Living;
import com.belnelio.k51.util.UserLoginHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Network switches (the hall's NetworkSwitchReceiver) and phone calls (TeleListener). */
@RunWith(RobolectricTestRunner.class)
public class InterruptionTest {

	@After
	public void end() {
		BelneLioApplication.getApplication().close();
		Services.reset();
	}

	/**
	 * A null info means there is no active network.
	 */
	private static void network(NetworkInfo info) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Wait.idle();
		Services.deliver();
	}

	/**
	 * Builds a connected NetworkInfo of the given type; any type other than TYPE_MOBILE gets the
	 * WIFI name.
	 */
	private static NetworkInfo connected(int type) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// the name a device gives the network, which the receiver reads
		ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "WIFI");
		return info;
	}

	@Test
	public void lossThenRecoveryReconnectsTheRoom() throws Exception {
		// The hall is set up so its network receiver is registered, and the room must be connected
		// and playing before the network drops.
		Robolectric.buildActivity(HallActivity.class).setup();
		final Living living = Server.openRoom("30050", "101", "video");
		final BelneLioApplication app = BelneLioApplication.getApplication();
		Wait.until(() -> app.bConnected && BelneLioService.mState == State.PLAYING);

		network(null);
		assertEquals(living.getString(R.string.reconnect_error_msg), ShadowToast.getTextOfLatestToast());

		// The socket is disconnected by hand and awaited, so that recovery starts from a
		// disconnected state; the Wi-Fi broadcast then raises the reconnect loading dialog.
		app.disconnect();
		Wait.until(() -> !app.bConnected);
		network(connected(ConnectivityManager.TYPE_WIFI));
		ProgressDialog loading = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals(living.getString(R.string.reconnect_loading_msg), shadowOf(loading).getMessage().toString());

		// Services.deliver runs inside the wait so that service intents queued during reconnecting
		// are handed over. The success toast marks the end, after which the loading dialog must be
		// dismissed.
		Wait.until(() -> {
			Services.deliver();
			return living.getString(R.string.reconnect_success_msg).equals(ShadowToast.getTextOfLatestToast());
		});
		assertTrue(app.bConnected);
		assertTrue(!loading.isShowing());
	}

	@Test
	public void mobileDataWarnsOnce() throws Exception {
		// BelneLioApplication.state and the saved open flag are both set before the mobile
		// broadcast; the first switch to mobile shows the warning dialog and vibrates.
		BelneLioApplication.state = true;
		Robolectric.buildActivity(HallActivity.class).setup();
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog()); // the hall's update offer
		ShadowAlertDialog.reset();
		UserLoginHelper.getInstance(RuntimeEnvironment.getApplication()).saveOpen(true);
		network(connected(ConnectivityManager.TYPE_MOBILE));
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前正在使用2G/3G流量收听直播间声音", shadowOf(warning).getMessage().toString());
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());

		// A second mobile broadcast, with the dialog record cleared, must raise no dialog, so the
		// warning appears once.
		ShadowAlertDialog.reset();
		network(connected(ConnectivityManager.TYPE_MOBILE));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void callPausesPlaybackAndIdleResumesIt() throws Exception {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// An idle call state before any room is open leaves no service intent to deliver, so
		// deliver returns null.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertNull(Services.deliver());

		Server.openRoom("30051", "102", "voice");
		Wait.until(() -> BelneLioService.mState == State.PLAYING);
		// Ringing pauses playback once delivered; going idle again moves the service to LOADING.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		Services.deliver();
		assertEquals(State.PAUSE, BelneLioService.mState);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		Services.deliver();
		assertEquals(State.LOADING, BelneLioService.mState);
	}
}
