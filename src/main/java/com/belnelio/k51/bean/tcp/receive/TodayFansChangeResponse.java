package com.belnelio.k51.bean.tcp.receive;

import android.util.Log;

import com.belnelio.k51.bean.common.UserInfoBean;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class TodayFansChangeResponse extends CMDBean implements Serializable {
    public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.TodayFansChangeResponse";

    private String timeline;
    private UserInfoBean userInfoBean;//用户信息
    private ArrayList<String> f;

    public String getTimeline() {
        return timeline;
    }

    public void setTimeline(String timeline) {
        this.timeline = timeline;
    }

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    public ArrayList<String> getF() {
        return f;
    }

    public void setF(ArrayList<String> f) {
        this.f = f;
    }

    @Override
    public void run() {
        Log.i("appdebug", "todayFansChange...................................");
        JSONObject infodicJsonObject = getCmdInfoJsonObject ();
        TodayFansChangeResponse obj = new TodayFansChangeResponse();
        UserInfoBean user_info_detail = new UserInfoBean();
        obj.setUserInfoBean(user_info_detail);

        try {
            String ss = infodicJsonObject.toString();
            String str_uid = ss.substring(ss.indexOf("\"f\":[\"") + 6, ss.indexOf("|", ss.indexOf("\"f\":[\"")));
            Integer.parseInt(str_uid);
            JSONObject ss_userJsonObject = new JSONObject(infodicJsonObject.get("SS_USERS").toString().replace("\\\"","\"").replace("\\u0000",""));
            String tempStr = ss_userJsonObject.toString();
            String userInfoStr = tempStr.substring(tempStr.indexOf(":") + 1, tempStr.length() - 1);

            JSONObject infoBeanJsonObject = new JSONObject (userInfoStr);

            user_info_detail.setSORTKEY((Integer) infoBeanJsonObject.get ("SORTKEY"));
            user_info_detail.setAdmin((Integer) infoBeanJsonObject.get ("admin"));
            user_info_detail.setIsgoodid((String) infoBeanJsonObject.get ("isgoodid"));
            user_info_detail.setMaster_c((Integer) infoBeanJsonObject.get ("master_c"));
            user_info_detail.setMaster_cn((String) infoBeanJsonObject.get ("master_cn"));
            user_info_detail.setMaster_title((String) infoBeanJsonObject.get ("master_title"));
            user_info_detail.setNickname((String) infoBeanJsonObject.get ("nickname"));
            user_info_detail.setNumid(infoBeanJsonObject.get ("numid").toString());
            user_info_detail.setRoomid((Integer) infoBeanJsonObject.get ("roomid"));
            user_info_detail.setSex((String) infoBeanJsonObject.get ("sex"));
            user_info_detail.setUid((Integer) infoBeanJsonObject.get ("uid"));
            user_info_detail.setUser_c((Integer) infoBeanJsonObject.get ("user_c"));
            user_info_detail.setUser_cn((String) infoBeanJsonObject.get ("user_cn"));
            user_info_detail.setUser_title((String) infoBeanJsonObject.get ("user_title"));
            if(infoBeanJsonObject.get ("vip") instanceof Integer) {
                user_info_detail.setVip((Integer) infoBeanJsonObject.get ("vip"));
            }else {
                user_info_detail.setVip(Integer.parseInt((String) infoBeanJsonObject.get("vip")));
            }
            MessageObserver.getInstance().notifyDataChanged(obj, new ObserverFilter(ACTION));
        }catch (Exception e) {
            e.printStackTrace ();
        }


    }
}
