/*
 * Process-wide buffer of raw message strings. add keeps a message only while write is true, and
 * getList hands out a copy, so callers can iterate it while other threads keep adding.
 */
package com.belnelio.k51.util;

import java.util.ArrayList;

/**
 * 离开直播间后暂存的聊天、礼物和中奖消息; 只有 setWrite(true) 之后才会记录.
 */
public class ChatMessage {
	private static ChatMessage instance = new ChatMessage();
	private final ArrayList<String> list = new ArrayList<String>();
	private boolean write = false;

	private ChatMessage() {
	}

	public static ChatMessage getInstance() {
		return instance;
	}

	public synchronized void add(String msg) {
		if (write) {
			list.add(msg);
		}
	}

	public synchronized void setWrite(boolean write) {
		this.write = write;
	}

	/**
	 * 暂存的消息(副本), 按收到的顺序
	 */
	public synchronized ArrayList<String> getList() {
		return new ArrayList<String>(list);
	}

	public synchronized void clear() {
		list.clear();
	}
}
