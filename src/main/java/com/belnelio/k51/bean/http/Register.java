package com.belnelio.k51.bean.http;

/**
 * The signed-in user as the bind call returns it and UserLoginHelper saves it.
 */
public class Register {

	private int uid;
	private String nickname;
	private String token;
	private String user;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
