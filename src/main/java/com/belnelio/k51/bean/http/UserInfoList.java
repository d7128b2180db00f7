/*
 * Public fields pair one EmceeListResponse.UserInfo with a list of them.
 */
package com.belnelio.k51.bean.http;

import java.util.ArrayList;

public class UserInfoList {
	
	//用户信息
	public EmceeListResponse.UserInfo info;
	//用户列表
	public ArrayList<EmceeListResponse.UserInfo> userlist;
}
