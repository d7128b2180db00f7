/*
 * Runs a live room's audio or video stream in the background through a shared Player and keeps an
 * ongoing notification for it. Callers send start intents whose VALUE_EXTRA picks an action. START
 * stores the poster, photos and play type in static fields and begins playback, while PLAY, PAUSE,
 * NOTIFY, EXIT, RESUME and RESUME_CONNECT change or end that session. After a successful play
 * call, a timer polls the player's health once a second and posts each result to a handler, which
 * sets PLAYING, replays once, or reports ERROR. A single static listener gets state changes
 * through notifyPlayStateListener, and setListener replays the current state to it at once.
 */
package com.belnelio.k51.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.belrato.ffmpeg.Player;
import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.R;
import com.belnelio.k51.bean.http.Poster;
import com.belnelio.k51.ui.live.Living;
import com.belnelio.k51.util.ChatMessage;
import com.belnelio.k51.util.Logger;
import com.belnelio.k51.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ImageLoadingListener so that the poster's face image, once loaded, can be put into
 * the notification and, for video, into the player.
 */
public class BelneLioService extends Service implements ImageLoadingListener {

	public static final int NOTITY_ID = 1;

	public static boolean isAppMinimize = false;

	public static final String VALUE_EXTRA = "value_extra";

	public static final String START_EXTRA = "start_extra";
	
	public static final String PLAY_EXTRA = "play_extra";
	
	public static final String PAUSE_EXTRA = "pause_extra";
	
	public static final String POSTER_EXTRA = "poster_extra";
	
	public static final String PHOTOS_EXTRA = "photos_extra";
	
	public static final String PLAY_TYPE_EXTRA = "play_type_extra";
	
	public static final String FROM_EXTRA = "from_extra";
	
	public static final String RESUME_EXTRA = "resume_extra";
	
	public static final String ROOM_TYPE_EXTRA = "room_type_extra";
	
	public static final String RESUME_CONNECT_EXTRA = "resume_connect_extra";
	
	public static final String RESUME_CONNECT_ISHOW_EXTRA = "resume_connect_ishow_extra";
	
	public static final String RESUME_CONNECT_MSG_EXTRA = "resume_connect_msg_extra";
	
	public static final String NOTIFY_EXTRA = "notify_extra";
	
	public static final String EXIT_EXTRA = "exit_extra";
	
	public static final String ONLINE = "online";
	
	/**
	 * Consecutive no-data health polls that are tolerated; the handler acts on the 11th, because
	 * it tests errorTimers > 10.
	 */
	public static final int MAX_ERROR_TIMERS = 10;
	
	/**
	 * Automatic replays allowed per stall: while play_timers is 0 one replay happens, and a second
	 * stall then reports ERROR unless data arrived in between and reset the count.
	 */
	private static final int MAX_PLAY_TIMERS = 1;

	private Logger logger = Logger.getLogger();
	
	private Player mMpegPlayer;
	
	private String currentUrl = null;
	
	private String currentParamsStr = null;
	
	/**
	 * Reused across plays; every play call overwrites the same three keys before handing the map
	 * to the player.
	 */
	HashMap<String, String> params = new HashMap<String, String>();
	
	/**
	 * Static, so one listener is shared by all code paths; setting a new one replaces the previous
	 * one.
	 */
	private static NotifyPlayStateListener listener;
	
	private NotificationManager mNotificationManager;
	
	private Notification mNotification;
	
	private PendingIntent mPendingIntent;
	
	private RemoteViews mRemoteViews;
	
	private AlertDialog exitDialog = null;
	
	/**
	 * Static so that the static setListener can replay the current room; START, clearData and
	 * onDestroy keep it up to date.
	 */
	private static Poster poster = null;
	
	private static ArrayList<String> photos = null;
	
	public static enum State {INIT, PAUSE, PLAYING, LOADING, EXIT, ERROR};
	
	public static enum Type implements Serializable {VIDEO, VOICE, NULL};
	
	/**
	 * Public because NetworkSwitchReceiver reads it: any value other than INIT lets that receiver
	 * start a reconnect.
	 */
	public static State mState = State.INIT;
	
	/**
	 * Counts consecutive polls with health above TIME_STAMP; reset by stopTimer and by any poll
	 * that sees data.
	 */
	private static int errorTimers = 0;
	
	/**
	 * Replays made since the last START or the last poll that saw data.
	 */
	private static int play_timers = 0;
	
	private DisplayImageOptions options = null;
	
	private ImageLoader imageLoader = null;
	
	private static Type playType = Type.NULL;
	
	private TimerTask mTimerTask = null;
	
	private Timer mTimer = null;
	
	/**
	 * True while the health timer is scheduled; it stops play from scheduling it twice and makes
	 * the handler ignore stale data ticks after a stop.
	 */
	private boolean isChecking = false;
	
	/**
	 * Makes the handler report PLAYING to the listener once per timer run, not on every poll.
	 */
	private boolean isNotifyed = false;
	
	public static final int TIME = 1000;
	
	/**
	 * Health threshold: a reading above 10 counts as a poll without data.
	 */
	public static final int TIME_STAMP = 10;
	
	public static final int NO_DATA_MSG_WHAT = 0;
	
	public static final int RECEIVE_DATA_MSG_WHAT = 1;

	/**
	 * Implemented by the screen that shows the room; reconnect is forwarded only when the listener
	 * is a Living.
	 */
	public interface NotifyPlayStateListener{
		public void notifyPlayStateListener(State _state, Poster _poster, ArrayList<String> _list, Type _type);
		
		public void reconnect(boolean isShow, int loadMsg);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mMpegPlayer = Player.getInstance();
		mMpegPlayer.debug(false);
		
		// A failed face image falls back to header_big; results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.header_big)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
		
		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent, or one without VALUE_EXTRA, does nothing.
		if (null != intent && intent.hasExtra(VALUE_EXTRA)) {
			String extraStr = intent.getStringExtra(VALUE_EXTRA);
			if (START_EXTRA.equals(extraStr)) {
				Bundle bundle = intent.getExtras();
				// START needs POSTER_EXTRA, since the poster is dereferenced right away to get the
				// URL and the connect parameters.
				poster = (Poster) bundle.getSerializable(POSTER_EXTRA);
				photos = bundle.getStringArrayList(PHOTOS_EXTRA);
				playType = (Type) bundle.getSerializable(PLAY_TYPE_EXTRA);

				currentUrl = poster.getRtmp_url();
				currentParamsStr = assemblyParamsStr(poster);
				
				showNotification();
				imageLoader.loadImage(Util.getUrlByDomain(poster.getFace_url()), options, this);
				
				// LOADING is set before play so that play's failure path can report ERROR and drop
				// the state back to INIT.
				mState = State.LOADING;
				
				// A new room starts with a full replay budget and a pending one-time PLAYING
				// notice.
				play_timers = 0;
				isNotifyed = false;
				
				play(currentUrl, currentParamsStr);
			} else if (PLAY_EXTRA.equals(extraStr)) {
				// Already playing or loading with the stream checked: the request is dropped so the
				// stream is not restarted. A video given up after its retries is played again.
				if ((mState != State.PLAYING && mState != State.LOADING) || !isChecking) {
					mState = State.LOADING;
					if(null != listener){
						listener.notifyPlayStateListener(mState, poster, photos, playType);
					}
					play(currentUrl, currentParamsStr);
				}
			} else if (PAUSE_EXTRA.equals(extraStr)) {
				// Pausing also stops the health timer, so no stall handling happens while paused.
				if (mState == State.PLAYING || mState == State.LOADING) {
					pause();
					mState = State.PAUSE;
					if(null != listener){
						listener.notifyPlayStateListener(mState, poster, photos, playType);
					}
				}
			} else if (NOTIFY_EXTRA.equals(extraStr)) {
				// NOTIFY comes from the notification's exit button and tells the listener EXIT;
				// EXIT ends the session without telling it.
				doNotifyExitRoom(true);
			} else if (EXIT_EXTRA.equals(extraStr)) {
				doNotifyExitRoom(false);
			} else if (RESUME_EXTRA.equals(extraStr)) {
				// After a reconnect, an active stream is played again before the message is
				// forwarded; a paused or idle session is left alone.
				if (mState == State.PLAYING || mState == State.LOADING) {
					play(currentUrl, currentParamsStr);
				}
				doConnectLoad(intent);
			} else if (RESUME_CONNECT_EXTRA.equals(extraStr)) {
				doConnectLoad(intent);
			}
		}
	}
	
	/**
	 * Missing extras default to false and 0.
	 */
	private void doConnectLoad(Intent intent) {
		boolean isShow = intent.getBooleanExtra(RESUME_CONNECT_ISHOW_EXTRA, false);
		int msg = intent.getIntExtra(RESUME_CONNECT_MSG_EXTRA, 0);
		if (null != listener && listener instanceof Living) {
			listener.reconnect(isShow, msg);
		}
	}

	/**
	 * Pushes the current state, room and type at once, so a screen that attaches mid-session
	 * catches up.
	 */
	public static void setListener(NotifyPlayStateListener _listener){
		listener = _listener;
		listener.notifyPlayStateListener(mState, poster, photos, playType);
	}
	
	/**
	 * The stream is stopped first, and EXIT is reported while the poster is still set; clearData
	 * runs last because the notify call passes poster and photos.
	 */
	private void doNotifyExitRoom(boolean isNotify) {
		logger.d("doNotifyExitRoom   isNotify: " + isNotify);
		if(mState == State.LOADING  || mState == State.PLAYING){
			pause();
		}
		
		if(isNotify && null != listener){
			mState = State.EXIT;
			listener.notifyPlayStateListener(mState, poster, photos, playType);
		}
		
		ChatMessage.getInstance().setWrite(false);
		ChatMessage.getInstance().clear();
		
		// Back to INIT even without a listener, which also stops NetworkSwitchReceiver from
		// starting reconnects for this session.
		mState = State.INIT;
		playType = Type.NULL;
		
		cancelNotification();
		
		clearData();
	}
	
	/**
	 * Builds the RTMP connect string as space-separated string items: for token t, room 5, uid 9
	 * and time 3 it gives "S:t S:5 S:9 S:play S: S: S:3".
	 */
	private String assemblyParamsStr(Poster poster){
		String paramsStr = "S:" + poster.getRtmp_token() + " S:" + poster.getRoomid() + " S:" 
				+ BelneLioApplication.getApplication().getRegister().getUid() + " S:play S: S: S:" + poster.getTime();
		
		return paramsStr;
	}

	@Override
	public void onDestroy() {
		// The timer is stopped before the player is released, so that a last poll does not read
		// health from a released player.
		super.onDestroy();
		
		mState = State.INIT;
		playType = Type.NULL;
		
		clearData();
		
		cancelNotification();
		
		stopTimer();
		mMpegPlayer.release();
	}
	
	private void clearData() {
		poster = null;
		photos = null;
	}
	
	private void showExitDialog(String msg) {
		if (null == exitDialog) {
			initExitDialog(msg);
		}
		if (!exitDialog.isShowing()) {
			exitDialog.show();
		}
	}

	private AlertDialog initExitDialog(String msg) {
		exitDialog = new AlertDialog.Builder(this).setTitle("温馨提示")   
				.setMessage(msg).setPositiveButton(R.string.exit_app_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissExitDialog();
						}
				}).create();
		exitDialog.setCancelable(false);
		exitDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		return exitDialog;
	}
	
	private void dismissExitDialog() {
		if (null != exitDialog && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
	}
	
	private void play(String url, String paramsStr) {
		// Covers PLAY or RESUME before any START, when currentUrl is still null.
		if ("".equals(url) || null == url || "".equals(paramsStr) || null == paramsStr) {
			logger.e("play url is null or paramsStr is null");
			return;
		}
		
		logger.e("play url is " + url);
		
		params.put("rtmp_conn", paramsStr);
		// rtmp_buffer is given in milliseconds to the RTMP input.
		params.put("rtmp_buffer", "1000");
		params.put("rtmp_log", "/mnt/sdcard/rtmp.log");
		
		boolean isVideo = playType == Type.VIDEO ? true : false;
		
		int err = mMpegPlayer.play(url, params, isVideo);
		// A negative return means the stream did not open; ERROR is reported and the state drops
		// to INIT, so a later PLAY is accepted again.
		if (err < 0) {
			logger.e("play url error");
			if (null != listener) {
				mState = State.ERROR;
				listener.notifyPlayStateListener(mState, poster, photos, playType);
			}
			
			mState = State.INIT;
		} else {
			// If the timer is already running, as on RESUME of an active stream, it keeps its
			// counters.
			if (!isChecking) {
				//检测流状态
				startTimer();
			}
		}
	}
	
	/**
	 * stopTimer here also resets errorTimers, isChecking and isNotifyed.
	 */
	private void pause() {
		mMpegPlayer.stop();
		stopTimer();
	}

	/**
	 * Tapping the notification reopens Living with this room's poster and photos.
	 * FLAG_UPDATE_CURRENT makes those extras follow the latest START, and the exit image sends
	 * NOTIFY_EXTRA back to this service.
	 */
	private void showNotification() {
		Intent intent = new Intent(this, Living.class);
		intent.putExtra(POSTER_EXTRA, poster);
		intent.putStringArrayListExtra(PHOTOS_EXTRA, photos);
		intent.putExtra(FROM_EXTRA, true);
		mPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		mNotification = new Notification(R.drawable.iconkx1, getString(R.string.app_name), System.currentTimeMillis());
		
		mRemoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_layout);
		mRemoteViews.setImageViewResource(R.id.notify_icon_imageView, R.drawable.iconkx1);
		mRemoteViews.setTextViewText(R.id.notify_room_name_textView, "  " + poster.getM_nickname());
		mRemoteViews.setImageViewResource(R.id.notify_exit_imageView, R.drawable.notify_exit);
		
		Intent inService = new Intent(this, BelneLioService.class);
		inService.putExtra(VALUE_EXTRA, NOTIFY_EXTRA);
		PendingIntent pInService = PendingIntent.getService(this, 0, inService, 0);
		mRemoteViews.setOnClickPendingIntent(R.id.notify_exit_imageView, pInService);
		
		mNotification.contentView = mRemoteViews;
		// An ongoing notification can't be swiped away; it is cleared only by cancelNotification.
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		mNotification.contentIntent = mPendingIntent;
		
		mNotificationManager.notify(NOTITY_ID, mNotification);
	}

	private void cancelNotification() {
		mNotificationManager.cancel(NOTITY_ID);
	}
	
	/**
	 * A cancelled TimerTask can't be scheduled again, which is why stopTimer nulls both objects
	 * and this method builds new ones. Polling starts after 500 ms and repeats every TIME ms on
	 * the timer thread.
	 */
	private void startTimer() {
		if (null == mTimer) {
			mTimer = new Timer();
		}
		if (null == mTimerTask) {
			mTimerTask = new TimerTask() {
				public void run() {
					int health = mMpegPlayer.getHealth();
					logger.i("health : " + health);
					if (health > TIME_STAMP) {
						// State is not touched on the timer thread; each reading is posted to the
						// handler.
						handler.sendEmptyMessage(NO_DATA_MSG_WHAT);
					} else {
						handler.sendEmptyMessage(RECEIVE_DATA_MSG_WHAT);
					}
				}
			};
		}

		if (mTimer != null && mTimerTask != null) {
			isChecking = true;
			mTimer.schedule(mTimerTask, 500, TIME);  
		}
	}
	
	/**
	 * play_timers is not reset here, so the replay budget survives the stop that the handler makes
	 * before a replay.
	 */
	private void stopTimer()
	{
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		
		errorTimers = 0;
		
		isChecking = false;
		
		isNotifyed = false;
	}

	/**
	 * Example: health stays above 10 for 11 polls, so errorTimers reaches 11, the timer stops, and
	 * with play_timers 0 the stream is replayed and play_timers becomes 1. If it stalls again,
	 * VOICE stops and reports ERROR, then INIT, while VIDEO only reports ERROR and keeps its state
	 * and stream with no timer running.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_DATA_MSG_WHAT:
				errorTimers++;
				if (errorTimers > MAX_ERROR_TIMERS) {
					stopTimer();
					if (MAX_PLAY_TIMERS > play_timers) {
						if (null != listener) {
							mState = State.LOADING;
							listener.notifyPlayStateListener(mState, poster, photos, playType);
						}
						play(currentUrl, currentParamsStr);
						play_timers++;
					} else if (playType == Type.VOICE) {
						pause();
						
						if(null != listener){
							mState = State.ERROR;
							listener.notifyPlayStateListener(mState, poster, photos, playType);
						}
						
						mState = State.INIT;
					} else if (playType == Type.VIDEO) {
						if(null != listener){
							listener.notifyPlayStateListener(State.ERROR, poster, photos, playType);
						}
					}
					errorTimers = 0;
				}
				break;
			case RECEIVE_DATA_MSG_WHAT:
				// A data tick queued before stopTimer arrives with isChecking false and is
				// ignored.
				if (isChecking) {
					play_timers = 0;
					errorTimers = 0;
					mState = State.PLAYING;
					if(null != listener && !isNotifyed){
						isNotifyed = true;
						listener.notifyPlayStateListener(mState, poster, photos, playType);
					}
				}
				break;
			}
		}
	};

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		// mRemoteViews is set by showNotification, which START calls before loadImage.
		// Re-notifying with the same id updates the existing notification, unless the room was
		// left while the image loaded.
		if (null == poster) {
			return;
		}
		mRemoteViews.setImageViewBitmap(R.id.notify_icon_imageView, Util.toRoundCorner(loadedImage, 40));
		mNotificationManager.notify(NOTITY_ID, mNotification);
		// Only video draws the face image as the player's background.
		if (playType == Type.VIDEO) {
			mMpegPlayer.setBackgroundBitmap(loadedImage);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}
	
}
