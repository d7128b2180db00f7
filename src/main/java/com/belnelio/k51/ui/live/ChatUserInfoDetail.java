/*
 * Plain holder for one chat participant's attributes: an emcee flag, vip, level and hasMoney
 * integers, and a secret-person flag. Each field has an unchecked getter and setter, and the
 * defaults are false and zero.
 */
package com.belnelio.k51.ui.live;

public class ChatUserInfoDetail {
	private boolean bEmcee;
	//是否为主播
	public boolean isbEmcee() {
		return bEmcee;
	}

	public void setbEmcee(boolean bEmcee) {
		this.bEmcee = bEmcee;
	}

	private int vip;
	private int level;
	private int hasMoney;
	private boolean isSecretPerson;
	
	
	public  int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public boolean isSecretPerson() {
		return isSecretPerson;
	}

	public void setSecretPerson(boolean isSecretPerson) {
		this.isSecretPerson = isSecretPerson;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getHasMoney() {
		return hasMoney;
	}

	public void setHasMoney(int hasMoney) {
		this.hasMoney = hasMoney;
	}

}
