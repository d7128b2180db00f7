/*
 * Reads the keep-alive interval ttl from a login reply and broadcasts it as a plain Integer under
 * ACTION, not as a LoginReceiveResponse; the new instance only holds the parsed ttl, and its
 * ecode, t and ol are never read from the message here.
 */
package com.belnelio.k51.bean.tcp.receive;

import android.util.Log;

import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginReceiveResponse extends CMDBean implements Serializable {
    public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.LoginReceiveResponse";

    private int ecode;
    private long t;
    private int ol;
    private int ttl;

    public int getEcode() {
        return ecode;
    }

    public void setEcode(int ecode) {
        this.ecode = ecode;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }

    public int getOl() {
        return ol;
    }

    public void setOl(int ol) {
        this.ol = ol;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    @Override
    public void run() {
        Log.i("appdebug", "S_LOGIN.........................................");

        //解析消息包
        JSONObject loginJsonObject = getCmdInfoJsonObject();
        LoginReceiveResponse obj = new LoginReceiveResponse();
        try {
            // If ttl is missing or not a number, the JSONException is logged and obj.ttl stays 0,
            // so the default of 5 is published.
            obj.setTtl(loginJsonObject.getInt("ttl"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A ttl of zero or below falls back to 5: a reply with ttl 0 publishes 5 and one with ttl
        // 30 publishes 30, so observers always get a positive number of seconds.
        int ttl = 5;
        if (obj.ttl > 0)
            ttl = obj.ttl;
        MessageObserver.getInstance().notifyDataChanged(ttl, new ObserverFilter(ACTION));
    }
}
