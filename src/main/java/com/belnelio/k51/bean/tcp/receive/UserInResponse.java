package com.belnelio.k51.bean.tcp.receive;

import android.util.Log;

import com.belnelio.k51.bean.common.UserInfoBean;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * "CMD":"UserIn",
 * "info":{
 * "car": {
 * "carid":"车id",
 * "logoid":"标志id",
 * "swf":swf值,
 * "cname":"名称",
 * "ccoin":"扩展内容"
 * },
 * "is_new":"是否是新房间",
 * "is_invisible": "是否隐身",
 * "is_power": "是否公屏推送 ",
 * "is_red":"是否加粗",
 * "timeline":"时间戳",
 * "user_c":"用户等级"
 * },
 * "SS_USERS": "{"用户ID":{用户信息JSON串}}",
 * "uid":"用户ID"
 * }
 * <p/>
 * <p/>
 * PS:car定义为内部类
 */
public class UserInResponse extends CMDBean implements Serializable {
    public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.UserInResponse";

    private int uid;
    private Info info;
    private UserInfoBean userInfoBean;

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

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    @Override
    public void run() {
        Log.i("tracer", "userIn...................................");
        JSONObject infodicJsonObject = getCmdInfoJsonObject();
        JSONObject infoJsonObject;
        JSONObject ss_userJsonObject;
        JSONObject infoBeanJsonObject;
        UserInResponse obj = new UserInResponse();
        UserInfoBean user_info_detail = new UserInfoBean();
        Info info = new Info();
        obj.setUserInfoBean(user_info_detail);
        try {
            obj.setUid((Integer) infodicJsonObject.get("uid"));
            infoJsonObject = (JSONObject) infodicJsonObject.get("info");
            obj.setInfo(info);
            String ss_user2 = infodicJsonObject.get("SS_USERS").toString();
            ss_user2 = ss_user2.replace("\\\"", "\"");
            ss_user2 = ss_user2.replace("\\u0000", "");
            ss_userJsonObject = new JSONObject(ss_user2);
            infoBeanJsonObject = (JSONObject) ss_userJsonObject.get(infodicJsonObject.get("uid").toString());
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
                user_info_detail.setNumid(String.valueOf((Integer) infoBeanJsonObject.get("numid")));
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

            obj.setUserInfoBean(user_info_detail);

            info.setIs_new(infoJsonObject.optInt("is_new"));
            info.setIs_invisible(infoJsonObject.optInt("is_invisible"));
            info.setIs_red(infoJsonObject.optInt("is_red"));
            info.setIs_power(infoJsonObject.optInt("is_power"));
            info.setTimeline(infoJsonObject.optString("timeline", null));
            info.setUser_c(infoJsonObject.optInt("user_c"));

            //carDic的处理
            if (infoJsonObject.has("car")) {
                // a user without a car may send "car": null
                JSONObject carJsonObject = infoJsonObject.optJSONObject("car");
                Car carInfo = null;
                if (carJsonObject != null) {
                    carInfo = new Car();
                    carInfo.setCarid((String) carJsonObject.get("carid"));
                    carInfo.setLogoid((String) carJsonObject.get("logoid"));
                    carInfo.setSwf((Integer) carJsonObject.get("swf"));
                    carInfo.setCname((String) carJsonObject.get("cname"));
                    carInfo.setCcoin((String) carJsonObject.get("ccoin"));
                    info.setCar(carInfo);
                }
            }
            ObserverFilter filter = new ObserverFilter(ACTION);
            MessageObserver.getInstance().notifyDataChanged(obj, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public class Info {
        private Car car;
        private int is_new;
        private int is_invisible;
        private int is_red;
        private int is_power;
        private String timeline;
        private int user_c;

        public Car getCar() {
            return car;
        }

        public void setCar(Car car) {
            this.car = car;
        }

        public int getIs_new() {
            return is_new;
        }

        public void setIs_new(int is_new) {
            this.is_new = is_new;
        }

        public int getIs_invisible() {
            return is_invisible;
        }

        public void setIs_invisible(int is_invisible) {
            this.is_invisible = is_invisible;
        }

        public int getIs_red() {
            return is_red;
        }

        public void setIs_red(int is_red) {
            this.is_red = is_red;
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

        public int getIs_power() {
            return is_power;
        }

        public void setIs_power(int is_power) {
            this.is_power = is_power;
        }
    }


    public class Car {
        private String carid;
        private String logoid;
        private int swf;
        private String cname;
        private String ccoin;

        public String getCarid() {
            return carid;
        }

        public void setCarid(String carid) {
            this.carid = carid;
        }

        public String getLogoid() {
            return logoid;
        }

        public void setLogoid(String logoid) {
            this.logoid = logoid;
        }

        public int getSwf() {
            return swf;
        }

        public void setSwf(int swf) {
            this.swf = swf;
        }

        public String getCname() {
            return cname;
        }

        public void setCname(String cname) {
            this.cname = cname;
        }

        public String getCcoin() {
            return ccoin;
        }

        public void setCcoin(String ccoin) {
            this.ccoin = ccoin;
        }
    }

}
