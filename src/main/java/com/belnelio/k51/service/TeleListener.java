package com.belnelio.k51.service;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.belnelio.k51.BelneLioApplication;

/**
 * 来电或通话时暂停直播间的播放, 挂断后恢复由它暂停的播放.
 */
public class TeleListener extends PhoneStateListener {

	private BelneLioApplication application;
	private boolean pausedByCall = false;

	public TeleListener(BelneLioApplication application) {
		this.application = application;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
		case TelephonyManager.CALL_STATE_OFFHOOK:
			if (BelneLioService.mState == BelneLioService.State.PLAYING
					|| BelneLioService.mState == BelneLioService.State.LOADING) {
				pausedByCall = true;
				send(BelneLioService.PAUSE_EXTRA);
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			if (pausedByCall) {
				pausedByCall = false;
				send(BelneLioService.PLAY_EXTRA);
			}
			break;
		}
	}

	private void send(String value) {
		Intent intent = new Intent(application, BelneLioService.class);
		intent.putExtra(BelneLioService.VALUE_EXTRA, value);
		application.startService(intent);
	}
}
