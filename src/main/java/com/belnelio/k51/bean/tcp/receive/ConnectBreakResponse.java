/*
 * Holds an error code for a broken connection.
 */
package com.belnelio.k51.bean.tcp.receive;

public class ConnectBreakResponse extends CMDBean {
	public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.ConnectBreakResponse";
	private int ecode;

	public int getEcode() {
		return ecode;
	}

	public void setEcode(int ecode) {
		this.ecode = ecode;
	}

	/**
	 * Empty, so dispatching this command broadcasts nothing.
	 */
	@Override
	public void run() {
		
	}

}
