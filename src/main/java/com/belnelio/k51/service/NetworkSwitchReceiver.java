/*
 * Watches connectivity changes, warns once about mobile data, and rebuilds the application's
 * connection when a network comes back during a session. When a usable network appears while
 * BelneLioService.mState is not INIT and the application reports no connection, it asks the
 * service to show a loading message. It then schedules one reconnect attempt TIME ms later. The
 * attempt runs on a Timer thread and hands its result to a Handler, which sends RESUME to the
 * service or asks it to show a success message. Losing the network cancels a pending attempt and
 * asks the service to show an error.
 */
package com.belnelio.k51.service;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.R;
import com.belnelio.k51.util.Logger;
import com.belnelio.k51.util.UserLoginHelper;
import com.belnelio.k51.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class NetworkSwitchReceiver extends BroadcastReceiver {

	private Logger logger = Logger.getLogger();
	
	/**
	 * True while an attempt is scheduled, so that repeated broadcasts don't schedule a second one.
	 */
	private boolean isTimer = false;
	
	private AlertDialog exitDialog = null;
	
	private NetworkInfo info = null;
	
	/**
	 * Kept from the latest broadcast because the handler and setLoadingDialog use it after
	 * onReceive has returned.
	 */
	private Context context = null;
	
	private TimerTask mTimerTask = null;
	
	private Timer mTimer = null;
	
	/**
	 * Delay in ms before the single, non-repeating reconnect attempt.
	 */
	public static final int TIME = 5000;
	
	public static final int PLAY_MSG_WHAT = 0;
	
	public static final int RECONNECT_SUCCESS_MSG_WHAT = 2;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		this.context = context;
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			logger.d("网络状态已经改变");
			ConnectivityManager connectivityManager = (ConnectivityManager) context  
					.getSystemService(Context.CONNECTIVITY_SERVICE);  
			info = connectivityManager.getActiveNetworkInfo();
			// A null result means no active network; both null and unavailable networks take the
			// else branch.
			if (null != info && info.isAvailable()) {
				String name = info.getTypeName();
				logger.d("当前网络名称：" + name);
				
				// The mobile-data warning appears only while BelneLioApplication.state is true.
				// Clearing it stops repeats on later switches.
				if ("MOBILE".equalsIgnoreCase(name)) {
					boolean isOpen = UserLoginHelper.getInstance(context).isOpen();
					if (isOpen && BelneLioApplication.state) {
						Util.vibrate(context, 1000);
						BelneLioApplication.state = false;
						initExitDialog("当前正在使用2G/3G流量收听直播间声音", context).show();
					}
				}
				
				// A reconnect is attempted only during a session, only while disconnected, and
				// only when none is pending.
				if (BelneLioService.mState != BelneLioService.State.INIT && !BelneLioApplication.getApplication().bConnected
						&& !isTimer) {
					//启动重连
					logger.d("有可用网络；" + TIME + " 后启动重连");
					setLoadingDialog(true, R.string.reconnect_loading_msg);
					startTimer();
				}
			} else {
				logger.d("没有可用网络");
				setLoadingDialog(false, R.string.reconnect_error_msg);
				if (isTimer) {
					isTimer = false;
					stopTimer();
				}
			}
		}
	}
	
	/**
	 * Synchronized because the timer thread calls stopTimer while broadcasts can call these
	 * methods on another thread.
	 */
	private synchronized void startTimer() {
		if (null == mTimer) {
			mTimer = new Timer();
		}
		if (null == mTimerTask) {
			mTimerTask = new TimerTask() {
				public void run() {
					if (!BelneLioApplication.getApplication().bConnected) {
						logger.d("重新连接网络");
						// Disconnect, a 100 ms pause, connect, then a 1 s wait before reading
						// bConnected: a connect that takes longer than that second is not counted
						// as a success here.
						BelneLioApplication.getApplication().disconnect();
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						BelneLioApplication.getApplication().connect();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						if (BelneLioApplication.getApplication().bConnected) {
							logger.d("重新连接网络成功");
							
							// LOADING or PLAYING means the stream must be restarted; other session
							// states such as PAUSE or ERROR only get the success message.
							if (BelneLioService.mState == BelneLioService.State.LOADING || BelneLioService.mState == BelneLioService.State.PLAYING) {
								//启动
								logger.d("重新播放");
								handler.sendEmptyMessage(PLAY_MSG_WHAT);
							} else {	//提示
								handler.sendEmptyMessage(RECONNECT_SUCCESS_MSG_WHAT);
							}
						}
					}
					// The task ends its own timer and clears isTimer whether or not the reconnect
					// worked, so the next broadcast can schedule again.
					stopTimer();
					isTimer = false;
				}
			};
		}

		if (null != mTimer && mTimerTask != null) {
			isTimer = true;
			mTimer.schedule(mTimerTask, TIME);  
		}
	}
	
	private synchronized void stopTimer()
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
	}
	
	/**
	 * Moves results from the timer thread to the thread that created the receiver before the
	 * service is started.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case PLAY_MSG_WHAT:
				Intent intent = new Intent(context, BelneLioService.class);
				intent.putExtra(BelneLioService.VALUE_EXTRA, BelneLioService.RESUME_EXTRA);
				intent.putExtra(BelneLioService.RESUME_CONNECT_ISHOW_EXTRA, false);
				intent.putExtra(BelneLioService.RESUME_CONNECT_MSG_EXTRA, R.string.reconnect_success_msg);
				context.startService(intent);
				break;
			case RECONNECT_SUCCESS_MSG_WHAT:
				setLoadingDialog(false, R.string.reconnect_success_msg);
				break;
			}
		}
	};

	/**
	 * TYPE_SYSTEM_ALERT lets the dialog be shown from the receiver's context, which has no
	 * activity window; it is not cancelable, so only the button closes it.
	 */
	private AlertDialog initExitDialog(String msg, Context context) {
		exitDialog = new AlertDialog.Builder(context).setTitle("温馨提示")   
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
	
	/**
	 * Shows nothing itself: it sends RESUME_CONNECT to BelneLioService, which passes isShow and
	 * the message id to a Living listener's reconnect.
	 */
	private void setLoadingDialog(boolean isShow, int msg) {
		Intent intent = new Intent(context, BelneLioService.class);
		intent.putExtra(BelneLioService.VALUE_EXTRA, BelneLioService.RESUME_CONNECT_EXTRA);
		intent.putExtra(BelneLioService.RESUME_CONNECT_ISHOW_EXTRA, isShow);
		intent.putExtra(BelneLioService.RESUME_CONNECT_MSG_EXTRA, msg);
		context.startService(intent);
	}
	
}
