/*
 * Turns a kick-user command into a KickUserResponse and broadcasts it to observers registered for
 * ACTION. run turns the command's JSON back into text and lets Gson build a new instance from it,
 * with the field names serving as the JSON keys, then publishes that new instance; the object run
 * is called on keeps its own fields unchanged.
 */
package com.belnelio.k51.bean.tcp.receive;

import com.google.gson.Gson;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;

import java.io.Serializable;

import org.json.JSONObject;

public class KickUserResponse extends CMDBean implements Serializable {
    public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.KickUserResponse";

    /**
     * Gson matches these fields to JSON keys by name, so renaming one stops it from being filled;
     * a key absent from the command leaves a String null and an int at 0.
     */
    private String fuid;
    private String fnickname;
    private int fvip;
    private String fvipname;
    private String tuid;
    private int tvip;
    private String tnickname;
    private String timeline;
    private String mng;

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public String getFnickname() {
        return fnickname;
    }

    public void setFnickname(String fnickname) {
        this.fnickname = fnickname;
    }

    public int getFvip() {
        return fvip;
    }

    public void setFvip(int fvip) {
        this.fvip = fvip;
    }

    public String getFvipname() {
        return fvipname;
    }

    public void setFvipname(String fvipname) {
        this.fvipname = fvipname;
    }

    public String getTuid() {
        return tuid;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public int getTvip() {
        return tvip;
    }

    public void setTvip(int tvip) {
        this.tvip = tvip;
    }

    public String getTnickname() {
        return tnickname;
    }

    public void setTnickname(String tnickname) {
        this.tnickname = tnickname;
    }

    public String getTimeline() {
        return timeline;
    }

    public void setTimeline(String timeline) {
        this.timeline = timeline;
    }

    public String getMng() {
        return mng;
    }

    public void setMng(String mng) {
        this.mng = mng;
    }

    @Override
    public void run() {
        JSONObject userOutJsonObject = getCmdInfoJsonObject();
        String param = userOutJsonObject.toString();
        Gson gson = new Gson();
        // Gson exceptions are not caught here, so a command that cannot be mapped onto these field
        // types ends run before anything is published.
        KickUserResponse obj = gson.fromJson(param, KickUserResponse.class);
        MessageObserver.getInstance().notifyDataChanged(obj, new ObserverFilter(ACTION));
    }
}
