/*
 * Keeps a single Timer that posts the user's uid and token to the heartbeat path every PERIOD; the
 * shared instance starts and stops it.
 */
package com.belnelio.k51.util;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.bean.http.Register;
import com.belnelio.k51.net.http.BelneLioRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳: 大厅运行期间定时告诉服务器当前用户在线.
 */
public class HeartBeatTools_51 {
	/** 心跳间隔(毫秒) */
	public static final long PERIOD = 60 * 1000;

	private static HeartBeatTools_51 instance = new HeartBeatTools_51();
	private Timer timer;

	private HeartBeatTools_51() {
	}

	public static HeartBeatTools_51 getInstance() {
		return instance;
	}

	/**
	 * Calling start twice keeps one timer. The first beat goes out at once, then one every 60 s.
	 */
	public synchronized void start() {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					beat();
				}
			}, 0, PERIOD);
		}
	}

	/**
	 * After stop, start can create a new timer.
	 */
	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Runs on the Timer thread and reads the current register on each beat; the response is not
	 * inspected.
	 */
	private void beat() {
		Register register = BelneLioApplication.getApplication().getRegister();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", String.valueOf(register.getUid()));
		map.put("token", register.getToken());
		BelneLioRestClient.post("http://v.example" + Consts.HEART_BEAT_URL, new RequestParams(map),
				new AsyncHttpResponseHandler());
	}
}
