/*
 * Enters the live room Living the way the hall does, through Server.openRoom or Server.roomIntent.
 * It checks playback state, the ongoing notification, the socket-fed chat, private chat and
 * audience lists, closing and leaving, and sending chat and gifts. Room events are injected as
 * JSON commands with Server.push, and the tests poll adapters with Wait.until until the expected
 * row count arrives. The static BelneLioService.mState is checked after Services.deliver hands
 * queued service intents to the service. After each test the application connection is closed and
 * services are reset.
 */
package com.belnelio.k51.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.R;
import com.belnelio.k51.bean.http.Poster;
import com.belnelio.k51.service.BelneLioService;
import com.belnelio.k51.testing.Server;
import com.belnelio.k51.testing.Services;
import com.belnelio.k51.testing.Wait;
import com.belnelio.k51.ui.live.Living;
import com.belnelio.k51.util.ImageCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The live room entered as the hall enters it, against the room server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LivingTest {
	/**
	 * The current room activity: enter stores it, page and row read from it, and a test may
	 * replace it with a rebuilt activity.
	 */
	private Living living;

	@After
	public void end() {
		BelneLioApplication.getApplication().close();
		Services.reset();
	}

	private Living enter(String uid, String roomid, String type) throws Exception {
		living = Server.openRoom(uid, roomid, type);
		return living;
	}

	/** The public chat, private chat and audience pages. */
	private ListAdapter page(int index) {
		// Index 0 is public chat, 1 private chat and 2 audience; any other index throws
		// ArrayIndexOutOfBoundsException.
		int[] ids = { R.id.chat_content, R.id.private_chat_layout, R.id.audienceList };
		return ((ListView) living.findViewById(ids[index])).getAdapter();
	}

	private String row(ListAdapter adapter, int position) {
		// Inflates a fresh row with no convertView or parent and returns the text of its content
		// view.
		return ((TextView) adapter.getView(position, null, null).findViewById(R.id.content)).getText().toString();
	}

	@Test
	public void entryStartsPlaybackAndShowsItsState() throws Exception {
		// A video room shows the video view and the host's name, and posts an ongoing notification
		// whose content intent reopens Living.
		enter("30040", "101", "video");
		assertEquals(View.VISIBLE, living.findViewById(R.id.video_view).getVisibility());
		assertEquals("小雨", ((TextView) living.findViewById(R.id.emcee_name)).getText().toString());
		NotificationManager nm = (NotificationManager) living.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification ongoing = shadowOf(nm).getNotification(BelneLioService.NOTITY_ID);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(Living.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());

		// The cover hides once playing. While playing, play_stop is selected with the pause
		// drawable; one tap plus delivery pauses and shows play, and a second tap resumes, which
		// is awaited by the selection.
		View cover = living.findViewById(R.id.cover_layout);
		Wait.until(() -> BelneLioService.mState == BelneLioService.State.PLAYING && cover.getVisibility() == View.GONE);
		ImageView playStop = (ImageView) living.findViewById(R.id.play_stop);
		assertTrue(playStop.isSelected());
		assertEquals(R.drawable.pause, shadowOf(playStop.getDrawable().getCurrent()).getCreatedFromResId());
		playStop.performClick();
		Services.deliver();
		assertEquals(BelneLioService.State.PAUSE, BelneLioService.mState);
		assertFalse(playStop.isSelected());
		assertEquals(R.drawable.play, shadowOf(playStop.getDrawable().getCurrent()).getCreatedFromResId());
		playStop.performClick();
		Services.deliver();
		Wait.until(() -> playStop.isSelected());
	}

	@Test
	public void socketLogsInKeepsAliveAndListsAudience() throws Exception {
		Intent intent = Server.roomIntent("30041", "102", "voice");
		// Only created at first, so the audience tab shows the Poster's robot count before any
		// socket data; the rest of the lifecycle then connects.
		ActivityController<Living> room = Robolectric.buildActivity(Living.class, intent).create();
		living = room.get();
		TextView tab = (TextView) living.findViewById(R.id.user_list_textview);
		int robots = ((Poster) intent.getSerializableExtra(BelneLioService.POSTER_EXTRA)).getRobot_num();
		// before the keep-alive: the robots and the users in the room when the hall listed it (none)
		assertEquals(living.getString(R.string.userlist_audience) + "(" + robots + ")", tab.getText().toString());
		room.start().postCreate(null).resume().visible();
		// After the keep-alive the signed-in user is the single audience row and the tab reads
		// robots + 1; for example, 5 robots give audience(6).
		Services.deliver();
		assertEquals(View.VISIBLE, living.findViewById(R.id.voice_imageview).getVisibility());
		ListAdapter audience = page(2);
		Wait.until(() -> audience.getCount() == 1);
		Wait.until(() -> tab.getText().toString().equals(living.getString(R.string.userlist_audience) + "(" + (1 + robots) + ")"));

		// S_UPDATE_USER_LIST adds two users with op 1, bringing the count to 3; S_OUT with one uid
		// removes that user, leaving 2.
		Server.push("102", "{\"cmd\":\"S_UPDATE_USER_LIST\",\"list\":[{\"index\":0,\"op\":1,\"uid\":2002,"
				+ "\"user\":{\"uid\":2002,\"nickname\":\"阿杰\",\"user_c\":3,\"vip3\":\"\"}},{\"index\":0,\"op\":1,\"uid\":10000,"
				+ "\"user\":{\"uid\":10000,\"nickname\":\"客服\",\"verified\":true}}]}");
		Wait.until(() -> audience.getCount() == 3);
		// the staff's row, recycled for the host, shows the host's icon
		View staff = audience.getView(0, null, null);
		ImageView icon = (ImageView) audience.getView(1, staff, null).findViewById(R.id.is_poster_imageView);
		assertEquals(R.drawable.poster, shadowOf(icon.getDrawable()).getCreatedFromResId());
		Server.push("102", "{\"cmd\":\"S_OUT\",\"uid\":2002}");
		Wait.until(() -> audience.getCount() == 2);
	}

	@Test
	public void roomEventsBecomeRows() throws Exception {
		enter("30042", "101", "video");
		ListAdapter chat = page(0);
		Wait.until(() -> chat.getCount() == 1);
		// The first row welcomes the entering user, joining welcome, the user's nickname and
		// enter_room.
		assertEquals(living.getString(R.string.welcome) + "观众30042" + living.getString(R.string.enter_room), row(chat, 0));

		// A private CHAT_MSG to this user adds a row to both the public chat and the private page;
		// the next push checks that a numeric tuid is matched the same way.
		Server.push("101", "{\"cmd\":\"CHAT_MSG\",\"roomid\":\"101\",\"fuid\":\"2001\",\"tuid\":\"30042\",\"msg\":\"你好\",\"private\":1}");
		Wait.until(() -> chat.getCount() == 2);
		assertTrue(row(chat, 1).endsWith("你好"));
		assertEquals(1, page(1).getCount());
		// the receiver as a number
		Server.push("101", "{\"cmd\":\"CHAT_MSG\",\"roomid\":\"101\",\"fuid\":\"2001\",\"tuid\":30042,\"msg\":\"在吗\",\"private\":1}");
		Wait.until(() -> chat.getCount() == 3);
		assertEquals(2, page(1).getCount());

		Server.push("101", "{\"cmd\":\"USER_LEVEL_UP\",\"roomid\":\"101\",\"uid\":30042,\"user_c\":2,\"user_cn\":\"\",\"master_c\":0}");
		Wait.until(() -> chat.getCount() == 4);
		// The level-up row starts with congratulations and the user's nickname.
		assertTrue(row(chat, 3).startsWith(living.getString(R.string.congratulations) + "观众30042"));

		// a colour bar whose sender has a numeric numid
		Server.push("101", "{\"cmd\":\"COLOR_BAR\",\"uid\":\"2002\",\"num\":3,\"nickname\":\"阿杰\",\"SS_USERS\":{\"2002\":"
				+ "{\"SORTKEY\":0,\"admin\":0,\"isgoodid\":\"0\",\"master_c\":3,\"master_cn\":\"\",\"master_title\":\"\",\"nickname\":\"阿杰\","
				+ "\"numid\":2002,\"roomid\":101,\"sex\":\"0\",\"uid\":2002,\"user_c\":0,\"user_cn\":\"\",\"user_title\":\"\",\"vip\":0,\"vip3\":\"0\"}}}");
		Wait.until(() -> chat.getCount() == 5);
		// The row joins the sender, send_out, the host's name, the number, count and the gift
		// name.
		assertEquals("阿杰" + living.getString(R.string.send_out) + "小雨 3" + living.getString(R.string.count) + "彩条", row(chat, 4));

		// Being kicked finishes the room with the exit toast, and after delivery the service is
		// back to INIT.
		Server.push("101", "{\"cmd\":\"KICK_USER_OUT\",\"fuid\":\"2001\",\"fnickname\":\"小雨\",\"fvip\":0,\"fvipname\":\"\","
				+ "\"tuid\":\"30042\",\"tvip\":0,\"tnickname\":\"观众30042\",\"timeline\":\"\",\"mng\":\"\"}");
		Wait.until(() -> living.isFinishing());
		assertEquals(living.getString(R.string.exit_video_room_msg), ShadowToast.getTextOfLatestToast());
		Services.deliver();
		assertEquals(BelneLioService.State.INIT, BelneLioService.mState);
	}

	@Test
	public void closeEndsPlaybackAndSocket() throws Exception {
		enter("30043", "101", "video");
		Wait.until(() -> BelneLioApplication.getApplication().bConnected);
		// top_close finishes the room and returns playback to INIT; bConnected is polled because
		// it turns false later.
		living.findViewById(R.id.top_close).performClick();
		Services.deliver();
		assertTrue(living.isFinishing());
		assertEquals(BelneLioService.State.INIT, BelneLioService.mState);
		Wait.until(() -> !BelneLioApplication.getApplication().bConnected);
	}

	@Test
	public void notificationExitLeavesTheRoom() throws Exception {
		enter("30047", "102", "voice");
		Wait.until(() -> BelneLioApplication.getApplication().bConnected);
		// A NOTIFY_EXTRA intent to the service leaves the room the same way the close button does.
		Intent exit = new Intent(living, BelneLioService.class);
		exit.putExtra(BelneLioService.VALUE_EXTRA, BelneLioService.NOTIFY_EXTRA);
		living.startService(exit);
		Services.deliver();
		assertTrue(living.isFinishing());
		assertEquals(BelneLioService.State.INIT, BelneLioService.mState);
		Wait.until(() -> !BelneLioApplication.getApplication().bConnected);
	}

	@Test
	public void backKeepsVoiceRoomAndShowsKeptMessagesOnReturn() throws Exception {
		enter("30044", "102", "voice");
		Wait.until(() -> page(0).getCount() == 1);
		// top_back on a voice room finishes the activity but keeps the socket connected and the
		// service out of INIT.
		living.findViewById(R.id.top_back).performClick();
		Services.deliver();
		assertTrue(living.isFinishing());
		assertTrue(BelneLioApplication.getApplication().bConnected);
		assertTrue(BelneLioService.mState != BelneLioService.State.INIT);

		// A message pushed while no room activity is shown is kept; the sleep gives it time to
		// arrive before the room is rebuilt.
		Server.push("102", "{\"cmd\":\"CHAT_MSG\",\"roomid\":\"102\",\"fuid\":\"2002\",\"tuid\":\"0\",\"msg\":\"还在吗\",\"private\":0}");
		Thread.sleep(500);
		// Reopening with FROM_EXTRA true shows only the kept message (1 row, not the earlier
		// welcome) and keeps receiving new ones.
		Intent back = new Intent(living.getIntent());
		back.putExtra(BelneLioService.FROM_EXTRA, true);
		living = Robolectric.buildActivity(Living.class, back).setup().get();
		ListAdapter chat = page(0);
		assertEquals(1, chat.getCount());
		assertTrue(row(chat, 0).endsWith("还在吗"));
		Server.push("102", "{\"cmd\":\"CHAT_MSG\",\"roomid\":\"102\",\"fuid\":\"2002\",\"tuid\":\"0\",\"msg\":\"欢迎回来\",\"private\":0}");
		Wait.until(() -> chat.getCount() == 2);
	}

	@Test
	public void chatSentComesBackAsRow() throws Exception {
		enter("30045", "101", "video");
		ListAdapter chat = page(0);
		Wait.until(() -> chat.getCount() == 1);
		// Sending with an empty body only toasts null_message_tips and adds no row.
		living.findViewById(R.id.btn_send_msg).performClick();
		assertEquals(living.getString(R.string.null_message_tips), ShadowToast.getTextOfLatestToast());

		Server.push("101", "{\"cmd\":\"CHAT_MSG\",\"roomid\":\"101\",\"fuid\":\"2001\",\"tuid\":\"0\",\"msg\":\"大家好\",\"private\":0}");
		Wait.until(() -> chat.getCount() == 2);
		// tapping the host's name in the row picks the host as the one to talk to
		TextView text = (TextView) chat.getView(1, null, null).findViewById(R.id.content);
		ClickableSpan[] names = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		names[0].onClick(text);
		assertEquals("小雨", ((TextView) living.findViewById(R.id.send_tv)).getText().toString());
		((CheckBox) living.findViewById(R.id.select_name_checkbox)).setChecked(true);
		((EditText) living.findViewById(R.id.msg_body)).setText("主播好");
		living.findViewById(R.id.btn_send_msg).performClick();
		Wait.until(() -> chat.getCount() == 3);
		assertTrue(row(chat, 2).endsWith("主播好"));
		assertEquals(1, page(1).getCount());
		assertEquals("", ((EditText) living.findViewById(R.id.msg_body)).getText().toString());
	}

	/**
	 * Opens the gift panel and turns the pager to page. It picks the spinner entry whose text
	 * equals count, leaving the selection unchanged if none does, then clicks the grid item at
	 * position. The grid is the pager's first child for page 0 and its last child otherwise.
	 */
	private void sendGift(int page, int position, String count) throws Exception {
		living.findViewById(R.id.img_gift).performClick();
		ViewPager pager = (ViewPager) living.findViewById(R.id.gift_viewpager);
		Wait.until(() -> pager.getAdapter() != null);
		pager.setCurrentItem(page);
		Wait.idle();
		Spinner number = (Spinner) living.findViewById(R.id.sp_gift_num);
		for (int i = 0; i < number.getCount(); i++) {
			if (number.getItemAtPosition(i).toString().equals(count)) {
				number.setSelection(i);
			}
		}
		GridView grid = (GridView) pager.getChildAt(page == 0 ? 0 : pager.getChildCount() - 1);
		grid.performItemClick(grid, position, position);
	}

	@Test
	public void giftsCostCoinsAndPlayTheirEffects() throws Exception {
		// The balance starts at 500. Ten flowers at 1 coin leave 490, one ring costs 100 and
		// leaves 390, and 10 of the next luxury gift at 3000 coins are refused with a toast, with
		// the balance unchanged.
		enter("30046", "101", "video");
		ListAdapter chat = page(0);
		TextView coins = (TextView) living.findViewById(R.id.coin_num);
		Wait.until(() -> coins.getText().toString().equals("500"));
		Wait.until(() -> chat.getCount() == 1);

		sendGift(0, 0, "10"); // 10 flowers at 1 coin
		Wait.until(() -> coins.getText().toString().equals("490"));
		Wait.until(() -> chat.getCount() == 2);
		assertEquals("观众30046" + living.getString(R.string.send_out) + "小雨 10" + living.getString(R.string.count) + "鲜花", row(chat, 1));
		ViewGroup bigGift = (ViewGroup) living.findViewById(R.id.gift_view);
		// the sender, "to the host", then the picture of gift 1
		Bitmap shown = ((BitmapDrawable) ((ImageView) bigGift.getChildAt(2)).getDrawable()).getBitmap();
		// assertSame checks that the shown bitmap is the very object held in ImageCache's memory
		// cache.
		assertSame(ImageCache.getInstance().getBitmapFromMemCache(R.drawable.big_gift1), shown);

		sendGift(1, 0, "1"); // a ring, a luxury gift: it flies in
		Wait.until(() -> coins.getText().toString().equals("390"));
		ViewGroup luxury = (ViewGroup) living.findViewById(R.id.luxuryGift);
		Wait.until(() -> luxury.getChildCount() == 1);

		sendGift(1, 1, "10"); // 3000 coins: refused
		Wait.until(() -> "余额不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("390", coins.getText().toString());

		// A WIN_LOTTERY_LUXURY push for this user adds one firework view.
		Server.push("101", "{\"cmd\":\"WIN_LOTTERY_LUXURY\",\"roomid\":\"101\",\"uid\":30046,\"giftid\":\"1\",\"num\":1,"
				+ "\"nickname\":\"观众30046\",\"total_win_coin\":500,\"lottery\":{\"500\":[1]},\"numid\":\"30046\",\"gift_name\":\"鲜花\"}");
		ViewGroup fireworks = (ViewGroup) living.findViewById(R.id.firework_layout);
		Wait.until(() -> fireworks.getChildCount() == 1);
	}
}
