/*
 * Binds a list of UserInfoBean entries to user list rows that show a name plus badge icons.
 * getView reuses rows through Holder. Verified users get a staff row with only the name and a
 * staff icon; all other users get VIP, level, device and wallet icons. isAnchor decides from the
 * uids list whether a user is an anchor or a viewer.
 */
package com.belnelio.k51.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelio.k51.R;
import com.belnelio.k51.bean.common.UserInfoBean;
import com.belnelio.k51.util.Util;

import java.util.ArrayList;

/**
 * 用户列表
 */

public class UserListAdapter extends BaseAdapter {

	private ArrayList<UserInfoBean> userInfoBeans;
	
	private LayoutInflater inflater;
	
	private Context cxt;
	/**
	 * uid strings of the current anchors; a row whose uid appears here gets the anchor level and
	 * the poster icon.
	 */
	private ArrayList<String> uids;
	
	public UserListAdapter(ArrayList<UserInfoBean> userInfoBeans,Context cxt,ArrayList<String> uids) {
		this.userInfoBeans = userInfoBeans;
		this.inflater = LayoutInflater.from(cxt);
		this.cxt = cxt;
		this.uids = uids;
	}
	
	@Override
	public int getCount() {
		// A null list is shown as an empty list.
		return userInfoBeans != null ? userInfoBeans.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return userInfoBeans.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Holder mHolder;
		if (view == null){
			mHolder = new Holder();
			view = inflater.inflate(R.layout.user_list_item_layout, null);
			mHolder.isPosterImageView = (ImageView) view.findViewById(R.id.is_poster_imageView);
			mHolder.isVipImageView = (ImageView) view.findViewById(R.id.is_vip_imageView);
			mHolder.isMoblieImageView = (ImageView) view.findViewById(R.id.is_moblie_imageView);
			mHolder.userNameTextView = (TextView) view.findViewById(R.id.user_name_textView);
			mHolder.levelImageView = (ImageView) view.findViewById(R.id.level_imageView);
			mHolder.walletImageView = (ImageView) view.findViewById(R.id.wallet_imageView);
			view.setTag(mHolder);
		}else {
			mHolder = (Holder) view.getTag();
		}
		if (userInfoBeans != null && userInfoBeans.size() > 0){
			UserInfoBean userInfoBean = userInfoBeans.get(i);
			
			/**1.首先根据是否是工作人员判断
			 * 2.不是工作人员，按正常逻辑走；
			 * 3.是工作人员，则只需显示用户名和工作服务人员身份即可
			 */
			if(userInfoBean.isVerified()){
				// Rank icons are hidden one by one because a recycled row may have shown them.
				mHolder.walletImageView.setVisibility(View.GONE);
				mHolder.levelImageView.setVisibility(View.GONE);
				
				mHolder.isVipImageView.setVisibility(View.GONE);
				mHolder.isMoblieImageView.setVisibility(View.GONE);
				mHolder.isPosterImageView.setVisibility(View.VISIBLE);
				mHolder.isPosterImageView.setImageResource(R.drawable.sales_person_icon);
				
				mHolder.userNameTextView.setVisibility(View.VISIBLE);
				mHolder.userNameTextView.setText(Util.replaceBlank(userInfoBean.getNickname()));
			}else{
				// Non-staff rows first make every icon visible again, undoing a recycled staff
				// row; the branches below hide what does not apply.
				mHolder.walletImageView.setVisibility(View.VISIBLE);
				mHolder.levelImageView.setVisibility(View.VISIBLE);
				
				mHolder.isVipImageView.setVisibility(View.VISIBLE);
				mHolder.isMoblieImageView.setVisibility(View.VISIBLE);
				
				//确定该用户是否显示VIP
				int vip3 = 0;
				// vip3 is stored as a numeric string and overrides vip when it is above 0; a null
				// or empty value leaves vip3 at 0.
				if (userInfoBean.getVip3() != null && userInfoBean.getVip3().length() > 0) {
					vip3 = Integer.parseInt(userInfoBean.getVip3());	
				}
				
				int vip = 0;
				if (vip3 > 0) {
					vip = vip3;
				} else {
					vip = userInfoBean.getVip();
				}
				
				//得到用户vip
				if (vip == 1 || vip == 2) {
					// Values 1–2 give the common icon, 3–4 the high icon, 6–11 noble_(vip − 5) so
					// vip 8 shows noble_3, and values above 11 the purple crown; 0, 5 and negative
					// values hide the icon.
					mHolder.isVipImageView.setImageResource(R.drawable.common_level_vip);
				} else if (vip == 3 || vip == 4) {
					mHolder.isVipImageView.setImageResource(R.drawable.high_level_vip);
				} else if (vip >= 6 && vip <= 11) {
					Drawable drawable = cxt.getResources().getDrawable(
							cxt.getResources().getIdentifier("noble_" + (vip - 5), "drawable", cxt.getPackageName()));
					mHolder.isVipImageView.setImageDrawable(drawable);
				} else if (vip > 11) {
					mHolder.isVipImageView.setImageResource(R.drawable.purple_crown);
				}else {
					mHolder.isVipImageView.setVisibility(View.GONE);
				}
				
				
				
				//主播或用户(通过该用户是否为当前主播uids 判断该用户是主播还是用户)
				if (isAnchor(String.valueOf(userInfoBean.getUid()))) {//主播
					int master_c = userInfoBean.getMaster_c();
					int level;
					// The anchor level comes from master_c through Util.getEmceeMaxLevel, and the
					// icon from Util.gainGradeIcon.
					level = Util.getEmceeMaxLevel(master_c);
					mHolder.levelImageView.setImageDrawable(Util.gainGradeIcon(level, cxt));
					mHolder.isPosterImageView.setVisibility(View.VISIBLE);
					mHolder.isPosterImageView.setImageResource(R.drawable.poster);
				}else {//用户
					int user_c = userInfoBean.getUser_c();
					try{
						// The viewer level icon is user_grade_(user_c + 1), so user_c 4 shows
						// user_grade_5; if the lookup throws, the exception is caught and the
						// level is logged.
						Drawable drawable = cxt.getResources().getDrawable(
								cxt.getResources().getIdentifier("user_grade_" + (user_c + 1), "drawable", cxt.getPackageName()));
						mHolder.levelImageView.setImageDrawable(drawable);
						mHolder.isPosterImageView.setVisibility(View.GONE);
					}catch(Exception e){
						Log.d("userListAdapter", "level = "+String.valueOf(user_c));
					}
				}
				
				mHolder.userNameTextView.setText(Util.replaceBlank(userInfoBean.getNickname()));
				// The match ignores case; non-Android users get INVISIBLE rather than GONE, so the
				// icon keeps its space.
				if("Android".equalsIgnoreCase(userInfoBean.getPlat())){//来自手机
					mHolder.isMoblieImageView.setVisibility(View.VISIBLE);
				}else{
					mHolder.isMoblieImageView.setVisibility(View.INVISIBLE);
				}
				UserInfoBean.FirstPay firstPay = userInfoBean.getFirst_pay();
				// The wallet icon is shown only for first-pay levels 1 to 5; a missing first_pay
				// hides it.
				if(firstPay != null && firstPay.getLevel() > 0 && firstPay.getLevel() < 6){//钱包等级 1-5
					mHolder.walletImageView.setVisibility(View.VISIBLE);
					mHolder.walletImageView.setImageDrawable(Util.getWalletDrawable(firstPay.getLevel(), cxt));
	            }else{
	            	mHolder.walletImageView.setVisibility(View.GONE);
	            }
			}
		}
		
		return view;
	}
	
	class Holder{
		ImageView isPosterImageView;
		ImageView isVipImageView;
		ImageView isMoblieImageView;
		TextView userNameTextView;
		ImageView levelImageView;
		ImageView walletImageView;
	}
	
	/**
	 * 判断uid是否为主播
	 */
	private boolean isAnchor(String uid) {
		boolean flag = false;
		if (uids != null) {
			for (String string : uids) {
				if (string.equals(uid)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
}
