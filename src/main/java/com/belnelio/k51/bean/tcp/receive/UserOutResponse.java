/*
 * Turns a UserOut command payload into a new UserOutResponse through Gson and publishes it to
 * MessageObserver under the ACTION filter. The payload comes from getCmdInfoJsonObject and only
 * its "uid" key has a matching field here.
 */
package com.belnelio.k51.bean.tcp.receive;

import android.util.Log;

import com.google.gson.Gson;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * "CMD":"UserOut",
 * "uid":"用户ID"
 * }
 */
public class UserOutResponse  extends CMDBean implements Serializable {
    public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.UserOutResponse";

    private int uid;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public void run() {
        Log.i("tracer", "userOut...................................");
        JSONObject userOutJsonObject = getCmdInfoJsonObject();
        String param = userOutJsonObject.toString();
        Gson gson = new Gson();
        // Gson fills fields by matching JSON key names, so "uid" lands in uid and keys with no
        // matching field are ignored; a missing "uid" leaves it 0.
        UserOutResponse obj = gson.fromJson(param, UserOutResponse.class);
        ObserverFilter filter = new ObserverFilter(ACTION);
        MessageObserver.getInstance().notifyDataChanged(obj, filter);
    }
}
