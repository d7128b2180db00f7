/*
 * Parses a WinLottLux command payload into a fresh WinLottLuxResponse and publishes that object
 * through MessageObserver with a filter built from ACTION. run reads each scalar key directly from
 * the JSONObject returned by getCmdInfoJsonObject. It hands the nested "lottery" object to
 * getMap4Json, which turns every key into a list of ints. Any exception during parsing is printed
 * and nothing is published, so subscribers only see fully read objects.
 */
package com.belnelio.k51.bean.tcp.receive;

import android.util.Log;

import com.belnelio.k51.bean.common.UserInfoBean;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "CMD":"WinLottLux",
 * "uid":"1061"  -----uid
 * "giftid":"0"  ----- 礼物id
 * "num":1,----- 个数
 * "total_win_coin":1000,---- 获得总金币
 * "timeline":"20140919-120103",---- 时间
 * "nickname":"kk", ------昵称
 * "numid":"12345678",----numid
 * "gift_name":"玫瑰",----礼物名
 * "lottery":{"1":[1,3,1,0,2,2,1,0,1,1],
 *              "7":[2,1,2,2,2,10,3,1,0,4],
 *              "10":[1,2,6,40,3,0,1,0,1,2],
 *              "50":[2,0,0,1,0,0,0,0,0,0]
 *              }
 * <p/>
 * "mutil":2    ---獲大獎的倍數
 *
 */
public class WinLottLuxResponse extends CMDBean implements Serializable {
    /**
     * Subscribers must register an ObserverFilter with this same string to receive the objects run
     * publishes.
     */
    public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.WinLottLuxResponse";

    private int uid;
    private String giftid;
    private String gift_name;
    private String timeline;
    private int num;
    private int total_win_coin;
    private String nickname;
    private String numid;
    private String count;
    /**
     * Each key of the "lottery" JSON object maps to its array, e.g. "7" -> [2,1,2,2,2,10,3,1,0,4].
     */
    private Map<String, ArrayList<Integer>> lottery;//存中奖信息
    /**
     * Kept as text because run reads it with optString, which turns a number such as 2 into "2"
     * and gives null when the key is absent.
     */
    private String mutil;
    private UserInfoBean userInfoBean;

    public Map<String, ArrayList<Integer>> getLottery() {
        return lottery;
    }

    public void setLottery(Map<String, ArrayList<Integer>> lottery) {
        this.lottery = lottery;
    }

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

    public int getTotal_win_coin() {
        return total_win_coin;
    }

    public void setTotal_win_coin(int total_win_coin) {
        this.total_win_coin = total_win_coin;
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
     * Returns the int field widened to long, while the setter takes an int.
     */
    public long getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getMutil() {
        return mutil;
    }

    public void setMutil(String mutil) {
        this.mutil = mutil;
    }


    /**
     * String转换成map
     *
     * @param jsonString
     * @return dataLoss:使用该方法要检查json数据格式是否正确,最好使用JSONObject转换
     */

    public static Map<String, ArrayList<Integer>> getMap4Json(String jsonString) {
        // Builds the map one key at a time: each value is cast to JSONArray and every element is
        // read with getInt, which accepts numbers and numeric strings.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        @SuppressWarnings("unchecked")
        Iterator<String> keyIter = jsonObject.keys();
        String key;
        ArrayList<Integer> value;
        JSONArray obj_str;
        // HashMap keeps no key order, so the order of keys in the JSON is lost.
        Map<String, ArrayList<Integer>> valueMap = new HashMap<String, ArrayList<Integer>>();
        while (keyIter.hasNext()) {
            key = keyIter.next();
            // A JSONException from an element getInt cannot convert is caught for that key alone,
            // so that key is left out while later keys are still added; a value that is not an
            // array throws ClassCastException, which is not caught here.
            try {
                // A fresh list is made per key so no two map entries share one list.
                value = new ArrayList<Integer>();
                obj_str = (JSONArray) jsonObject.get(key);
                for (int i = 0; i < obj_str.length(); i++) {
                    value.add(obj_str.getInt(i));
                }
                valueMap.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return valueMap;
    }

    @Override
    public void run() {
        Log.i("tracer", "winLottLux!!!...................................");
        JSONObject infodicJsonObject = getCmdInfoJsonObject();
        WinLottLuxResponse obj = new WinLottLuxResponse();
        try {
            // uid may arrive as a number or a numeric string; 1061 and "1061" both give 1061, and
            // a non-numeric string throws and ends parsing.
            if (infodicJsonObject.get("uid") instanceof Integer) {
                obj.setUid((Integer) infodicJsonObject.get("uid"));
            } else {
                obj.setUid(Integer.parseInt((String) infodicJsonObject.get("uid")));
            }
            obj.setGiftid((String) infodicJsonObject.get("giftid"));
            // A missing "num" leaves num at 0 and parsing goes on, unlike the keys read with plain
            // get, whose absence throws and skips the notification.
            if (infodicJsonObject.has("num") && infodicJsonObject.get("num") != null) {
                obj.setNum((Integer) infodicJsonObject.get("num"));
            }
            obj.setNickname((String) infodicJsonObject.get("nickname"));
            obj.setTotal_win_coin((Integer) infodicJsonObject.get("total_win_coin"));
            // The nested object is written back to a string so getMap4Json can parse it again.
            String str = ((JSONObject) infodicJsonObject.get("lottery")).toString();
            obj.setLottery(getMap4Json(str));
            // A numeric numid becomes its decimal text through string concatenation, e.g. 12345678
            // -> "12345678".
            if (infodicJsonObject.get("numid") instanceof String) {
                obj.setNumid((String) infodicJsonObject.get("numid"));
            } else {
                obj.setNumid("" + infodicJsonObject.get("numid"));
            }
            obj.setGift_name((String) infodicJsonObject.get("gift_name"));
            // optString with a null fallback means a missing timeline or mutil leaves null instead
            // of aborting.
            obj.setTimeline(infodicJsonObject.optString("timeline", null));
            obj.setMutil(infodicJsonObject.optString("mutil", null));

            // Reached only after every required key has been read without error.
            ObserverFilter filter = new ObserverFilter(ACTION);
            MessageObserver.getInstance().notifyDataChanged(obj, filter);
        } catch (Exception e) {
            // Missing keys, failed casts and bad numbers all land here; the trace is printed and
            // no notification is sent.
            e.printStackTrace();
        }
    }
}
