/*
 * Broadcasts a null payload under ACTION whenever this command arrives; nothing is parsed and uid
 * is never set, so observers can react only to the filter, not to the message content.
 */
package com.belnelio.k51.bean.tcp.receive;

import android.util.Log;

import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;

import java.io.Serializable;

public class UserDuplOutResponse extends CMDBean implements Serializable {
    public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.UserDuplOutResponse";

    private int uid;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public void run() {
        Log.i("appdebug", "userDuplOut...................................");
        MessageObserver.getInstance ().notifyDataChanged (null, new ObserverFilter (ACTION));
    }
}
