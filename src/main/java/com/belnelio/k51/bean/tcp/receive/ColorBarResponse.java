package com.belnelio.k51.bean.tcp.receive;

import android.util.Log;

import com.belnelio.k51.bean.common.UserInfoBean;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;

import org.json.JSONObject;

public class ColorBarResponse extends CMDBean {
	public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.ColorBarResponse";

	private String timeline;
	private int num;
	private String nickname;
	private UserInfoBean userInfoBean;
	private String uid;

	public String getTimeline() {
		return timeline;
	}

	public void setTimeline(String timeline) {
		this.timeline = timeline;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public UserInfoBean getUserInfoBean() {
		return userInfoBean;
	}

	public void setUserInfoBean(UserInfoBean userInfoBean) {
		this.userInfoBean = userInfoBean;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public void run() {
        Log.i("devtag","colorBar...................................");          
        JSONObject infodicJsonObject = getCmdInfoJsonObject();

        ColorBarResponse colorBar_obj = new ColorBarResponse();
        UserInfoBean user_info_detail = new UserInfoBean();
        colorBar_obj.setUserInfoBean(user_info_detail);

        try {
			colorBar_obj.setUid((String) infodicJsonObject.get("uid"));
			colorBar_obj.setNum((Integer) infodicJsonObject.get("num"));
			colorBar_obj.setNickname((String) infodicJsonObject.get("nickname"));

			JSONObject ss_userJsonObject = new JSONObject(
					infodicJsonObject.get("SS_USERS").toString()
							.replace("\\\"", "\"").replace("\\u0000", ""));
			JSONObject infoBeanJsonObject = (JSONObject) ss_userJsonObject
					.get(infodicJsonObject.get("uid").toString());

			user_info_detail.setSORTKEY((Integer) infoBeanJsonObject
					.get("SORTKEY"));
			user_info_detail.setAdmin((Integer) infoBeanJsonObject
					.get("admin"));
			user_info_detail.setIsgoodid((String) infoBeanJsonObject
					.get("isgoodid"));
			user_info_detail.setMaster_c((Integer) infoBeanJsonObject
					.get("master_c"));
			user_info_detail.setMaster_cn((String) infoBeanJsonObject
					.get("master_cn"));
			user_info_detail.setMaster_title((String) infoBeanJsonObject
					.get("master_title"));
			user_info_detail.setNickname((String) infoBeanJsonObject
					.get("nickname"));
			user_info_detail.setNumid(infoBeanJsonObject
					.get("numid").toString());
			user_info_detail.setRoomid((Integer) infoBeanJsonObject
					.get("roomid"));
			user_info_detail
					.setSex((String) infoBeanJsonObject.get("sex"));
			user_info_detail.setUid((Integer) infoBeanJsonObject.get("uid"));
			user_info_detail.setUser_c((Integer) infoBeanJsonObject
					.get("user_c"));
			user_info_detail.setUser_cn((String) infoBeanJsonObject
					.get("user_cn"));
			user_info_detail.setUser_title((String) infoBeanJsonObject
					.get("user_title"));
            if(infoBeanJsonObject.get("vip") instanceof Integer){
                user_info_detail.setVip((Integer) infoBeanJsonObject.get("vip"));
            }else {
                user_info_detail.setVip(Integer.parseInt((String) infoBeanJsonObject.get("vip")));
            }
			user_info_detail
					.setVip3((String) infoBeanJsonObject
							.get("vip3"));

			MessageObserver.getInstance().notifyDataChanged(colorBar_obj, new ObserverFilter(ACTION));
			
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

}
