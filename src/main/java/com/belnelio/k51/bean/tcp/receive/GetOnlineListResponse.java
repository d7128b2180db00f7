/*
 * Maps an online-user list payload into a GetOnlineListResponse with Gson and broadcasts it to
 * observers filtered by ACTION.
 */
package com.belnelio.k51.bean.tcp.receive;

import android.util.Log;

import com.google.gson.Gson;
import com.belnelio.k51.bean.common.UserInfoBean;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetOnlineListResponse extends CMDBean {
	public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.GetOnlineListResponse";
	private int ecode;

	private ArrayList<UserInfoBean> user;
	
	public int getEcode() {
		return ecode;
	}

	public void setEcode(int ecode) {
		this.ecode = ecode;
	}

	public ArrayList<UserInfoBean> getUser() {
		return user;
	}

	public void setUser(ArrayList<UserInfoBean> user) {
		this.user = user;
	}

	@Override
	public void run() {
        Log.i("devtag","S_GET_USER_LIST.........................................");          
        JSONObject useListJsonObject = getCmdInfoJsonObject();                                  
        Gson user = new Gson();
        // Gson matches the JSON keys "ecode" and "user" to fields by name, so "user" must be an
        // array of objects shaped like UserInfoBean; if it is absent the list stays null and ecode
        // stays 0.
        GetOnlineListResponse obj = user.fromJson(useListJsonObject.toString(), GetOnlineListResponse.class);
		MessageObserver.getInstance().notifyDataChanged(obj, new ObserverFilter(ACTION));
	}

}
