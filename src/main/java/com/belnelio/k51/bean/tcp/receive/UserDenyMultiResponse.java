/*
 * Reads a uid from the command and broadcasts the parsed object under ACTION only when that uid
 * matches the registered user's uid, so events about other users are dropped.
 */
package com.belnelio.k51.bean.tcp.receive;

import android.util.Log;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDenyMultiResponse extends CMDBean implements Serializable {
    public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.UserDenyMultiResponse";

    private int uid;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public void run() {
        Log.i("appdebug", "userDenyMulti...................................");
        JSONObject infodicJsonObject = getCmdInfoJsonObject ();
        UserDenyMultiResponse info = new UserDenyMultiResponse ();
        // If uid cannot be read, the JSONException is printed and uid stays 0, and the comparison
        // below then runs against 0.
        try {
            info.setUid ((Integer) infodicJsonObject.get ("uid"));
        }catch (JSONException e) {
            e.printStackTrace ();
        }
        if(info.getUid () == BelneLioApplication.getApplication ().getRegister ().getUid ())
            MessageObserver.getInstance ().notifyDataChanged (info, new ObserverFilter (ACTION));
    }
}
