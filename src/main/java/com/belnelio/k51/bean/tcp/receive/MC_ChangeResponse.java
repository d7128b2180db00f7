/*
 * Parses a command that carries a uid list and a single uid into a new MC_ChangeResponse and
 * broadcasts it under ACTION. Any exception while reading, such as a missing uids or uid key, is
 * printed and nothing is published.
 */
package com.belnelio.k51.bean.tcp.receive;

import android.util.Log;

import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MC_ChangeResponse extends CMDBean implements Serializable {
    public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.MC_ChangeResponse";

    private String uid;
    private String[] uids;

    public String[] getUids() {
        return uids;
    }

    public void setUids(String[] uids) {
        this.uids = uids;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void run() {

        Log.i("appdebug", "MC_Change...................................");
        MC_ChangeResponse obj = new MC_ChangeResponse();
        JSONObject chatMsgJsonObject = getCmdInfoJsonObject();

        try {
            JSONArray uids = chatMsgJsonObject.getJSONArray("uids");
            // An empty array yields a zero-length String[] rather than null, so a published object
            // always has non-null uids.
            if ((uids != null)&&(uids.length() > 0)){
                String [] strs = new String[uids.length()]; 
                for (int i = 0; i < uids.length(); i++)
                strs[i] = uids.getString(i);
                obj.setUids(strs);
            } else {
                obj.setUids(new String[0]);
            }

            // Concatenation turns a numeric uid such as 1024 into "1024" and keeps a string uid as
            // it is.
            if (chatMsgJsonObject.get("uid") instanceof Integer){
                obj.setUid("" + chatMsgJsonObject.get("uid"));
            } else {
                obj.setUid("" + chatMsgJsonObject.get("uid"));
            }

            MessageObserver.getInstance().notifyDataChanged(obj, new ObserverFilter(ACTION));
        }catch (Exception e) {
            e.printStackTrace ();
        }
    }
}
