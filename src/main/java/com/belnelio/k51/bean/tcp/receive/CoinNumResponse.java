/*
 * Turns a coin payload into a CoinNumResponse and broadcasts it to observers filtered by
 * COIN_NUM_ACTION.
 */
package com.belnelio.k51.bean.tcp.receive;

import android.util.Log;

import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinNumResponse extends CMDBean implements Serializable{
	public static final String COIN_NUM_ACTION = "QQ_coinNumNotification";
	
	private int coinNum;

	public int getCoinNum() {
		return coinNum;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	@Override
	public void run() {
        Log.i("devtag","coinNum...................................");          
        JSONObject infodicJsonObject = getCmdInfoJsonObject();

        // Observers get this fresh instance, not the one whose run was called.
        CoinNumResponse obj = new CoinNumResponse();
        try {
            // The coin value may arrive as a number or a numeric string, e.g. "42" becomes 42; a
            // missing key throws JSONException, which is caught, so nothing is broadcast.
            if(infodicJsonObject.get("coin") instanceof Integer){
                obj.setCoinNum( (Integer) infodicJsonObject.get("coin"));
            }else {
                obj.setCoinNum( Integer.parseInt((String) infodicJsonObject.get("coin")));
            }
			MessageObserver.getInstance().notifyDataChanged(obj, new ObserverFilter(COIN_NUM_ACTION));
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
}
