/*
 * Handles a server keep-alive reply and runs a 20-second watchdog around it. Each run stops the
 * shared static timer, parses ol, t and ecode into a new instance, publishes it under ACTION and
 * restarts the timer, so the countdown starts over with every reply. If TIME ms pass with no
 * reply, the task sets the application's bConnected to false, which also halts the keep-alive loop
 * in LoginObserver.
 */
package com.belnelio.k51.bean.tcp.receive;

import android.util.Log;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;
import com.belnelio.k51.util.Logger;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class S_KA_Response extends CMDBean implements Serializable{

  public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.S_KA_Response";

  public static final int TIME = 20000;

  private int ol;

  private int t;

  private int ecode;

  public int getOl() {
    return ol;
  }

  public void setOl(int ol) {
    this.ol = ol;
  }

  public int getT() {
    return t;
  }

  public void setT(int t) {
    this.t = t;
  }

  public int getEcode() {
    return ecode;
  }

  public void setEcode(int ecode) {
    this.ecode = ecode;
  }

  private long lastTime;

  @Override
  public void run() {
    Log.i("appdebug", "S_KA...................................");

    stopTimer ();

    JSONObject S_KA_JsonObject = getCmdInfoJsonObject ();
    S_KA_Response obj = new S_KA_Response ();
    // A JSONException leaves the later fields at 0 and the object is still published; with ol
    // present but t missing, t and ecode stay 0.
    try {
      obj.setOl (S_KA_JsonObject.getInt ("ol"));
      obj.setT (S_KA_JsonObject.getInt ("t"));
      obj.setEcode (S_KA_JsonObject.getInt ("ecode"));
    } catch (JSONException e) {
      e.printStackTrace ();
    }

    MessageObserver.getInstance ().notifyDataChanged (obj, new ObserverFilter (ACTION));
    startTimer ();
  }

  private static TimerTask mTimerTask    = null;
  private static Timer     mTimer        = null;

  /**
   * 如果20秒内没有保活，则当作网络已断开
   */
  public static synchronized void startTimer() {
    if (mTimer == null) {
      mTimer = new Timer();
    }

    if (mTimerTask == null) {
      mTimerTask = new TimerTask() {
        @Override
        public void run() {
          BelneLioApplication.getApplication ().bConnected = false;
          Logger.getLogger ().e ("网络已断开");
          stopTimer ();
        }
      };
    }

    if (mTimer != null && mTimerTask != null )
      mTimer.schedule(mTimerTask, TIME);
  }

  /**
   * Both references are set to null because a cancelled Timer cannot schedule again, so startTimer
   * has to build a fresh Timer and task.
   */
  public static synchronized void stopTimer() {
    if (mTimerTask != null) {
      mTimerTask.cancel();
      mTimerTask = null;
    }

    if (mTimer != null) {
      mTimer.cancel();
      mTimer.purge();
      mTimer = null;
    }
  }
}
