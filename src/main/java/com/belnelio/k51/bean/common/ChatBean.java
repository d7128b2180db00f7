package com.belnelio.k51.bean.common;

/**
 * Public fields, each null until assigned.
 */
public class ChatBean {

	/*消息内容*/
	public String content;
	/*备注*/
	public String remark;
	/*roomid*/
	public String roomid;
}
