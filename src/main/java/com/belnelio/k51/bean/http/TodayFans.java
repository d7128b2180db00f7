/*
 * Serializable row for one fan on a daily list: uid, total spend, ids, level and its icon, title,
 * VIP data, avatar and an invisibility flag, each with a getter and setter.
 */
package com.belnelio.k51.bean.http;

import java.io.Serializable;

/**今日粉丝**/
public class TodayFans implements Serializable {

	/*当前用户uid**/
	private int uid = 0;
	/*用户总消费**/
	private String total_cost = "";
	/*数字id**/
	private String numid = "";
	/*用户nickname**/
	private String nickname = "";
	/*等级**/
	private int user_c = 0;
	/*等级图标**/
	private String user_c_img = "";
	/*用户等级对应头衔*/
	private String user_title = "";
	/*vip等级**/
	private int vip = 0;
	/*vip图标**/
	private String vip3 = "";
	/*app头像**/
	private String appface = "";
	/*是否是隐藏用户*/
	private int is_invisible = 0;
	
	/**
	 * Every field starts at 0 or an empty string, so a value never set reads as that default
	 * rather than null.
	 */
	public String getUser_c_img() {
		return user_c_img;
	}

	public void setUser_c_img(String user_c_img) {
		this.user_c_img = user_c_img;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * Total spend is text, so ranking fans by it needs parsing; string order would put 9 after 10.
	 */
	public String getTotal_cost() {
		return total_cost;
	}

	public void setTotal_cost(String total_cost) {
		this.total_cost = total_cost;
	}

	public String getNumid() {
		return numid;
	}

	public void setNumid(String numid) {
		this.numid = numid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getUser_c() {
		return user_c;
	}

	public void setUser_c(int user_c) {
		this.user_c = user_c;
	}

	public String getUser_title() {
		return user_title;
	}

	public void setUser_title(String user_title) {
		this.user_title = user_title;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public String getVip3() {
		return vip3;
	}

	public void setVip3(String vip3) {
		this.vip3 = vip3;
	}

	public String getAppface() {
		return appface;
	}

	public void setAppface(String appface) {
		this.appface = appface;
	}
	
	/**
	 * Returns the raw int; this class gives no meaning to its values.
	 */
	public int getIs_invisible() {
		return is_invisible;
	}

	public void setIs_invisible(int is_invisible) {
		this.is_invisible = is_invisible;
	}
}
