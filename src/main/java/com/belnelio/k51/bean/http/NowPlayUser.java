/*
 * Pairs a list of url strings with one EmceeListResponse.UserInfo record.
 */
package com.belnelio.k51.bean.http;

import java.util.ArrayList;

public class NowPlayUser {
	
	public ArrayList<String> urls;
	public EmceeListResponse.UserInfo info;
}
