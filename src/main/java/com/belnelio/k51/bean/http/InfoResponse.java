/*
 * Wraps a reply whose data is one UserInfo: the user's level, balance, titles, VIP data, avatar,
 * nickname and ids, all as plain getters and setters.
 */
package com.belnelio.k51.bean.http;

public class InfoResponse extends HttpBaseResponse {
	
	private UserInfo data;

	public UserInfo getData() {
		return data;
	}

	public void setData(UserInfo data) {
		this.data = data;
	}

	/**
	 * Static nested, so it can be created without an InfoResponse instance.
	 */
	public static class UserInfo {
		/*当前等级*/
		private String user_c;
		/*用户余额*/
		private String coin;
		/*等级称号**/
		private String user_cn;
		/*vip级别**/
		private int vip;
		/*app头像**/
		private String appface;
		/*VIP图标*/
		private String vip3;
		/*用户昵称**/
		private String nickname;
		/*数字ID*/
		private String numid;
		/*主播等级称号*/
		private String master_cn;
		
		/**
		 * Level is a String here but an int in UserInfoBean, so copying between them needs a
		 * conversion.
		 */
		public String getUser_c() {
			return user_c;
		}
		public void setUser_c(String user_c) {
			this.user_c = user_c;
		}
		/**
		 * The balance is text, so sums or comparisons need it parsed first, and a non-numeric
		 * value fails at that step.
		 */
		public String getCoin() {
			return coin;
		}
		public void setCoin(String coin) {
			this.coin = coin;
		}
		public String getUser_cn() {
			return user_cn;
		}
		public void setUser_cn(String user_cn) {
			this.user_cn = user_cn;
		}
		public int getVip() {
			return vip;
		}
		public void setVip(int vip) {
			this.vip = vip;
		}
		public String getAppface() {
			return appface;
		}
		public void setAppface(String appface) {
			this.appface = appface;
		}
		public String getVip3() {
			return vip3;
		}
		public void setVip3(String vip3) {
			this.vip3 = vip3;
		}
		public String getNickname() {
			return nickname;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public String getNumid() {
			return numid;
		}
		public void setNumid(String numid) {
			this.numid = numid;
		}
		public String getMaster_cn() {
			return master_cn;
		}
		public void setMaster_cn(String master_cn) {
			this.master_cn = master_cn;
		}
	}
}
