/*
 * Maps a payload carrying a number into a FakerobotResponse with Gson and broadcasts it under
 * ACTION.
 */
package com.belnelio.k51.bean.tcp.receive;

import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;

import java.io.Serializable;

import org.json.JSONObject;

public class FakerobotResponse extends CMDBean implements Serializable{
	public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.FakerobotResponse";

	//robot数量
	private int num;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	@Override
	public void run() {
        JSONObject cmdInfoJsonObject = getCmdInfoJsonObject();
        
        // Gson fills num by field name from the re-serialized JSON; a missing "num" leaves it 0.
        FakerobotResponse fakerobotResponse = gson.fromJson(cmdInfoJsonObject.toString(), FakerobotResponse.class);
		MessageObserver.getInstance().notifyDataChanged(fakerobotResponse, new ObserverFilter(ACTION));
	}

}
