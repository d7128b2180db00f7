package com.belnelio.k51.bean.tcp.receive;

import android.util.Log;

import com.belnelio.k51.bean.common.UserInfoBean;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CMD":"UserLevelUp"
 * "uid":"用户ID"
 * "user_c": 新用户等级
 * "user_cn" : "用户等级名"
 * "timeline": "时间戳"
 * "master_c": 主级用户等级
 * "SS_USERS": "{"用户ID":{用户信息JSON串}}",
 */

public class UserLevelUpResponse extends CMDBean implements Serializable {
    public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.UserLevelUpResponse";

    private int uid;

    private int master_c;

    private String timeline;

    private int user_c;

    private String user_cn;

    private UserInfoBean userInfoBean;

    private Map<String, String> user_map;

    public Map<String, String> getUser_map() {
        return user_map;
    }

    public void setUser_map(Map<String, String> user_map) {
        this.user_map = user_map;
    }

    public int getMaster_c() {
        return master_c;
    }

    public void setMaster_c(int master_c) {
        this.master_c = master_c;
    }

    public String getTimeline() {
        return timeline;
    }

    public void setTimeline(String timeline) {
        this.timeline = timeline;
    }


    public int getUser_c() {
        return user_c;
    }

    public void setUser_c(int user_c) {
        this.user_c = user_c;
    }

    public String getUser_cn() {
        return user_cn;
    }

    public void setUser_cn(String user_cn) {
        this.user_cn = user_cn;
    }

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public void run() {
        Log.i("tracer", "userLevelUp...................................");
        JSONObject infodicJsonObject = getCmdInfoJsonObject();
        UserLevelUpResponse obj = new UserLevelUpResponse();
        try {

            if (infodicJsonObject.get("uid") instanceof Integer) {
                obj.setUid((Integer) infodicJsonObject.get("uid"));
            } else {
                obj.setUid(Integer.parseInt((String) infodicJsonObject.get("uid")));
            }
            obj.setUser_c((Integer) infodicJsonObject.get("user_c"));
            obj.setUser_cn((String) infodicJsonObject.get("user_cn"));
            obj.setMaster_c((Integer) infodicJsonObject.get("master_c"));
            obj.setTimeline(infodicJsonObject.optString("timeline", null));

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        UserInfoBean user_info_detail = new UserInfoBean();
        obj.setUserInfoBean(user_info_detail);
        try {

            String ss_user1 = infodicJsonObject.get("SS_USERS").toString();
            JSONObject ss_userJsonObject;

            ss_user1 = ss_user1.replace("\\\"", "\"");
            ss_user1 = ss_user1.replace("\\u0000", "");


            ss_userJsonObject = new JSONObject(ss_user1);

            Log.e("ss_userJsonObject", ss_userJsonObject.toString());


            String ss_user = ss_userJsonObject.toString();

            // 截取SS_USERS中第一个用户的JSON串
            int start = ss_user.indexOf(":{") + 1;
            int end = ss_user.indexOf("}}", start) + 1;
            String user = ss_user.substring(start, end);

            JSONObject infoBeanJsonObject = new JSONObject(user);
            Log.e("infoBeanJsonObject", infoBeanJsonObject.toString());

            user_info_detail.setSORTKEY((Integer) infoBeanJsonObject.get("SORTKEY"));
            user_info_detail.setAdmin((Integer) infoBeanJsonObject.get("admin"));
            user_info_detail.setIsgoodid((String) infoBeanJsonObject.get("isgoodid"));
            user_info_detail.setMaster_c((Integer) infoBeanJsonObject.get("master_c"));
            user_info_detail.setMaster_cn((String) infoBeanJsonObject.get("master_cn"));
            user_info_detail.setMaster_title((String) infoBeanJsonObject.get("master_title"));
            user_info_detail.setNickname((String) infoBeanJsonObject.get("nickname"));
            if (infoBeanJsonObject.get("numid") instanceof String) {
                user_info_detail.setNumid((String) infoBeanJsonObject.get("numid"));
            } else {
                user_info_detail.setNumid("" + infoBeanJsonObject.get("numid"));
            }
            user_info_detail.setRoomid((Integer) infoBeanJsonObject.get("roomid"));
            user_info_detail.setSex((String) infoBeanJsonObject.get("sex"));
            user_info_detail.setUid((Integer) infoBeanJsonObject.get("uid"));
            user_info_detail.setUser_c((Integer) infoBeanJsonObject.get("user_c"));
            user_info_detail.setUser_cn((String) infoBeanJsonObject.get("user_cn"));
            user_info_detail.setUser_title((String) infoBeanJsonObject.get("user_title"));


            if (infoBeanJsonObject.get("vip") instanceof Integer) {
                user_info_detail.setVip((Integer) infoBeanJsonObject.get("vip"));
            } else {
                user_info_detail.setVip(Integer.parseInt((String) infoBeanJsonObject.get("vip")));
            }

            ObserverFilter filter = new ObserverFilter(ACTION);
            MessageObserver.getInstance().notifyDataChanged(obj, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String转换成map
     *
     * @param jsonString
     * @return dataLoss:使用该方法要检查json数据格式是否正确,最好使用JSONObject转换
     */
    public static Map<String, String> getMap4Json(String jsonString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        @SuppressWarnings("unchecked")
        Iterator<String> keyIter = jsonObject.keys();
        String key;
        JSONObject obj_str;
        Map valueMap = new HashMap<>();
        while (keyIter.hasNext()) {
            key = keyIter.next();
            str_uid = key;
            try {
                obj_str = (JSONObject) jsonObject.get(key);
                obj_str.toString();
                valueMap.put(key, obj_str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return valueMap;
    }

    private static String str_uid;//用于存uid

}
