/*
 * Builds the hall's left-menu view and answers its clicks. The constructor inflates the layout,
 * sends four rows' clicks here, hides the new-message badge, collapses settings, and fills the
 * nickname and the switch image from UserLoginHelper's stored state. onClick toggles the settings
 * section, closes the menu before opening feedback, flips and redraws the stored switch, or clears
 * the user, returns to sign-in with isLoginout set and finishes the hall.
 */
package com.belnelio.k51.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelio.k51.R;
import com.belnelio.k51.ui.feedback.FeedbackActivity;
import com.belnelio.k51.ui.hall.HallActivity;
import com.belnelio.k51.ui.login.GetTokenActivity;
import com.belnelio.k51.util.UserLoginHelper;

/**
 * 大厅左侧菜单: 昵称, 设置(意见反馈及新消息提示, 2G/3G 流量提醒开关), 退出登录.
 */
public class ManagerMenue implements OnClickListener {

	private HallActivity activity;
	private View view;
	private TextView nickname;
	private View settingItem;
	private ImageView offonimg;
	/**
	 * Public, and set INVISIBLE in the constructor, which keeps their space in the layout; nothing
	 * in this class shows them.
	 */
	public ImageView newsimg;
	public TextView newstext;

	public ManagerMenue(HallActivity activity) {
		this.activity = activity;
		view = LayoutInflater.from(activity).inflate(R.layout.leftmenu, null);
		nickname = (TextView) view.findViewById(R.id.nickname);
		settingItem = view.findViewById(R.id.settingitem);
		offonimg = (ImageView) view.findViewById(R.id.offonimg);
		newsimg = (ImageView) view.findViewById(R.id.news_img);
		newstext = (TextView) view.findViewById(R.id.news_text);
		view.findViewById(R.id.setting).setOnClickListener(this);
		view.findViewById(R.id.xiaoxingxing).setOnClickListener(this);
		view.findViewById(R.id.onoff).setOnClickListener(this);
		view.findViewById(R.id.exitlogin).setOnClickListener(this);
		newsimg.setVisibility(View.INVISIBLE);
		newstext.setVisibility(View.INVISIBLE);
		settingClose();
		updateNickName();
		showOpen(UserLoginHelper.getInstance(activity).isOpen());
	}

	public View getView() {
		return view;
	}

	public void setting() {
		settingItem.setVisibility(View.VISIBLE);
	}

	public void settingClose() {
		settingItem.setVisibility(View.GONE);
	}

	public void updateNickName() {
		nickname.setText(UserLoginHelper.getInstance(activity).getUserinfo().getNickname());
	}

	private void showOpen(boolean isOpen) {
		offonimg.setImageResource(isOpen ? R.drawable.on : R.drawable.off);
	}

	@Override
	public void onClick(View v) {
		UserLoginHelper helper = UserLoginHelper.getInstance(activity);
		switch (v.getId()) {
		case R.id.setting:
			if (settingItem.getVisibility() == View.VISIBLE) {
				settingClose();
			} else {
				setting();
			}
			break;
		case R.id.xiaoxingxing:
			activity.closeMenu();
			activity.startActivity(new Intent(activity, FeedbackActivity.class));
			break;
		case R.id.onoff:
			helper.saveOpen(!helper.isOpen());
			// Redraws from the value read back from storage rather than the local negation, so the
			// image matches what was saved.
			showOpen(helper.isOpen());
			break;
		case R.id.exitlogin:
			helper.clearUserinfo();
			Intent intent = new Intent(activity, GetTokenActivity.class);
			intent.putExtra("isLoginout", true);
			activity.startActivity(intent);
			// finish takes the hall off the back stack, so leaving the sign-in screen does not
			// return to the signed-out hall.
			activity.finish();
			break;
		}
	}
}
