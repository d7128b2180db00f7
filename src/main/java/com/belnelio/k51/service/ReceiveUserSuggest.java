package com.belnelio.k51.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.belnelio.k51.R;
import com.belnelio.k51.bean.http.GetSuggResponse;
import com.belnelio.k51.bean.http.GetSuggResponse.SuggestInfo;
import com.belnelio.k51.bean.http.HttpBaseResponse;
import com.belnelio.k51.bean.http.Register;
import com.belnelio.k51.net.http.BelneLioRestClient;
import com.belnelio.k51.net.http.JSONHttpResponseHandler;
import com.belnelio.k51.ui.feedback.FeedbackActivity;
import com.belnelio.k51.util.Consts;
import com.belnelio.k51.util.UserLoginHelper;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时查询意见反馈的回复: 最新一条是别人的回复且未看过(id 不是 UserLoginHelper.getLastId())时,
 * 发出通知 2 并告诉大厅显示新消息提示.
 */
public class ReceiveUserSuggest {
	public static final int NOTIFY_ID = 2;
	/** 查询间隔(毫秒) */
	public static final long PERIOD = 30 * 1000;

	private static ReceiveUserSuggest instance = new ReceiveUserSuggest();
	private Context context;
	private NotifyListener listener;
	private Timer timer;
	private String notifiedId;

	public interface NotifyListener {
		public void notifyMsg(boolean isNotify);
	}

	private ReceiveUserSuggest() {
	}

	public static ReceiveUserSuggest getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setListener(NotifyListener listener) {
		this.listener = listener;
	}

	public synchronized void start() {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					poll();
				}
			}, 0, PERIOD);
		}
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void setNotify(boolean isNotify) {
		if (listener != null) {
			listener.notifyMsg(isNotify);
		}
	}

	private void poll() {
		final Register register = UserLoginHelper.getInstance(context).getUserinfo();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", String.valueOf(register.getUid()));
		map.put("token", register.getToken());
		BelneLioRestClient.post("http://video.example" + Consts.GAIN_SUGGESTION + "/1",
				new RequestParams(map), new JSONHttpResponseHandler(GetSuggResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						List<SuggestInfo> data = ((GetSuggResponse) response).getData();
						if (response.getResult() != 1 || data == null || data.isEmpty()) {
							return;
						}
						// 每页内按时间先后排列, 最后一条最新
						SuggestInfo newest = data.get(data.size() - 1);
						if (!String.valueOf(register.getUid()).equals(newest.getFuid())
								&& !newest.getId().equals(UserLoginHelper.getInstance(context).getLastId())
								&& !newest.getId().equals(notifiedId)) {
							notifiedId = newest.getId();
							showNotification(newest);
							setNotify(true);
						}
					}
				});
	}

	private void showNotification(SuggestInfo info) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_msg_layout);
		views.setTextViewText(R.id.notify_app_name_textView, context.getString(R.string.app_name));
		views.setTextViewText(R.id.notify_time_textView, info.getTimeline());
		views.setTextViewText(R.id.notify_msg_textView, info.getContent());
		Notification notification = new Notification(R.drawable.iconkx1, info.getContent(),
				System.currentTimeMillis());
		notification.contentView = views;
		notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(NOTIFY_ID, notification);
	}
}
