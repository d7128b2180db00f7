package com.belnelio.k51.bean.tcp.receive;

import android.util.Log;

import com.belnelio.k51.bean.common.UserInfoBean;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftResponse extends CMDBean implements  Serializable {
    public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.GiftResponse";

    private int num;//礼物数量
    private String timeLine;
    private String gift_type;//礼物类型

    private String fNickName;
    private Long fnumID;
    private int fUID;
    private String giftName;
    private int giftID;
    private Boolean isFlash;
    private String tNickName;
    private Long tNumID;
    private Long totalCion;
    private int tUID;

    private UserInfoBean fUserInfo;
    private UserInfoBean tUserInfo;

    public String getGift_type() {
        return gift_type;
    }

    public void setGift_type(String gift_type) {
        this.gift_type = gift_type;
    }

    public String getfNickName() {
        return fNickName;
    }

    public void setfNickName(String fNickName) {
        this.fNickName = fNickName;
    }

    public Long getFnumID() {
        return fnumID;
    }

    public void setFnumID(Long fnumID) {
        this.fnumID = fnumID;
    }

    public int getfUID() {
        return fUID;
    }

    public void setfUID(int fUID) {
        this.fUID = fUID;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public int getGiftID() {
        return giftID;
    }

    public void setGiftID(int giftID) {
        this.giftID = giftID;
    }

    public Boolean getIsFlash() {
        return isFlash;
    }

    public void setIsFlash(Boolean isFlash) {
        this.isFlash = isFlash;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getTimeLine() {
        return timeLine;
    }

    public void setTimeLine(String timeLine) {
        this.timeLine = timeLine;
    }

    public String gettNickName() {
        return tNickName;
    }

    public void settNickName(String tNickName) {
        this.tNickName = tNickName;
    }

    public Long gettNumID() {
        return tNumID;
    }

    public void settNumID(Long tNumID) {
        this.tNumID = tNumID;
    }

    public Long getTotalCion() {
        return totalCion;
    }

    public void setTotalCion(Long totalCion) {
        this.totalCion = totalCion;
    }

    public int gettUID() {
        return tUID;
    }

    public void settUID(int tUID) {
        this.tUID = tUID;
    }

    public UserInfoBean getfUserInfo() {
        return fUserInfo;
    }

    public void setfUserInfo(UserInfoBean fUserInfo) {
        this.fUserInfo = fUserInfo;
    }

    public UserInfoBean gettUserInfo() {
        return tUserInfo;
    }

    public void settUserInfo(UserInfoBean tUserInfo) {
        this.tUserInfo = tUserInfo;
    }

    @Override
    public void run() {
        Log.i("appdebug", "sendGift...................................");
        GiftResponse obj = new GiftResponse();
        JSONObject sendGiftJsonObject = getCmdInfoJsonObject();
        try {
            obj.setGiftName((String) sendGiftJsonObject.get("gift_name"));
            obj.setGiftID(Integer.parseInt (((String) sendGiftJsonObject.get("giftid"))));
            if(sendGiftJsonObject.get("fuid") instanceof String) {
                obj.setfUID(Integer.parseInt((String) sendGiftJsonObject.get("fuid")));
            }else {
                obj.setfUID((Integer)sendGiftJsonObject.get("fuid"));
            }
            obj.setfNickName((String) sendGiftJsonObject.get("fnickname"));

            if(sendGiftJsonObject.get("tuid") instanceof String) {
                obj.settUID(Integer.parseInt((String) sendGiftJsonObject.get("tuid")));
            }else {
                obj.settUID((Integer)sendGiftJsonObject.get("tuid"));
            }
            obj.settNickName((String) sendGiftJsonObject.get("tnickname"));
            obj.setNum((Integer) sendGiftJsonObject.get("num"));
            obj.setGift_type((String) sendGiftJsonObject.get("gift_type"));

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }


        UserInfoBean user_info_from = new UserInfoBean ();
        UserInfoBean user_info_to = new UserInfoBean ();
        obj.setfUserInfo (user_info_from);
        obj.settUserInfo (user_info_to);

        try {
            JSONObject ss_userJsonObject = new JSONObject(sendGiftJsonObject.get("SS_USERS").toString().replace("\\\"","\"").replace("\\u0000",""));

            JSONObject infoBeanJsonObject = (JSONObject) ss_userJsonObject.get (sendGiftJsonObject.get("fuid").toString ());

            user_info_from.setSORTKEY((Integer) infoBeanJsonObject.get ("SORTKEY"));
            user_info_from.setAdmin((Integer) infoBeanJsonObject.get ("admin"));
            user_info_from.setIsgoodid((String) infoBeanJsonObject.get ("isgoodid"));
            user_info_from.setMaster_c((Integer) infoBeanJsonObject.get ("master_c"));
            user_info_from.setMaster_cn((String) infoBeanJsonObject.get ("master_cn"));
            user_info_from.setMaster_title((String) infoBeanJsonObject.get ("master_title"));
            user_info_from.setNickname((String) infoBeanJsonObject.get ("nickname"));
            if(infoBeanJsonObject.get("numid") instanceof String) {
                user_info_from.setNumid((String) infoBeanJsonObject.get("numid"));
            }else {
                user_info_from.setNumid(""+infoBeanJsonObject.get("numid"));
            }
            user_info_from.setRoomid((Integer) infoBeanJsonObject.get ("roomid"));
            user_info_from.setSex((String) infoBeanJsonObject.get ("sex"));
            user_info_from.setUid((Integer) infoBeanJsonObject.get ("uid"));
            user_info_from.setUser_c((Integer) infoBeanJsonObject.get ("user_c"));
            user_info_from.setUser_cn((String) infoBeanJsonObject.get ("user_cn"));
            user_info_from.setUser_title((String) infoBeanJsonObject.get ("user_title"));
            if(infoBeanJsonObject.get ("vip") instanceof Integer) {
                user_info_from.setVip((Integer) infoBeanJsonObject.get ("vip"));
            }else {
                user_info_from.setVip(Integer.parseInt((String) infoBeanJsonObject.get("vip")));
            }
            MessageObserver.getInstance().notifyDataChanged(obj, new ObserverFilter(ACTION));
        }catch (Exception e) {
            e.printStackTrace ();
        }
    }
}
