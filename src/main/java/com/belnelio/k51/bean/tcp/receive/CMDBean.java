/*
 * Base for commands received over TCP: a caller stores the command name and its JSON payload, then
 * calls run, which subclasses implement by reading that payload.
 */
package com.belnelio.k51.bean.tcp.receive;

import com.google.gson.Gson;

import org.json.JSONObject;

public abstract class CMDBean {
    
    public static final String ISHISTORY = "ishistory";
    
    private String cmd;

    private JSONObject cmdInfoJsonObject;
    
    private boolean isHistory = false;    

    /**
     * One Gson instance shared by every subclass for mapping payloads to beans.
     */
    protected static Gson gson = new Gson();

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public JSONObject getCmdInfoJsonObject() {
		return cmdInfoJsonObject;
	}

	public void setCmdInfoJsonObject(JSONObject cmdInfoJsonObject) {
		this.cmdInfoJsonObject = cmdInfoJsonObject;
	}

	public boolean isHistory() {
		return isHistory;
	}

	public void setHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}
    
    public abstract void run();

}
