package com.belnelio.k51.ui.live;

import com.belnelio.k51.bean.http.Poster;
import com.belnelio.k51.service.BelneLioService.State;
import com.belnelio.k51.service.BelneLioService.Type;
import com.belnelio.k51.ui.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 直播间
 */
public class Living extends BaseActivity {

	@Override
	public void notifyPlayStateListener(State state, Poster poster, ArrayList<String> photos, Type type) {
	}

	@Override
	public void reconnect(boolean isShow, int loadMsg) {
	}
}
