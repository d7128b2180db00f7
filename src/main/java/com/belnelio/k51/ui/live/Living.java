/*
 * Runs a live room: it starts BelneLioService playback of the video or voice stream, opens the
 * room socket through the application's TcpClient, and turns socket messages into chat rows,
 * audience-list edits, counters and gift or firework effects. Socket messages reach onRoomMessage
 * through per-action MessageObserver observers that hop onto the main thread. Play state comes
 * back through notifyPlayStateListener and reconnect once onResume registers this activity. Chat
 * and gifts go out over HTTP, with params() adding uid, token and roomid. Backing out of a voice
 * room only finishes the screen and keeps the socket open; reopening with FROM_EXTRA replays
 * buffered messages through showHistory.
 */
package com.belnelio.k51.ui.live;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.R;
import com.belnelio.k51.adapter.GiftPagerAdapter;
import com.belnelio.k51.adapter.PlayerMsgListAdapter;
import com.belnelio.k51.adapter.UserListAdapter;
import com.belnelio.k51.bean.common.ChatBean;
import com.belnelio.k51.bean.common.UserInfoBean;
import com.belnelio.k51.bean.http.ChatResponse;
import com.belnelio.k51.bean.http.GiftListResponse;
import com.belnelio.k51.bean.http.HttpBaseResponse;
import com.belnelio.k51.bean.http.InfoResponse;
import com.belnelio.k51.bean.http.Poster;
import com.belnelio.k51.bean.http.Register;
import com.belnelio.k51.bean.http.SendGiftResponse;
import com.belnelio.k51.bean.tcp.receive.CMDBean;
import com.belnelio.k51.bean.tcp.receive.ChatMsgResponse;
import com.belnelio.k51.bean.tcp.receive.CoinNumResponse;
import com.belnelio.k51.bean.tcp.receive.ColorBarResponse;
import com.belnelio.k51.bean.tcp.receive.FakerobotResponse;
import com.belnelio.k51.bean.tcp.receive.GetOnlineListResponse;
import com.belnelio.k51.bean.tcp.receive.GiftResponse;
import com.belnelio.k51.bean.tcp.receive.KickUserResponse;
import com.belnelio.k51.bean.tcp.receive.LoginObserver;
import com.belnelio.k51.bean.tcp.receive.LoginReceiveResponse;
import com.belnelio.k51.bean.tcp.receive.MC_ChangeResponse;
import com.belnelio.k51.bean.tcp.receive.S_KA_Response;
import com.belnelio.k51.bean.tcp.receive.UpdateUserListResponse;
import com.belnelio.k51.bean.tcp.receive.UserDenyMultiResponse;
import com.belnelio.k51.bean.tcp.receive.UserDuplOutResponse;
import com.belnelio.k51.bean.tcp.receive.UserInResponse;
import com.belnelio.k51.bean.tcp.receive.UserLevelUpResponse;
import com.belnelio.k51.bean.tcp.receive.UserOutResponse;
import com.belnelio.k51.bean.tcp.receive.WinLottLuxResponse;
import com.belnelio.k51.bean.tcp.receive.WinLotteryResponse;
import com.belnelio.k51.bean.tcp.send.GetOnlineListPacket;
import com.belnelio.k51.bean.tcp.send.OnlineListLenPacket;
import com.belnelio.k51.database.DBUtil;
import com.belnelio.k51.net.http.BelneLioRestClient;
import com.belnelio.k51.net.http.JSONHttpResponseHandler;
import com.belnelio.k51.net.tcp.TcpClient;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.Observer;
import com.belnelio.k51.observer.ObserverFilter;
import com.belnelio.k51.service.BelneLioService;
import com.belnelio.k51.service.BelneLioService.State;
import com.belnelio.k51.service.BelneLioService.Type;
import com.belnelio.k51.ui.activity.BaseActivity;
import com.belnelio.k51.ui.live.fireworks.ExplosionView;
import com.belnelio.k51.util.ChatMessage;
import com.belnelio.k51.util.Consts;
import com.belnelio.k51.util.Util;
import com.belnelio.k51.view.AsyncThread;
import com.belnelio.k51.view.GiftAnimationView;
import com.belnelio.k51.view.MoveImageView;
import com.belnelio.k51.view.TextViewURLSpan;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 直播间: 播放(BelneLioService), 房间 socket(TcpClient), 聊天、礼物、观众列表.
 */
public class Living extends BaseActivity implements OnClickListener, TextViewURLSpan.OnClick {
	/** 一次请求的观众人数 */
	public static final int USER_LIST_NUM = 50;
	/** 大礼物特效的数量下限 */
	public static final int BIG_GIFT_NUM = 10;
	/** 大礼物特效显示的时间(毫秒) */
	public static final int GIFT_EFFECT_TIME = 5000;

	/**
	 * Every room action this screen reacts to. onCreate registers one observer per entry, and
	 * onRoomMessage picks the branch by comparing the action string, so an action without a branch
	 * there is received and ignored.
	 */
	private static final String[] ACTIONS = { LoginReceiveResponse.ACTION, S_KA_Response.ACTION,
			FakerobotResponse.ACTION, CoinNumResponse.COIN_NUM_ACTION, GetOnlineListResponse.ACTION,
			UpdateUserListResponse.ACTION, UserOutResponse.ACTION, MC_ChangeResponse.ACTION,
			ChatMsgResponse.ACTION, UserInResponse.ACTION, UserLevelUpResponse.ACTION, GiftResponse.ACTION,
			WinLotteryResponse.ACTION, WinLottLuxResponse.ACTION, ColorBarResponse.ACTION,
			KickUserResponse.ACTION, UserDuplOutResponse.ACTION, UserDenyMultiResponse.ACTION };

	private BelneLioApplication app;
	private Register register;
	private Poster poster;
	/**
	 * Photo URLs cycled by moveImageView in voice rooms, and passed on to the service when
	 * playback starts.
	 */
	private ArrayList<String> photos;
	/**
	 * Taken from the intent, else from the poster; only the exact string "video" selects
	 * Type.VIDEO, anything else means voice.
	 */
	private String roomType;
	private Type playType;
	/**
	 * The last play state the service reported; onClick reads it to choose between pause and play.
	 */
	private State state = State.INIT;

	private View cover;
	private ImageView playStop;
	private MoveImageView moveImageView;
	private TextView audienceTab;
	private TextView coinNum;
	private TextView sendTo;
	private CheckBox privateBox;
	private EditText msgBody;
	private Spinner giftNum;
	private View giftPanel;
	private GiftEffect giftEffect;
	private RelativeLayout luxuryLayout;
	private ViewGroup fireworkLayout;
	private ProgressDialog loadingDialog;

	private PlayerMsgListAdapter publicAdapter;
	private PlayerMsgListAdapter privateAdapter;
	private UserListAdapter userAdapter;
	private final ArrayList<UserInfoBean> users = new ArrayList<UserInfoBean>();
	/**
	 * Uids shown as anchors: seeded with the poster's uid in initView and replaced wholesale on
	 * MC_Change.
	 */
	private final ArrayList<String> anchorUids = new ArrayList<String>();
	/** uid -> 昵称, 聊天中点名字时用 */
	private final HashMap<String, String> names = new HashMap<String, String>();
	/**
	 * The observers this activity registered itself, kept so onDestroy can remove exactly these
	 * and leave others, such as LoginObserver, in place.
	 */
	private final ArrayList<Observer> observers = new ArrayList<Observer>();
	/**
	 * Empty until loadGifts succeeds, so giftImage finds nothing before then.
	 */
	private ArrayList<GiftListResponse.Group> giftGroups = new ArrayList<GiftListResponse.Group>();
	/**
	 * "0" means everyone; it changes when a name in the chat is tapped.
	 */
	private String targetUid = "0";
	/**
	 * Real viewers from S_KA and robot viewers from the poster or Fakerobot; showOnline shows
	 * their sum.
	 */
	private int online;
	private int robots;
	/** 正在重放离开期间的消息: 只显示为历史消息, 不播放特效 */
	private boolean history = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.living);
		app = BelneLioApplication.getApplication();
		register = app.getRegister();
		Intent intent = getIntent();
		// The poster must be in the intent: the roomType fallback, robot count and the rest of
		// setup read it directly.
		poster = (Poster) intent.getSerializableExtra(BelneLioService.POSTER_EXTRA);
		photos = intent.getStringArrayListExtra(BelneLioService.PHOTOS_EXTRA);
		roomType = intent.getStringExtra(BelneLioService.ROOM_TYPE_EXTRA);
		// True when the user returns to a voice room that kept playing in the background, with the
		// socket still open.
		boolean from = intent.getBooleanExtra(BelneLioService.FROM_EXTRA, false);
		if (roomType == null) {
			roomType = poster.getType();
		}
		playType = "video".equals(roomType) ? Type.VIDEO : Type.VOICE;
		robots = poster.getRobot_num();
		online = intent.getIntExtra(BelneLioService.ONLINE, 0);
		initView();
		loadGifts();
		loadCoins();
		// A fresh entry drops every observer left from an earlier room before adding the login
		// observer. This must run before the loop below, or it would also wipe this activity's own
		// observers.
		if (!from) {
			MessageObserver.getInstance().unregisterAllObserver();
			MessageObserver.getInstance().registerObserver(new LoginObserver(),
					new ObserverFilter(LoginReceiveResponse.ACTION));
		}
		// Each observer captures its own action string, so onRoomMessage knows which filter
		// matched; runOnUiThread keeps every view update on the main thread, whatever thread calls
		// notifyChanged.
		for (final String action : ACTIONS) {
			Observer observer = new Observer() {
				@Override
				public void notifyChanged(final Object obj) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onRoomMessage(action, obj);
						}
					});
				}
			};
			observers.add(observer);
			MessageObserver.getInstance().registerObserver(observer, new ObserverFilter(action));
		}
		// On a fresh entry the stored history is deleted, playback starts and any previous socket
		// is closed. The new client is then created and connected only after the observers above
		// exist, so replies that arrive right after connecting already find them.
		if (from) {
			showHistory();
		} else {
			DBUtil.delete();
			startPlay();
			app.close();
			app.room_token = poster.getChat_token();
			app.setClient(new TcpClient(poster.getChat_url(), poster.getChat_port()));
			app.connect();
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.emcee_name)).setText(poster.getNickname());
		// Shows header_big until AsyncThread has fetched the anchor's face from the poster's face
		// URL.
		AsyncThread.URLDrawable face = new AsyncThread.URLDrawable(
				getResources().getDrawable(R.drawable.header_big), 80);
		((ImageView) findViewById(R.id.emcee_icon_img)).setImageDrawable(face);
		new AsyncThread(face, Util.getUrlByDomain(poster.getFace_url())).start();
		cover = findViewById(R.id.cover_layout);
		playStop = (ImageView) findViewById(R.id.play_stop);
		moveImageView = (MoveImageView) findViewById(R.id.voice_imageview);
		// Video rooms show the video view. Voice rooms show the photo slideshow instead, full
		// screen width and 200 dp high, which is 400 px at density 2.
		if (playType == Type.VIDEO) {
			findViewById(R.id.video_view).setVisibility(View.VISIBLE);
		} else {
			moveImageView.setVisibility(View.VISIBLE);
			moveImageView.reSetSize(getResources().getDisplayMetrics().widthPixels,
					(int) (200 * getResources().getDisplayMetrics().density));
			moveImageView.setUrls(photos);
		}
		audienceTab = (TextView) findViewById(R.id.user_list_textview);
		coinNum = (TextView) findViewById(R.id.coin_num);
		sendTo = (TextView) findViewById(R.id.send_tv);
		sendTo.setText(R.string.to_all_people);
		privateBox = (CheckBox) findViewById(R.id.select_name_checkbox);
		msgBody = (EditText) findViewById(R.id.msg_body);
		giftNum = (Spinner) findViewById(R.id.sp_gift_num);
		giftPanel = findViewById(R.id.content_parent_gift);
		giftEffect = (GiftEffect) findViewById(R.id.gift_view);
		luxuryLayout = (RelativeLayout) findViewById(R.id.luxuryGift);
		fireworkLayout = (ViewGroup) findViewById(R.id.firework_layout);
		for (int id : new int[] { R.id.play_stop, R.id.top_back, R.id.top_close, R.id.btn_send_msg,
				R.id.img_gift, R.id.public_chat_textview, R.id.private_chat_textview, R.id.user_list_textview }) {
			findViewById(id).setOnClickListener(this);
		}
		// The poster counts as the first anchor until an MC_Change message replaces the list.
		anchorUids.add(String.valueOf(poster.getUid()));
		publicAdapter = new PlayerMsgListAdapter(this, this);
		privateAdapter = new PlayerMsgListAdapter(this, this);
		userAdapter = new UserListAdapter(users, this, anchorUids);
		// The page order fixes the tab indices used in onClick: public chat is 0, private chat 1,
		// audience 2.
		final View[] pages = { list(R.id.chat_content, publicAdapter), list(R.id.private_chat_layout, privateAdapter),
				list(R.id.audienceList, userAdapter) };
		ViewPager pager = (ViewPager) findViewById(R.id.content_viewpager);
		// A limit of pages.length - 1, here 2, keeps all three prebuilt ListViews attached while
		// the user swipes.
		pager.setOffscreenPageLimit(pages.length - 1);
		// The pages are fixed views: instantiateItem adds the prebuilt view and returns that view
		// as its own key, which is why isViewFromObject compares identity.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pages[position]);
			}
		});
		showOnline();
	}

	private ListView list(int id, ListAdapter adapter) {
		ListView list = new ListView(this);
		list.setId(id);
		list.setAdapter(adapter);
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
		BelneLioService.setListener(this);
	}

	@Override
	protected void onDestroy() {
		// Removes only this activity's observers. The socket and LoginObserver stay, which is what
		// lets a voice room keep running after onBackPressed.
		super.onDestroy();
		for (Observer observer : observers) {
			MessageObserver.getInstance().unregisterObserver(observer);
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Sends a single command string to BelneLioService; startPlay also passes the poster, photos
	 * and play type.
	 */
	private void service(String value) {
		Intent intent = new Intent(this, BelneLioService.class);
		intent.putExtra(BelneLioService.VALUE_EXTRA, value);
		startService(intent);
	}

	private void startPlay() {
		Intent intent = new Intent(this, BelneLioService.class);
		intent.putExtra(BelneLioService.VALUE_EXTRA, BelneLioService.START_EXTRA);
		intent.putExtra(BelneLioService.POSTER_EXTRA, poster);
		intent.putStringArrayListExtra(BelneLioService.PHOTOS_EXTRA, photos);
		intent.putExtra(BelneLioService.PLAY_TYPE_EXTRA, playType);
		startService(intent);
	}

	/**
	 * 离开直播间: 停止播放, 断开房间 socket
	 */
	private void exitRoom() {
		// Tells the service to exit first, then leave tears down the socket, observers, stored
		// history and slideshow.
		service(BelneLioService.EXIT_EXTRA);
		leave();
	}

	/**
	 * Also reached from notifyPlayStateListener on EXIT, where the service has already ended
	 * playback, so it sends no command itself.
	 */
	private void leave() {
		app.close();
		MessageObserver.getInstance().unregisterAllObserver();
		DBUtil.delete();
		moveImageView.exit();
		finish();
	}

	@Override
	public void onBackPressed() {
		if (playType == Type.VOICE) {
			// 语音房间后台继续播放, 离开期间的消息暂存起来
			ChatMessage.getInstance().setWrite(true);
			// finish() without app.close() leaves the room socket connected and the service
			// untouched.
			finish();
		} else {
			// Video rooms have no background mode, so Back leaves the room entirely.
			exitRoom();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_stop:
			// PLAYING or LOADING sends pause; INIT, PAUSE, ERROR and any other state send play.
			service(state == State.PLAYING || state == State.LOADING ? BelneLioService.PAUSE_EXTRA
					: BelneLioService.PLAY_EXTRA);
			break;
		case R.id.top_back:
			onBackPressed();
			break;
		case R.id.top_close:
			exitRoom();
			break;
		case R.id.btn_send_msg:
			sendChat();
			break;
		case R.id.img_gift:
			giftPanel.setVisibility(giftPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.public_chat_textview:
		case R.id.private_chat_textview:
		case R.id.user_list_textview:
			((ViewPager) findViewById(R.id.content_viewpager)).setCurrentItem(
					v.getId() == R.id.public_chat_textview ? 0 : v.getId() == R.id.private_chat_textview ? 1 : 2);
			break;
		}
	}

	/**
	 * 点聊天中的名字: 对他说话
	 */
	@Override
	public void onClick(View v, String uid) {
		// Tapping your own name does nothing.
		if (uid.equals(String.valueOf(register.getUid()))) {
			return;
		}
		targetUid = uid;
		// Shows the nickname recorded by link(); a uid never seen in a chat row is shown as the
		// raw uid.
		sendTo.setText(names.containsKey(uid) ? names.get(uid) : uid);
	}

	@Override
	public void notifyPlayStateListener(State state, Poster poster, ArrayList<String> photos, Type type) {
		// The state is stored before the switch, so onClick sees it even for states the switch
		// ignores.
		this.state = state;
		switch (state) {
		case LOADING:
			// LOADING and PLAYING both mark the button as selected and differ only in the cover;
			// PAUSE leaves the cover as it was.
			cover.setVisibility(View.VISIBLE);
			playStop.setSelected(true);
			break;
		case PLAYING:
			cover.setVisibility(View.GONE);
			playStop.setSelected(true);
			moveImageView.start();
			break;
		case PAUSE:
			playStop.setSelected(false);
			moveImageView.stop();
			break;
		case ERROR:
			cover.setVisibility(View.GONE);
			playStop.setSelected(false);
			Toast.makeText(this, type == Type.VIDEO ? R.string.play_video_error_msg
					: R.string.play_sound_error_msg, Toast.LENGTH_SHORT).show();
			break;
		case EXIT:
			// The service has already stopped playback, so only local cleanup is needed.
			leave();
			break;
		default:
			break;
		}
	}

	@Override
	public void reconnect(boolean isShow, int loadMsg) {
		// One ProgressDialog is reused across reconnect attempts. loadMsg is a string resource id,
		// used for the dialog text while showing and for the toast when done.
		if (isShow) {
			if (loadingDialog == null) {
				loadingDialog = new ProgressDialog(this);
			}
			loadingDialog.setMessage(getString(loadMsg));
			loadingDialog.show();
		} else {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			Toast.makeText(this, loadMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 重放离开期间收到并存入数据库的消息, 显示为历史消息
	 */
	private void showHistory() {
		// Messages buffered since onBackPressed are flushed into the database first. The buffer is
		// then cleared and buffering switched off, so the query returns the rows gathered while
		// away together with any stored earlier for this room.
		String roomid = poster.getRoomid();
		DBUtil.insertList(ChatMessage.getInstance().getList(), roomid);
		ChatMessage.getInstance().clear();
		ChatMessage.getInstance().setWrite(false);
		ArrayList<ChatBean> stored = DBUtil.query(roomid);
		Collections.reverse(stored);
		// history stays true for the whole loop; onRoomMessage checks it to skip the gift and
		// firework effects for replayed rows.
		history = true;
		for (ChatBean chat : stored) {
			try {
				JSONObject json = new JSONObject(chat.content);
				// Each row holds raw socket JSON. Its cmd is looked up in TcpClient's command map
				// to get a class name in the receive package, and that bean is built, filled and
				// run as if just received, but flagged as history.
				CMDBean bean = (CMDBean) Class.forName("com.belnelio.k51.bean.tcp.receive."
						+ TcpClient.getInitCmdHandlerMap().get(json.getString("cmd"))).newInstance();
				bean.setCmdInfoJsonObject(json);
				bean.setCmd(json.getString("cmd"));
				bean.setHistory(true);
				bean.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		history = false;
	}

	private void showOnline() {
		// For example, 12 online and 30 robots shows the audience tab with (42).
		audienceTab.setText(getString(R.string.userlist_audience) + "(" + (online + robots) + ")");
	}

	/**
	 * Returns an HTML link whose href is the uid. It also records uid to nickname, so
	 * onClick(View, String) can label the chosen target later; a repeated uid just updates the
	 * name.
	 */
	private String link(String uid, String nickname) {
		names.put(uid, nickname);
		return "<a href=\"" + uid + "\">" + nickname + "</a>";
	}

	/**
	 * A user counts as anchor when their uid is in anchorUids; vip and the user_c level go into
	 * the row.
	 */
	private ChatUserInfoDetail detail(UserInfoBean user) {
		ChatUserInfoDetail detail = new ChatUserInfoDetail();
		detail.setbEmcee(anchorUids.contains(String.valueOf(user.getUid())));
		detail.setVip(user.getVip());
		detail.setLevel(user.getUser_c());
		return detail;
	}

	/**
	 * Adds a system row to the public list only. In this file the flag is 3 for an entrance, 2 for
	 * a level-up and 0 for gift, lottery, color-bar and kick notices, while chat rows use 1. level
	 * is set only for level-ups, and carUrl is empty when there is no car.
	 */
	private void notice(int flag, String text, String carUrl, int level) {
		OtherUserInfoDetail other = new OtherUserInfoDetail();
		other.setMsgDetail(text);
		other.setCarUrl(carUrl);
		other.setLevelUpGradeStr("user_grade_");
		other.setLevelUpLevel(level);
		ChatUserInfo row = new ChatUserInfo();
		row.setMsgFlag(flag);
		row.setOtherInfo(other);
		publicAdapter.addObject(row);
		publicAdapter.notifyDataSetChanged();
	}

	private void onRoomMessage(String action, Object obj) {
		// The current user's uid as a string, compared with the kick target.
		String me = String.valueOf(register.getUid());
		if (action.equals(LoginReceiveResponse.ACTION)) {
			// After login the server is told the page size (50) and asked for the first page
			// starting at 0.
			app.sendPacket(OnlineListLenPacket.encodeOnlineListLen(USER_LIST_NUM));
			app.sendPacket(GetOnlineListPacket.encodeGetOnlineList(0, USER_LIST_NUM));
		} else if (action.equals(S_KA_Response.ACTION)) {
			online = ((S_KA_Response) obj).getOl();
			showOnline();
		} else if (action.equals(FakerobotResponse.ACTION)) {
			robots = ((FakerobotResponse) obj).getNum();
			showOnline();
		} else if (action.equals(CoinNumResponse.COIN_NUM_ACTION)) {
			coinNum.setText(String.valueOf(((CoinNumResponse) obj).getCoinNum()));
		} else if (action.equals(GetOnlineListResponse.ACTION)) {
			// A full list replaces the old one; a null user list leaves it empty.
			users.clear();
			if (((GetOnlineListResponse) obj).getUser() != null) {
				users.addAll(((GetOnlineListResponse) obj).getUser());
			}
			userAdapter.notifyDataSetChanged();
		} else if (action.equals(UpdateUserListResponse.ACTION)) {
			// Each update first removes every entry with its uid. Op 1 then re-inserts the user at
			// the index clamped to 0..size: index -3 becomes 0, and index 99 with 10 users appends
			// at 10. Other ops only remove.
			for (UpdateUserListResponse.UpdateUserInfo update : ((UpdateUserListResponse) obj).getList()) {
				removeUser(update.getUid());
				if (update.getOp() == 1 && update.getUser() != null) {
					users.add(Math.min(Math.max(update.getIndex(), 0), users.size()), update.getUser());
				}
			}
			userAdapter.notifyDataSetChanged();
		} else if (action.equals(UserOutResponse.ACTION)) {
			removeUser(((UserOutResponse) obj).getUid());
			userAdapter.notifyDataSetChanged();
		} else if (action.equals(MC_ChangeResponse.ACTION)) {
			anchorUids.clear();
			// The anchor set is replaced, not merged, and the audience list is redrawn.
			anchorUids.addAll(Arrays.asList(((MC_ChangeResponse) obj).getUids()));
			userAdapter.notifyDataSetChanged();
		} else if (action.equals(ChatMsgResponse.ACTION)) {
			showChat((ChatMsgResponse) obj);
		} else if (action.equals(UserInResponse.ACTION)) {
			UserInResponse in = (UserInResponse) obj;
			// Info may be null, so the car is optional. With a car, the text names it and the row
			// gets the image /cars/<carid>.png under the domain.
			UserInResponse.Car car = in.getInfo() == null ? null : in.getInfo().getCar();
			String name = in.getUserInfoBean().getNickname();
			notice(3, getString(R.string.welcome) + name + (car == null ? "" : getString(R.string.drive)
					+ car.getCname()) + getString(R.string.enter_room),
					car == null ? "" : Util.getUrlByDomain("/cars/" + car.getCarid() + ".png"), 0);
		} else if (action.equals(UserLevelUpResponse.ACTION)) {
			UserLevelUpResponse up = (UserLevelUpResponse) obj;
			notice(2, getString(R.string.congratulations) + up.getUserInfoBean().getNickname()
					+ getString(R.string.rich_upgrade), "", up.getUser_c());
		} else if (action.equals(GiftResponse.ACTION)) {
			GiftResponse gift = (GiftResponse) obj;
			notice(0, gift.getfNickName() + getString(R.string.send_out) + gift.gettNickName() + " "
					+ gift.getNum() + getString(R.string.count) + gift.getGiftName(), "", 0);
			// Replayed gifts only appear as text.
			if (!history) {
				playGiftEffect(gift);
			}
		} else if (action.equals(WinLotteryResponse.ACTION)) {
			WinLotteryResponse win = (WinLotteryResponse) obj;
			notice(0, getString(R.string.congratulations) + win.getNickname() + getString(R.string.gain)
					+ win.getMoney() + getString(R.string.many_coin), "", 0);
		} else if (action.equals(WinLottLuxResponse.ACTION)) {
			WinLottLuxResponse win = (WinLottLuxResponse) obj;
			notice(0, getString(R.string.congratulations) + win.getNickname() + getString(R.string.gain_big_award)
					+ win.getTotal_win_coin() + getString(R.string.many_coin), "", 0);
			if (!history) {
				playFireworks();
			}
		} else if (action.equals(ColorBarResponse.ACTION)) {
			ColorBarResponse bar = (ColorBarResponse) obj;
			// A color bar is always shown as sent to the room's anchor.
			notice(0, bar.getNickname() + getString(R.string.send_out) + poster.getNickname() + " "
					+ bar.getNum() + getString(R.string.count) + "彩条", "", 0);
		} else if (action.equals(KickUserResponse.ACTION)) {
			KickUserResponse kick = (KickUserResponse) obj;
			notice(0, kick.getFnickname() + " 把 " + kick.getTnickname() + getString(R.string.kick_out), "", 0);
			// Everyone sees the kick notice; only the kicked user leaves the room.
			if (me.equals(kick.getTuid())) {
				leaveWith(R.string.exit_video_room_msg);
			}
		} else if (action.equals(UserDuplOutResponse.ACTION) || action.equals(UserDenyMultiResponse.ACTION)) {
			// A duplicate login or a denied second login both force this user out.
			leaveWith(R.string.account_exeption);
		}
	}

	/**
	 * Shows a long toast, then exits fully, which includes telling the service to stop.
	 */
	private void leaveWith(int msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		exitRoom();
	}

	/**
	 * Walks backward so that removing an item does not skip the next one; every entry with the uid
	 * is removed, not just the first.
	 */
	private void removeUser(int uid) {
		for (int i = users.size() - 1; i >= 0; i--) {
			if (users.get(i).getUid() == uid) {
				users.remove(i);
			}
		}
	}

	/**
	 * Every chat goes to the public list. Private ones, where getisPrivate is not 0, are also
	 * added to the private list as the same row object. A tuid of "0" means no addressee, so no
	 * to-name is set.
	 */
	private void showChat(ChatMsgResponse chat) {
		ChatUserInfo row = new ChatUserInfo();
		row.setMsgFlag(1);
		row.setChatKind(chat.getisPrivate());
		row.setMsg(chat.getMsg());
		row.setNameFrom(link(chat.getFuid(), chat.getUser_info_from().getNickname()));
		row.setUserinfofrom(detail(chat.getUser_info_from()));
		if (!"0".equals(chat.getTuid()) && chat.getUser_info_to() != null) {
			row.setNameTo(link(chat.getTuid(), chat.getUser_info_to().getNickname()));
			row.setUserinfoto(detail(chat.getUser_info_to()));
		}
		publicAdapter.addObject(row);
		publicAdapter.notifyDataSetChanged();
		if (chat.getisPrivate() != 0) {
			privateAdapter.addObject(row);
			privateAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Always starts with uid, token and roomid, then adds pairs as key, value, key, value, and a
	 * later pair with the same key overwrites the earlier value. An odd number of arguments would
	 * read past the end of the array.
	 */
	private RequestParams params(String... pairs) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", String.valueOf(register.getUid()));
		map.put("token", register.getToken());
		map.put("roomid", poster.getRoomid());
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return new RequestParams(map);
	}

	private void sendChat() {
		String msg = msgBody.getText().toString();
		if (msg.trim().length() == 0) {
			Toast.makeText(this, R.string.null_message_tips, Toast.LENGTH_SHORT).show();
			return;
		}
		// The message is private only when the box is ticked and a target was picked; with
		// targetUid "0" it goes public even if the box is ticked.
		boolean isPrivate = privateBox.isChecked() && !"0".equals(targetUid);
		BelneLioRestClient.post("http://v.example" + Consts.SEND_CHAT_URL,
				params("tuid", targetUid, "private", isPrivate ? "1" : "0", "msg", msg),
				new JSONHttpResponseHandler(ChatResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						// The input is cleared only on result 1; on failure the server's message
						// is toasted and the text is kept for another try.
						if (response.getResult() == 1) {
							msgBody.setText("");
						} else {
							Toast.makeText(Living.this, response.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Fetched once on entry; later coin changes arrive as CoinNumResponse messages.
	 */
	private void loadCoins() {
		BelneLioRestClient.post("http://v.example" + Consts.USER_INFO_URL, params(),
				new JSONHttpResponseHandler(InfoResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						InfoResponse info = (InfoResponse) response;
						if (info.getResult() == 1 && info.getData() != null) {
							coinNum.setText(info.getData().getCoin());
						}
					}
				});
	}

	/**
	 * Stores the groups for giftImage, gives the page indicator one point per group, and sends a
	 * gift as soon as it is tapped.
	 */
	private void loadGifts() {
		BelneLioRestClient.post("http://v.example" + Consts.GIFT_LIST_URL, params(),
				new JSONHttpResponseHandler(GiftListResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						GiftListResponse list = (GiftListResponse) response;
						if (list.getResult() != 1 || list.getData() == null) {
							return;
						}
						giftGroups = list.getData();
						final LivingPoint point = (LivingPoint) findViewById(R.id.gift_point);
						point.init(giftGroups.size());
						ViewPager pager = (ViewPager) findViewById(R.id.gift_viewpager);
						pager.setAdapter(new GiftPagerAdapter(Living.this, giftGroups, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								sendGift((GiftListResponse.Gift) parent.getAdapter().getItem(position));
							}
						}));
						pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								point.setPointSelected(position);
							}
						});
					}
				});
	}

	/**
	 * The target is always the room's anchor, and the count is the text of the spinner's selected
	 * item; success shows nothing here.
	 */
	private void sendGift(GiftListResponse.Gift gift) {
		BelneLioRestClient.post("http://v.example" + Consts.SEND_GIFT_URL,
				params("tuid", String.valueOf(poster.getUid()), "giftid", String.valueOf(gift.getId()),
						"num", giftNum.getSelectedItem().toString()),
				new JSONHttpResponseHandler(SendGiftResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() != 1) {
							Toast.makeText(Living.this, response.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Searches every group linearly and returns null for an id not in the loaded list, for
	 * instance before loadGifts has finished.
	 */
	private String giftImage(int id) {
		for (GiftListResponse.Group group : giftGroups) {
			for (GiftListResponse.Gift gift : group.getGroup()) {
				if (gift.getId() == id) {
					return Util.getUrlByDomain(gift.getImage());
				}
			}
		}
		return null;
	}

	/**
	 * 豪华礼物飞入, 一次送 BIG_GIFT_NUM 个以上播放大礼物特效
	 */
	private void playGiftEffect(GiftResponse gift) {
		// Luxury gifts, whose ids are listed on the poster, fly up from the bottom of the screen
		// in a 64 dp square (128 px at density 2); the view removes itself from luxuryLayout when
		// its animation ends.
		if (poster.getLuxury_gift() != null && poster.getLuxury_gift().contains(gift.getGiftID())) {
			int size = (int) (64 * getResources().getDisplayMetrics().density);
			final GiftAnimationView fly = new GiftAnimationView(this, giftImage(gift.getGiftID()), gift.getNum(),
					0, getResources().getDisplayMetrics().heightPixels, size, size);
			fly.setOnAnimationEndListener(new GiftAnimationView.AnimationEndListener() {
				@Override
				public void onAnimationEnd() {
					luxuryLayout.removeView(fly);
				}
			});
			luxuryLayout.addView(fly, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			fly.startAnimation();
		}
		// Counts of BIG_GIFT_NUM (10) or more show digits. 123 gives bThird true and digits 1, 2,
		// 3; 25 gives bThird false, num1 2, num2 5 and num3 5.
		int num = gift.getNum();
		if (num >= BIG_GIFT_NUM) {
			giftEffect.removeAllViews();
			giftEffect.setName(gift.getfNickName());
			giftEffect.setGift_id(gift.getGiftID());
			giftEffect.setbThird(num >= 100);
			giftEffect.setNum1(num >= 100 ? num / 100 % 10 : num / 10 % 10);
			giftEffect.setNum2(num >= 100 ? num / 10 % 10 : num % 10);
			giftEffect.setNum3(num % 10);
			giftEffect.init(R.drawable.living_num1_effect, R.drawable.living_num2_effect);
			// The effect is cleared GIFT_EFFECT_TIME (5000 ms) later.
			giftEffect.postDelayed(new Runnable() {
				@Override
				public void run() {
					giftEffect.removeAllViews();
				}
			}, GIFT_EFFECT_TIME);
		}
	}

	/**
	 * Each big win adds its own ExplosionView, which removes itself from fireworkLayout when it
	 * finishes, so overlapping wins stack.
	 */
	private void playFireworks() {
		ExplosionView fireworks = new ExplosionView(this);
		fireworks.setOnAnimationEndListener(new ExplosionView.AnimationEndListener() {
			@Override
			public void onAnimationEnd(ExplosionView view) {
				fireworkLayout.removeView(view);
			}
		});
		fireworkLayout.addView(fireworks);
	}
}
