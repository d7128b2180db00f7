/*
 * Starts a repeating keep-alive send once it is notified with a gap in seconds; the runnable sends
 * a keep-alive packet and reposts itself every gap, and stops once the application reports it is
 * disconnected.
 */
package com.belnelio.k51.bean.tcp.receive;

import android.os.Handler;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.bean.tcp.send.KeepAlivePacket;
import com.belnelio.k51.observer.Observer;

public class LoginObserver implements Observer {

    private Integer mGaptime = 5; 
    Handler handler = new Handler();

    Runnable runnable = new Runnable(){
      public void run() {
          if (BelneLioApplication.getApplication().bConnected){
              BelneLioApplication.getApplication ().sendPacket (KeepAlivePacket.encodeKeepAlivePacket ());
              // A gap of 5 gives a 5000 ms delay; skipping this repost while disconnected is what
              // ends the chain.
              handler.postDelayed(this, mGaptime.intValue() * 1000);
          }
      }
    };
    
    @Override
    public void notifyChanged(Object object) {
        mGaptime = (Integer) object;
        // a login after a reconnect replaces the earlier keep-alive chain
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 100);
    }
}
