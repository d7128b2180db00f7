/*
 * Carries one Poster as data and, like Poster, implements Serializable.
 */
package com.belnelio.k51.bean.http;

import java.io.Serializable;

/**进入房间**/
public class RoomResponse extends HttpBaseResponse implements Serializable {
	
	private Poster data;

	public Poster getData() {
		return data;
	}

	public void setData(Poster data) {
		this.data = data;
	}
}
