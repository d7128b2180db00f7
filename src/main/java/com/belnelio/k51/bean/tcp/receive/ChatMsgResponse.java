package com.belnelio.k51.bean.tcp.receive;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.belnelio.k51.bean.common.UserInfoBean;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatMsgResponse extends CMDBean implements Serializable{
	public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.ChatMsgResponse";
	
	//接收者
	private String tuid;
    @SerializedName("private")
    private int isPrivate;
    //发送者
	private String fuid;
	//发送内容
	private String msg;
	//时间
	private String timeline;

	private UserInfoBean user_info_from;
	private UserInfoBean user_info_to;

	public String getTuid() {
		return tuid;
	}

	public void setTuid(String tuid) {
		this.tuid = tuid;
	}

	public int getisPrivate() {
		return isPrivate;
	}

	public void setisPrivate(int privat) {
		this.isPrivate = privat;
	}

	public String getFuid() {
		return fuid;
	}

	public void setFuid(String fuid) {
		this.fuid = fuid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTimeline() {
		return timeline;
	}

	public void setTimeline(String timeline) {
		this.timeline = timeline;
	}

	@Override
	public void run() {
        Log.i("devtag","chatMsg...................................");          
        JSONObject chatMsgJsonObject = getCmdInfoJsonObject();

        ChatMsgResponse chat_obj = new ChatMsgResponse();
        UserInfoBean user_info_from = new UserInfoBean();
        UserInfoBean user_info_to = new UserInfoBean();
        chat_obj.setUser_info_from(user_info_from);
        chat_obj.setUser_info_to(user_info_to);
        try {
            chat_obj.setFuid(chatMsgJsonObject.getString("fuid"));
            chat_obj.setTuid(chatMsgJsonObject.getString("tuid"));
            chat_obj.setMsg((String) chatMsgJsonObject.get("msg"));
            if (chatMsgJsonObject.get("private") instanceof String) {
                chat_obj.setisPrivate(Integer.parseInt((String) chatMsgJsonObject.get("private")));
            } else {
                chat_obj.setisPrivate((Integer) chatMsgJsonObject.get("private"));
            }

            //userBean
            JSONObject ss_userJsonObject = new JSONObject(chatMsgJsonObject.get("SS_USERS").toString().replace("\\\"", "\"").replace("\\u0000", ""));
            JSONObject info_fromJsonObject = (JSONObject) ss_userJsonObject.get(chatMsgJsonObject.get("fuid").toString());
            user_info_from.setSORTKEY((Integer) info_fromJsonObject.get("SORTKEY"));
            user_info_from.setAdmin((Integer) info_fromJsonObject.get("admin"));
            user_info_from.setIsgoodid((String) info_fromJsonObject.get("isgoodid"));
            user_info_from.setMaster_c((Integer) info_fromJsonObject.get("master_c"));
            user_info_from.setMaster_cn((String) info_fromJsonObject.get("master_cn"));
            user_info_from.setMaster_title((String) info_fromJsonObject.get("master_title"));
            user_info_from.setNickname((String) info_fromJsonObject.get("nickname"));
            if (info_fromJsonObject.get("numid") instanceof String) {
                user_info_from.setNumid((String) info_fromJsonObject.get("numid"));
            } else {
                user_info_from.setNumid( info_fromJsonObject.get("numid") + "");
            }
            user_info_from.setRoomid((Integer) info_fromJsonObject.get("roomid"));
            user_info_from.setSex( (String) info_fromJsonObject.get("sex"));
            user_info_from.setUid((Integer) info_fromJsonObject.get("uid"));
            user_info_from.setUser_c((Integer) info_fromJsonObject.get("user_c"));
            Log.e("user_c",ss_userJsonObject.toString());
            user_info_from.setUser_cn((String) info_fromJsonObject.get("user_cn"));
            user_info_from.setUser_title((String) info_fromJsonObject.get("user_title"));
            if(info_fromJsonObject.get("vip") instanceof Integer){
                user_info_from.setVip((Integer) info_fromJsonObject.get("vip"));
            }else {
                user_info_from.setVip(Integer.parseInt((String) info_fromJsonObject.get("vip")));
            }

            int tUid = 0;
            if(chatMsgJsonObject.get("tuid") instanceof  Integer){
                tUid = chatMsgJsonObject.getInt("tuid");
            }else {
                try {
                    tUid=Integer.parseInt(chatMsgJsonObject.getString("tuid"));
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
            }

            if(tUid !=0){
                JSONObject info_toJsonObject = (JSONObject) ss_userJsonObject.get(chatMsgJsonObject.get("tuid").toString());
                user_info_to.setSORTKEY((Integer) info_toJsonObject.get("SORTKEY"));
                user_info_to.setAdmin((Integer) info_toJsonObject.get("admin"));
                user_info_to.setIsgoodid((String) info_toJsonObject.get("isgoodid"));
                user_info_to.setMaster_c((Integer) info_toJsonObject.get("master_c"));
                user_info_to.setMaster_cn((String) info_toJsonObject.get("master_cn"));
                user_info_to.setMaster_title((String) info_toJsonObject.get("master_title"));
                user_info_to.setNickname((String) info_toJsonObject.get("nickname"));
                if (info_toJsonObject.get("numid") instanceof String) {
                    user_info_to.setNumid((String) info_toJsonObject.get("numid"));
                } else {
                    user_info_to.setNumid( info_toJsonObject.get("numid") + "");
                }
                user_info_to.setRoomid((Integer) info_toJsonObject.get("roomid"));
                user_info_to.setSex( (String) info_toJsonObject.get("sex"));
                user_info_to.setUid((Integer) info_toJsonObject.get("uid"));
                user_info_to.setUser_c((Integer) info_toJsonObject.get("user_c"));
                user_info_to.setUser_cn((String) info_toJsonObject.get("user_cn"));
                user_info_to.setUser_title((String) info_toJsonObject.get("user_title"));
                if(info_toJsonObject.get("vip") instanceof Integer){
                    user_info_to.setVip((Integer) info_toJsonObject.get("vip"));
                }else {
                    user_info_to.setVip(Integer.parseInt((String) info_toJsonObject.get("vip")));
                }
            }

			MessageObserver.getInstance().notifyDataChanged(chat_obj, new ObserverFilter(ACTION));
			
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public UserInfoBean getUser_info_from() {
		return user_info_from;
	}

	public void setUser_info_from(UserInfoBean user_info_from) {
		this.user_info_from = user_info_from;
	}

	public UserInfoBean getUser_info_to() {
		return user_info_to;
	}

	public void setUser_info_to(UserInfoBean user_info_to) {
		this.user_info_to = user_info_to;
	}

}
