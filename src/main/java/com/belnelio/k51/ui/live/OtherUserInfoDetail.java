/*
 * Holds four plain values (a car URL, a message detail, a level-up level and a grade string)
 * behind getters and setters with no checks. Unset strings read as null, and the level reads as 0.
 */
package com.belnelio.k51.ui.live;

public class OtherUserInfoDetail {
	private String carUrl;
	private String msgDetail;
	private int levelUpLevel;
	private String levelUpGradeStr;
	public String getCarUrl() {
		return carUrl;
	}
	public void setCarUrl(String carUrl) {
		this.carUrl = carUrl;
	}
	public String getMsgDetail() {
		return msgDetail;
	}
	public void setMsgDetail(String msgDetail) {
		this.msgDetail = msgDetail;
	}
	public int getLevelUpLevel() {
		return levelUpLevel;
	}
	public void setLevelUpLevel(int levelUpLevel) {
		this.levelUpLevel = levelUpLevel;
	}
	public String getLevelUpGradeStr() {
		return levelUpGradeStr;
	}
	public void setLevelUpGradeStr(String levelUpGradeStr) {
		this.levelUpGradeStr = levelUpGradeStr;
	}

}
