package com.belnelio.k51.bean.http;

/**
 * Fields every answer carries: result (1 is success) and msg.
 */
public class HttpBaseResponse {

	private int result;
	private String msg;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
