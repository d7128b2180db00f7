/*
 * Data holder for one chat entry: a message string, sender and receiver names, a
 * ChatUserInfoDetail for each side, an extra OtherUserInfoDetail, and integer msgFlag and chatKind
 * values whose meanings are set by callers. Each field has a plain getter and setter with no
 * checks, so unset objects stay null and unset integers stay zero.
 */
package com.belnelio.k51.ui.live;

public class ChatUserInfo {
	public OtherUserInfoDetail getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(OtherUserInfoDetail otherInfo) {
		this.otherInfo = otherInfo;
	}

	private OtherUserInfoDetail otherInfo;
	private int msgFlag;
	private ChatUserInfoDetail userinfofrom;
	private ChatUserInfoDetail userinfoto;
	private int chatKind;
	private String nameFrom;
	private String nameTo;
	private String msg;
	
	public int getMsgFlag() {
		return msgFlag;
	}

	public void setMsgFlag(int msgFlag) {
		this.msgFlag = msgFlag;
	}

	public ChatUserInfoDetail getUserinfofrom() {
		return userinfofrom;
	}

	public void setUserinfofrom(ChatUserInfoDetail userinfofrom) {
		this.userinfofrom = userinfofrom;
	}

	public ChatUserInfoDetail getUserinfoto() {
		return userinfoto;
	}

	public void setUserinfoto(ChatUserInfoDetail userinfoto) {
		this.userinfoto = userinfoto;
	}

	public int getChatKind() {
		return chatKind;
	}

	public void setChatKind(int chatKind) {
		this.chatKind = chatKind;
	}

	public String getNameFrom() {
		return nameFrom;
	}

	public void setNameFrom(String nameFrom) {
		this.nameFrom = nameFrom;
	}

	public String getNameTo() {
		return nameTo;
	}

	public void setNameTo(String nameTo) {
		this.nameTo = nameTo;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
