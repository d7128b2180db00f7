package com.belnelio.k51.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.belnelio.k51.R;
import com.belnelio.k51.bean.http.Poster;
import com.belnelio.k51.service.BelneLioService;
import com.belnelio.k51.service.BelneLioService.State;
import com.belnelio.k51.service.BelneLioService.Type;
import com.belnelio.k51.ui.live.Living;

import java.util.ArrayList;

/**
 * 页面基类: 进入直播间, 提示对话框, 以及直播间播放时显示的"正在播放"按钮(showstudio).
 */
public class BaseActivity extends Activity implements BelneLioService.NotifyPlayStateListener {

	/** 正在播放的房间 */
	protected RoomData currentRoomData;
	private View playBtn;

	public static class RoomData {
		public Poster poster;
		public ArrayList<String> photos;
		public int onlines;
		public String roomType;
	}

	/**
	 * 初始化"正在播放"按钮(showstudio 连同盖在它上面的文字), 点击回到正在播放的房间
	 */
	public void initPlayBtn() {
		playBtn = (View) findViewById(R.id.showstudio).getParent();
		playBtn.setVisibility(View.GONE);
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentRoomData != null) {
					enterRoom(currentRoomData.poster, currentRoomData.photos,
							currentRoomData.onlines, true, currentRoomData.roomType);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (playBtn != null) {
			BelneLioService.setListener(this);
		}
	}

	@Override
	public void notifyPlayStateListener(State state, Poster poster, ArrayList<String> photos, Type type) {
		if (playBtn == null) {
			return;
		}
		boolean playing = poster != null
				&& (state == State.PLAYING || state == State.LOADING || state == State.PAUSE);
		if (playing) {
			if (currentRoomData == null || currentRoomData.poster == null
					|| !poster.getRoomid().equals(currentRoomData.poster.getRoomid())) {
				currentRoomData = new RoomData();
				currentRoomData.roomType = type == Type.VIDEO ? "video" : "voice";
			}
			currentRoomData.poster = poster;
			currentRoomData.photos = photos;
		}
		playBtn.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	@Override
	public void reconnect(boolean isShow, int loadMsg) {
	}

	public void showDialog(int id, String msg) {
		new AlertDialog.Builder(this).setTitle(R.string.warmtips).setMessage(msg)
				.setPositiveButton(R.string.exit_app_confirm, null).show();
	}

	/**
	 * 进入直播间; from 为 true 表示回到正在播放的房间
	 */
	public void enterRoom(Poster poster, ArrayList<String> photos, int online, boolean from,
			String roomType) {
		Intent intent = new Intent(this, Living.class);
		intent.putExtra(BelneLioService.POSTER_EXTRA, poster);
		intent.putStringArrayListExtra(BelneLioService.PHOTOS_EXTRA, photos);
		intent.putExtra(BelneLioService.ONLINE, online);
		intent.putExtra(BelneLioService.FROM_EXTRA, from);
		intent.putExtra(BelneLioService.ROOM_TYPE_EXTRA, roomType);
		startActivity(intent);
	}
}
