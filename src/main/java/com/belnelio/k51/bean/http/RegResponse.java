/*
 * Wraps a single Register object as this HttpBaseResponse's data.
 */
package com.belnelio.k51.bean.http;

public class RegResponse extends HttpBaseResponse {
	
	private Register data;

	public Register getData() {
		return data;
	}

	public void setData(Register data) {
		this.data = data;
	}
}
