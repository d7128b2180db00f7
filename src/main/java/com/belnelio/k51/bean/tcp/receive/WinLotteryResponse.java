/*
 * Parses a WinLottery command payload into a fresh WinLotteryResponse and publishes it through
 * MessageObserver with a filter built from ACTION. Every field is read with plain get, so each key
 * must be present with the expected type. Any failure is caught at the end of run, and then
 * nothing is published.
 */
package com.belnelio.k51.bean.tcp.receive;

import android.util.Log;

import com.belnelio.k51.bean.common.UserInfoBean;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * "CMD":"WinLottery",
 * "uid":"1061"  -----uid
 * "giftid":"0"  ----- 礼物id
 * "num":1,----- 个数
 * "money":1000,---- 获得总金币
 * "lottery":0,---- 获得彩池金币
 * "timeline":"20140919-120103",---- 时间
 * "nickname":"kk", ------昵称
 * "numid":"12345678",----numid
 * "gift_name":"玫瑰红"----礼物名
 */
public class WinLotteryResponse extends CMDBean implements Serializable {
    public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.WinLotteryResponse";

    private int uid;
    private String giftid;
    private String gift_name;
    private String timeline;
    private int num;
    /**
     * A single integer read from the "lottery" key, not a per-key map as in WinLottLuxResponse.
     */
    private int lottery;
    private int money;
    private String nickname;
    private String numid;
    private UserInfoBean userInfoBean;

    public String getGiftid() {
        return giftid;
    }

    public void setGiftid(String giftid) {
        this.giftid = giftid;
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

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getLottery() {
        return lottery;
    }

    public void setLottery(int lottery) {
        this.lottery = lottery;
    }

    public String getNumid() {
        return numid;
    }

    public void setNumid(String numid) {
        this.numid = numid;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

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

    /**
     * Widens the int field to long, while the setter takes an int.
     */
    public long getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public void run() {
        Log.i("tracer", "winLottery!!!...................................");
        JSONObject infodicJsonObject = getCmdInfoJsonObject();
        // Logs the whole payload before any parsing, so it is recorded even when a later read
        // fails.
        Log.e("giftid11", "" + infodicJsonObject.toString());

        WinLotteryResponse obj = new WinLotteryResponse();
        try {


            // The string form is checked first, e.g. "1061" is parsed to 1061; any other value is
            // cast to Integer.
            if (infodicJsonObject.get("uid") instanceof String) {
                obj.setUid(Integer.parseInt((String) infodicJsonObject.get("uid")));
            } else {
                obj.setUid((Integer) infodicJsonObject.get("uid"));
            }
            obj.setGiftid((String) infodicJsonObject.get("giftid"));
            // num, money and lottery are cast to Integer, so each must be a JSON integer; a
            // missing "num" aborts here, unlike the has() check in WinLottLuxResponse.
            obj.setNum((Integer) infodicJsonObject.get("num"));
            obj.setNickname((String) infodicJsonObject.get("nickname"));
            obj.setMoney((Integer) infodicJsonObject.get("money"));
            obj.setLottery((Integer) infodicJsonObject.get("lottery"));
            // A numeric numid is turned into its decimal text through concatenation, e.g. 12345678
            // -> "12345678".
            if (infodicJsonObject.get("numid") instanceof String) {
                obj.setNumid((String) infodicJsonObject.get("numid"));
            } else {
                obj.setNumid("" + infodicJsonObject.get("numid"));
            }

            obj.setGift_name((String) infodicJsonObject.get("gift_name"));

            // Reached only when every read above succeeded.
            ObserverFilter filter = new ObserverFilter(ACTION);
            MessageObserver.getInstance().notifyDataChanged(obj, filter);
        } catch (Exception e) {
            // Any exception from a missing key, a failed cast or parseInt is printed here, and no
            // notification is sent.
            e.printStackTrace();
        }
    }


}
