/*
 * Drives HallActivity under Robolectric against the StubServer's host list. It checks the
 * two-per-row list, the empty and failure notices, pull-to-refresh, the side menu, the exit
 * dialog, the forced-update offer and what tapping each host does. Each test signs a user in
 * first, and the server is set back up after every test, so a test that takes it down does not
 * leak into the next. Tests that edit the server's shared host list or version info restore them
 * in a finally block. openHall waits for both the adapter and the update offer, so later dialog
 * lookups only see dialogs raised by the test itself.
 */
package com.belnelio.k51.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelio.k51.R;
import com.belnelio.k51.bean.http.Poster;
import com.belnelio.k51.service.BelneLioService;
import com.belnelio.k51.pull.PullToRefreshListView;
import com.belnelio.k51.testing.Server;
import com.belnelio.k51.testing.Services;
import com.belnelio.k51.testing.Wait;
import com.belnelio.k51.ui.feedback.FeedbackActivity;
import com.belnelio.k51.ui.hall.HallActivity;
import com.belnelio.k51.ui.live.Living;
import com.belnelio.k51.util.UserLoginHelper;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.StubServer;

/** The hall against the server replacement's hosts 101 video, 102 voice, 103 offline, 104 closed. */
@RunWith(RobolectricTestRunner.class)
public class HallTest {
	/**
	 * Set by openHall or directly by a test; list is the inner ListView of the pull-to-refresh
	 * wrapper and is what cell reads rows from.
	 */
	private HallActivity hall;
	private ListView list;

	/**
	 * Runs before every test so the hall opens with a logged-in user; the menu test asserts this
	 * same nickname.
	 */
	@Before
	public void signIn() throws Exception {
		Server.signIn("30010", "阿明");
	}

	/**
	 * Puts the server back up after every test, including tests that fail midway after
	 * setDown(true).
	 */
	@After
	public void serverUp() throws Exception {
		StubServer.start().setDown(false);
	}

	private void openHall() throws Exception {
		// The activity goes through its full setup lifecycle; a non-null adapter is the sign that
		// the host list has arrived.
		hall = Robolectric.buildActivity(HallActivity.class).setup().get();
		list = ((PullToRefreshListView) hall.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
		Wait.until(() -> list.getAdapter() != null);
		// the update offer follows the list; wait for it so that it is not taken for a later dialog
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	/**
	 * Each list row holds two hosts: column 0 picks item1 and any other value picks item2. A fresh
	 * row view is inflated on every call because convertView is null, so what it shows comes from
	 * the adapter's current data.
	 */
	private View cell(int row, int column) {
		View rowView = list.getAdapter().getView(row, null, list);
		return rowView.findViewById(column == 0 ? R.id.item1 : R.id.item2);
	}

	/**
	 * Polls until the latest AlertDialog is showing and returns it; a dismissed leftover has
	 * isShowing false, so the lambda returns null and Wait.until keeps polling.
	 */
	private AlertDialog dialog() throws Exception {
		return Wait.until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() ? d : null;
		});
	}

	@Test
	public void hostsTwoPerRowWithLabelsAndGrade() throws Exception {
		// Row 0 holds hosts 101 and 102, so the room-type badge is hidden on the left (video) and
		// shown on the right (voice). The grade drawables are compared by constant state, since
		// getDrawable returns a new instance.
		openHall();
		View left = cell(0, 0), right = cell(0, 1);
		assertEquals("小雨", ((TextView) left.findViewById(R.id.name4text)).getText().toString());
		assertEquals(View.INVISIBLE, left.findViewById(R.id.roomtype).getVisibility());
		assertEquals(View.VISIBLE, right.findViewById(R.id.roomtype).getVisibility());
		assertEquals(hall.getResources().getDrawable(R.drawable.emcee_grade_13).getConstantState(),
				left.findViewById(R.id.rankimg).getBackground().getConstantState());
	}

	@Test
	public void noHostsShowsNoBroadcast() throws Exception {
		// hosts() is the server's live array, so emptying it in place changes what the hall
		// receives. A deep copy is kept to refill it in finally, because other tests expect the
		// four hosts.
		JsonArray hosts = StubServer.start().hosts();
		JsonArray saved = hosts.deepCopy();
		while (hosts.size() > 0) {
			hosts.remove(0);
		}
		try {
			// Built without openHall, whose wait for an adapter does not fit this case; the wait
			// here is on the notice text instead.
			hall = Robolectric.buildActivity(HallActivity.class).setup().get();
			TextView notice = (TextView) hall.findViewById(R.id.noticetext);
			Wait.until(() -> notice.getText().length() > 0);
			assertEquals(hall.getString(R.string.no_broadcast), notice.getText().toString());
			assertEquals(View.GONE, hall.findViewById(R.id.pull_refresh_listview).getVisibility());
		} finally {
			hosts.addAll(saved);
		}
	}

	@Test
	public void failureShowsNetworkStateAndTapRetries() throws Exception {
		// With the server down the hall shows the unconnecting notice and the nonetwork view. Once
		// the server is up, tapping the notice image reloads, and 3 rows follow: four hosts at two
		// per row give 2 rows, plus the footer.
		StubServer.start().setDown(true);
		hall = Robolectric.buildActivity(HallActivity.class).setup().get();
		TextView notice = (TextView) hall.findViewById(R.id.noticetext);
		Wait.until(() -> notice.getText().length() > 0);
		assertEquals(hall.getString(R.string.unconnecting), notice.getText().toString());
		assertEquals(View.VISIBLE, hall.findViewById(R.id.nonetwork).getVisibility());

		StubServer.start().setDown(false);
		hall.findViewById(R.id.noticeimg).performClick();
		Wait.until(() -> hall.findViewById(R.id.pull_refresh_listview).getVisibility() == View.VISIBLE);
		// list is read here because openHall was never called in this test.
		list = ((PullToRefreshListView) hall.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void pullDownRefreshesTheList() throws Exception {
		openHall();
		PullToRefreshListView pull = (PullToRefreshListView) hall.findViewById(R.id.pull_refresh_listview);
		ListAdapter before = list.getAdapter();
		// All events share the down time t. The moves from y 10 to 60 to 600 pull far enough for
		// the label to switch to release-to-refresh before ACTION_UP starts the refresh.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 600, 0));
		TextView label = (TextView) pull.findViewById(R.id.pull_to_refresh_text);
		assertEquals(hall.getString(R.string.pull_to_refresh_release_label), label.getText().toString());
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 600, 0));
		assertEquals(hall.getString(R.string.pull_to_refresh_refreshing_label), label.getText().toString());

		// The refresh installs a new adapter, so an identity change against the old one marks
		// completion; afterwards the header holding the label is hidden again.
		Wait.until(() -> list.getAdapter() != before);
		assertNotSame(before, list.getAdapter());
		assertFalse(pull.isRefreshing());
		assertEquals(View.GONE, ((View) label.getParent().getParent()).getVisibility());
	}

	@Test
	public void menuShowsUserSettingsAndFeedback() throws Exception {
		openHall();
		// The nickname view is found from the root view of the exitlogin button. Its grandparent
		// is the menu panel, which showmenu shows and the MENU key hides.
		View menu = hall.findViewById(R.id.exitlogin).getRootView().findViewById(R.id.nickname);
		assertEquals(View.GONE, ((View) menu.getParent().getParent()).getVisibility());
		hall.findViewById(R.id.showmenu).performClick();
		assertEquals(View.VISIBLE, ((View) menu.getParent().getParent()).getVisibility());
		assertEquals("阿明", ((TextView) menu).getText().toString());
		hall.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.GONE, ((View) menu.getParent().getParent()).getVisibility());

		hall.findViewById(R.id.setting).performClick();
		assertEquals(View.VISIBLE, hall.findViewById(R.id.settingitem).getVisibility());
		// The stored flag is read first so the test holds for either starting value; one tap on
		// onoff must invert it.
		boolean open = UserLoginHelper.getInstance(hall).isOpen();
		hall.findViewById(R.id.onoff).performClick();
		assertEquals(!open, UserLoginHelper.getInstance(hall).isOpen());
		// This tap is checked only by FeedbackActivity being the next started activity.
		hall.findViewById(R.id.xiaoxingxing).performClick();
		assertEquals(FeedbackActivity.class.getName(),
				shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backShowsExitDialogWithThreeChoices() throws Exception {
		openHall();
		// Clearing the dialog record after openHall's update offer lets dialog() find only the
		// exit dialog.
		ShadowAlertDialog.reset();
		hall.onBackPressed();
		AlertDialog exit = dialog();
		assertEquals(hall.getString(R.string.exit_app_hint), shadowOf(exit).getMessage().toString());
		// The negative choice dismisses the dialog and leaves the hall running; the neutral choice
		// sets isAppMinimize and finishes the hall.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Wait.idle();
		assertFalse(exit.isShowing());
		assertFalse(hall.isFinishing());

		hall.onBackPressed();
		// The neutral button is taken from the same exit reference as before, without looking the
		// dialog up again.
		exit.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Wait.idle();
		assertTrue(BelneLioService.isAppMinimize);
		assertTrue(hall.isFinishing());
	}

	@Test
	public void exitEndsTheApp() throws Exception {
		openHall();
		hall.onBackPressed();
		// The positive choice finishes the hall and stops BelneLioService, read from the
		// application's stopped-service queue.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.idle();
		assertTrue(hall.isFinishing());
		assertEquals(BelneLioService.class.getName(),
				shadowOf(hall.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void failedForcedUpdateIsOfferedAgain() throws Exception {
		// Raising minimum to 1.1 makes the offer a forced one. It goes back to 1.0 in finally
		// because versionInfo is shared server state.
		StubServer.start().versionInfo().addProperty("minimum", "1.1");
		try {
			openHall();
			AlertDialog offer = dialog();
			// Taking the server down before the accept tap makes the download fail; the offer must
			// then show again and UpdateCheckTest's progress dialog must be closed.
			StubServer.start().setDown(true);
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Wait.idle();
			Wait.until(offer::isShowing);
			assertFalse(UpdateCheckTest.progress().isShowing());
		} finally {
			StubServer.start().versionInfo().addProperty("minimum", "1.0");
		}
	}

	@Test
	public void tappingHostsAnswersEachRoomState() throws Exception {
		openHall();
		ShadowAlertDialog.reset();
		cell(1, 1).performClick(); // 104, closed to new users
		assertEquals("该房间仅对3级以上用户开放", shadowOf(dialog()).getMessage().toString());

		ShadowAlertDialog.reset();
		cell(1, 0).performClick(); // 103, offline
		AlertDialog offline = dialog();
		assertEquals(hall.getString(R.string.offline_info), shadowOf(offline).getMessage().toString());
		// Accepting the offline dialog makes the director view visible in that cell; cell rebuilds
		// the row, so this reflects the adapter's data.
		offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.idle();
		assertEquals(View.VISIBLE, cell(1, 0).findViewById(R.id.director).getVisibility());

		// An online voice host starts Living with that host's Poster, room type voice, FROM_EXTRA
		// false and the host's two photos.
		cell(0, 1).performClick(); // 102, voice, online
		Intent room = Wait.until(() -> shadowOf(hall).getNextStartedActivity());
		assertEquals(Living.class.getName(), room.getComponent().getClassName());
		Poster poster = (Poster) room.getSerializableExtra(BelneLioService.POSTER_EXTRA);
		assertEquals("102", poster.getRoomid());
		assertEquals("voice", room.getStringExtra(BelneLioService.ROOM_TYPE_EXTRA));
		assertFalse(room.getBooleanExtra(BelneLioService.FROM_EXTRA, true));
		assertEquals(2, room.getStringArrayListExtra(BelneLioService.PHOTOS_EXTRA).size());

		// With the server down, tapping host 101 fails to load the host and shows the
		// load_anchor_failed toast.
		StubServer.start().setDown(true);
		cell(0, 0).performClick();
		Wait.until(() -> hall.getString(R.string.load_anchor_failed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void nowPlayingButtonReturnsToTheRoom() throws Exception {
		openHall();
		View button = (View) hall.findViewById(R.id.showstudio).getParent(); // with its word
		// The now-playing button stays gone until the service plays a room. The test starts the
		// service by hand with START_EXTRA, the Poster from Server.enterRoom, an empty photo list
		// and the VOICE type, then Services.deliver hands the intent over.
		assertEquals(View.GONE, button.getVisibility());
		Poster poster = Server.enterRoom("30010", "102");
		Intent start = new Intent(hall, BelneLioService.class);
		start.putExtra(BelneLioService.VALUE_EXTRA, BelneLioService.START_EXTRA);
		start.putExtra(BelneLioService.POSTER_EXTRA, poster);
		start.putStringArrayListExtra(BelneLioService.PHOTOS_EXTRA, new ArrayList<String>());
		start.putExtra(BelneLioService.PLAY_TYPE_EXTRA, BelneLioService.Type.VOICE);
		hall.startService(start);
		Services.deliver();
		try {
			Wait.until(() -> button.getVisibility() == View.VISIBLE);
			button.performClick();
			Intent back = shadowOf(hall).getNextStartedActivity();
			assertEquals(Living.class.getName(), back.getComponent().getClassName());
			// FROM_EXTRA true marks a return to a room already playing, unlike the false value
			// sent when entering from the list.
			assertTrue(back.getBooleanExtra(BelneLioService.FROM_EXTRA, false));
			assertEquals("voice", back.getStringExtra(BelneLioService.ROOM_TYPE_EXTRA));
		} finally {
			// Reset in finally so the started service does not carry into other tests.
			Services.reset();
		}
	}
}
