/*
 * Exercises the feedback screen and the ReceiveUserSuggest notifier against the stub server's
 * feedback thread, seeded by posts to its upload and reply endpoints. The first test checks paging
 * (the newest ten on opening, older ones by pulling down, a failed load ending the refresh, a
 * no-more-data toast) and sending. The second checks that a reply raises a notification and a
 * badge until the screen is opened, and again after a new reply. After each test the shared
 * notifier is stopped and the server is brought back up.
 */
package com.belnelio.k51.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelio.k51.R;
import com.belnelio.k51.bean.http.Register;
import com.belnelio.k51.pull.PullToRefreshListView;
import com.belnelio.k51.service.ReceiveUserSuggest;
import com.belnelio.k51.testing.Server;
import com.belnelio.k51.testing.Wait;
import com.belnelio.k51.ui.feedback.FeedbackActivity;
import com.belnelio.k51.util.UserLoginHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

/** The feedback screen and the reply notifier, against the server's feedback thread. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@After
	public void stopNotifier() throws Exception {
		ReceiveUserSuggest.getInstance().stop();
		StubServer.start().setDown(false);
	}

	private static void say(Register user, String content) throws Exception {
		Server.post("http://video.example/api/suggestion/upload", "uid", String.valueOf(user.getUid()),
				"token", user.getToken(), "content", content);
	}

	private static void reply(Register user, String content) throws Exception {
		Server.post("http://video.example/control/reply", "uid", String.valueOf(user.getUid()), "content", content);
	}

	/** Scrolls to the top of the list, then pulls it down and lets go. */
	private static void pull(PullToRefreshListView pull) {
		// Selecting row 0 and idling put the list at its top, so the drag that follows counts as a
		// pull down.
		pull.getRefreshableView().setSelection(0);
		Wait.idle();
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then moves to 60 and 600, make a 590 px drag before the up releases it.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 600, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void threadPagesAndSending() throws Exception {
		Register user = Server.signIn("30020", "小芳");
		// Six questions and six replies make twelve messages: page 1 holds the newest ten (问题2 to
		// 回复6) and the older page the first two.
		for (int i = 1; i <= 6; i++) {
			say(user, "问题" + i);
			reply(user, "回复" + i);
		}
		FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.conent_list);
		ListView list = pull.getRefreshableView();
		Wait.until(() -> list.getAdapter().getCount() == 10);
		// page 1: the newest ten, oldest first; mine on the right, the staff's on the left
		assertEquals("回复6", text(list, 9));
		// Masking with RIGHT or LEFT tests only the horizontal side: row 0, 问题2, sits right and
		// row 1, 回复2, left.
		assertEquals(Gravity.RIGHT, ((LinearLayout) list.getAdapter().getView(0, null, list)).getGravity() & Gravity.RIGHT);
		assertEquals(Gravity.LEFT, ((LinearLayout) list.getAdapter().getView(1, null, list)).getGravity() & Gravity.LEFT);
		JSONObject page1 = Server.post("http://video.example/api/suggestion/list/1", "uid", "30020", "token", user.getToken());
		// The saved last id must equal the id of the tenth entry that page 1 returns.
		assertEquals(page1.getJSONArray("data").getJSONObject(9).getString("id"), UserLoginHelper.getInstance(screen).getLastId());

		// a failed load of the older page ends the refresh
		StubServer.start().setDown(true);
		pull(pull);
		// The refresh is still running right after release, before the failed request comes back.
		assertTrue(pull.isRefreshing());
		Wait.until(() -> !pull.isRefreshing());
		StubServer.start().setDown(false);
		pull(pull);
		Wait.until(() -> list.getAdapter().getCount() == 12);
		// After the older page loads, its two messages come first, so the 12 rows start with 问题1.
		assertEquals("问题1", text(list, 0));
		pull(pull);
		// A third pull finds nothing older and shows the nomoredata toast.
		Wait.until(() -> screen.getString(R.string.nomoredata).equals(ShadowToast.getTextOfLatestToast()));

		EditText edit = (EditText) screen.findViewById(R.id.content_edit);
		screen.findViewById(R.id.send).performClick();
		// An empty field is rejected with this toast.
		assertEquals("输入内容不能为空！", ShadowToast.getTextOfLatestToast());
		edit.setText("谢谢");
		screen.findViewById(R.id.send).performClick();
		Wait.until(() -> list.getAdapter().getCount() == 13);
		assertEquals("谢谢", text(list, 12));
		// The sent message is appended as row 12 and the field is cleared.
		assertEquals("", edit.getText().toString());
	}

	private static String text(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.msg)).getText().toString();
	}

	@Test
	public void replyNotifiesUntilTheScreenIsOpened() throws Exception {
		Register user = Server.signIn("30021", "小丽");
		say(user, "能开个夜场吗");
		reply(user, "我们会考虑");
		final AtomicReference<Boolean> badge = new AtomicReference<Boolean>();
		ReceiveUserSuggest notifier = ReceiveUserSuggest.getInstance();
		// The singleton may still be running, so it is stopped before init and the listener are
		// applied and it starts again.
		notifier.stop();
		notifier.init(RuntimeEnvironment.getApplication());
		notifier.setListener(badge::set);
		notifier.start();
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Wait.until(() -> shadowOf(nm).getNotification(ReceiveUserSuggest.NOTIFY_ID));
		assertEquals(Boolean.TRUE, badge.get());

		Robolectric.buildActivity(FeedbackActivity.class).setup();
		// Opening the screen cancels the notification and sets the badge to false.
		assertNull(shadowOf(nm).getNotification(ReceiveUserSuggest.NOTIFY_ID));
		assertEquals(Boolean.FALSE, badge.get());
		notifier.stop();
		notifier.start();
		// After a restart the reply already seen must not notify again; the one-second sleep gives
		// the notifier's background work time to run.
		Thread.sleep(1000);
		Wait.idle();
		assertNull(shadowOf(nm).getNotification(ReceiveUserSuggest.NOTIFY_ID));

		reply(user, "夜场下周开");
		notifier.stop();
		notifier.start();
		// A new reply after the screen was seen raises the notification and the badge again.
		assertNotNull(Wait.until(() -> shadowOf(nm).getNotification(ReceiveUserSuggest.NOTIFY_ID)));
		assertEquals(Boolean.TRUE, badge.get());
	}
}
