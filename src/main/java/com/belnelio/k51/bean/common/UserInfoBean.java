/*
 * Serializable record of one user's profile: ids, user and host levels with their titles, VIP
 * data, flags for platform, invisibility, admin and verification, and an optional first-pay offer.
 * It has no logic. Every member is a plain field with a getter and setter, except the PLAT_ANDROID
 * constant.
 */
package com.belnelio.k51.bean.common;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a field makes earlier serialized copies unreadable.
 */
public class UserInfoBean implements Serializable {
	
	/**
	 * One value the plat field may hold; nothing in this class compares against it.
	 */
	public static final String PLAT_ANDROID = "Android";
	/*uid*/
	private int uid;
	/*等级*/
	private int user_c;
	/*头衔*/
	private String user_title;
	/*VIP等级*/
	private int vip;
	/*VIP图标**/
	private String vip3;
	/*用户昵称*/
	private String nickname;
	/*房间id*/
	private int roomid;
	/*数字id*/
	private String numid;
	/*主播等级*/
	private int master_c;
	/*主播对应称号**/
	private String master_title;
	/*主播等级称号**/
	private String master_cn;
	/*性别**/
	private String sex;
	/*首次充值礼包**/
	private FirstPay first_pay;
	/*用户等级称号**/
	private String user_cn;
	/*排序用**/
	private int SORTKEY;
	/**
	 * Held as a String, unlike the int flags below.
	 */
	private String isgoodid;
	/*平台**/
	private String plat;
	/*是否隐身**/
	private int is_invisible;
	private String jzid;
	/*是否是管理员**/
	private int admin;
	/*认证**/
	private boolean verified;
	
	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public String getPlat() {
		return plat;
	}

	public void setPlat(String plat) {
		this.plat = plat;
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

	public String getJzid() {
		return jzid;
	}

	public void setJzid(String jzid) {
		this.jzid = jzid;
	}

	public int getAdmin() {
		return admin;
	}

	public void setAdmin(int admin) {
		this.admin = admin;
	}

	/**
	 * Host level, kept separate from the user level in user_c.
	 */
	public int getMaster_c() {
		return master_c;
	}

	public String getIsgoodid() {
		return isgoodid;
	}

	public void setIsgoodid(String isgoodid) {
		this.isgoodid = isgoodid;
	}

	public void setMaster_c(int master_c) {
		this.master_c = master_c;
	}

	public String getMaster_cn() {
		return master_cn;
	}

	public void setMaster_cn(String master_cn) {
		this.master_cn = master_cn;
	}

	public String getMaster_title() {
		return master_title;
	}

	public void setMaster_title(String master_title) {
		this.master_title = master_title;
	}

	public int getSORTKEY() {
		return SORTKEY;
	}

	/**
	 * The parameter differs from the field only in case, so the bare assignment writes the field.
	 */
	public void setSORTKEY(int sORTKEY) {
		SORTKEY = sORTKEY;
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

	public int getRoomid() {
		return roomid;
	}

	public void setRoomid(int roomid) {
		this.roomid = roomid;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getUser_c() {
		return user_c;
	}

	public void setUser_c(int user_c) {
		this.user_c = user_c;
	}

	public String getUser_cn() {
		return user_cn;
	}

	public void setUser_cn(String user_cn) {
		this.user_cn = user_cn;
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
	
	public FirstPay getFirst_pay() {
		return first_pay;
	}

	public void setFirst_pay(FirstPay first_pay) {
		this.first_pay = first_pay;
	}

	/**
	 * Static, so it needs no enclosing UserInfoBean instance. It is Serializable because default
	 * serialization of a UserInfoBean also writes a non-null first_pay, and would fail otherwise.
	 */
	public static class FirstPay implements Serializable {

		/*优惠等级*/
		private int level;
		/*优惠标题*/
		private String title;
		/*优惠地址*/
		private String door;
		
		public int getLevel() {
			return level;
		}
		public void setLevel(int level) {
			this.level = level;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDoor() {
			return door;
		}
		public void setDoor(String door) {
			this.door = door;
		}
	}
}
