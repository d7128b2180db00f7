/*
 * Serializable record of one host's room: identity, live state and audience counts, the chat
 * server address, port and token, the stream address and token, and lists such as the last chat
 * messages. Gson annotations map two fields to JSON keys named differently from the fields.
 */
package com.belnelio.k51.bean.http;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Poster implements Serializable {
	
	/**
	 * Fixed, so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	
	/*播主id*/
	private int uid;
	/*主播房间号*/
	private String roomid;
	/*主播图像*/
	private String master_pic;
	/*主播昵称*/
	private String nickname;
	/*是否正在直播*/
	private boolean is_playing;
	/*主播等级*/
	private int master_c;
	/*主播在线人数*/
	private int master_online;
	/*聊天地址**/
	@SerializedName("ip")
	private String chat_url;
	/*聊天端口*/
	private int chat_port;
	/*token*/
	private String chat_token;
	/**
	 * Free text; this class sets no allowed values for it.
	 */
	private String type;
	/*真实昵称**/
	private String m_nickname;
	/*房间名称**/
	private String roomname;
	/*流地址**/
	@SerializedName("host")
	private String rtmp_url;
	/*token**/
	private String rtmp_token;
	private String extra;
	private String msgin;
	/**
	 * A plain int; this class fixes no unit for it.
	 */
	private int time;
	private String face_url;
	/**机器人人数*/
	private int robot_num;
	/**
	 * These lists stay null until set, so check them before iterating.
	 */
	private ArrayList<Integer> luxury_gift;
	private ArrayList<Integer> putian;
	/*最后10条聊天**/
	private ArrayList<LatestMsgBean> latest_10;
	
	public String getMsgin() {
		return msgin;
	}

	public void setMsgin(String msgin) {
		this.msgin = msgin;
	}

	public ArrayList<Integer> getLuxury_gift() {
		return luxury_gift;
	}

	public void setLuxury_gift(ArrayList<Integer> luxury_gift) {
		this.luxury_gift = luxury_gift;
	}

	public ArrayList<Integer> getPutian() {
		return putian;
	}

	public void setPutian(ArrayList<Integer> putian) {
		this.putian = putian;
	}

	/**
	 * Default serialization writes every item of latest_10, so LatestMsgBean must be Serializable
	 * whenever the list holds items.
	 */
	public ArrayList<LatestMsgBean> getLatest_10() {
		return latest_10;
	}

	public void setLatest_10(ArrayList<LatestMsgBean> latest_10) {
		this.latest_10 = latest_10;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * The getter keeps the field's is_ prefix, giving isIs_playing.
	 */
	public boolean isIs_playing() {
		return is_playing;
	}

	public void setIs_playing(boolean is_playing) {
		this.is_playing = is_playing;
	}

	/**
	 * chat_url is read from the JSON key ip and rtmp_url from host. Renaming these fields keeps
	 * working, but dropping the annotations breaks the mapping.
	 */
	public String getChat_url() {
		return chat_url;
	}

	public void setChat_url(String chat_url) {
		this.chat_url = chat_url;
	}

	public String getRtmp_url() {
		return rtmp_url;
	}

	public void setRtmp_url(String rtmp_url) {
		this.rtmp_url = rtmp_url;
	}

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public String getRoomname() {
		return roomname;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	public String getMaster_pic() {
		return master_pic;
	}

	public void setMaster_pic(String master_pic) {
		this.master_pic = master_pic;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRtmp_token() {
		return rtmp_token;
	}

	public void setRtmp_token(String rtmp_token) {
		this.rtmp_token = rtmp_token;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getChat_port() {
		return chat_port;
	}

	public void setChat_port(int chat_port) {
		this.chat_port = chat_port;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getMaster_online() {
		return master_online;
	}

	public void setMaster_online(int master_online) {
		this.master_online = master_online;
	}

	public int getMaster_c() {
		return master_c;
	}

	public void setMaster_c(int master_c) {
		this.master_c = master_c;
	}

	public String getM_nickname() {
		return m_nickname;
	}

	public void setM_nickname(String m_nickname) {
		this.m_nickname = m_nickname;
	}

	public String getChat_token() {
		return chat_token;
	}

	public void setChat_token(String chat_token) {
		this.chat_token = chat_token;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getFace_url() {
		return face_url;
	}

	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}

	/**
	 * The robot count is a separate int from master_online; this class does not add them.
	 */
	public int getRobot_num() {
		return robot_num;
	}

	public void setRobot_num(int robot_num) {
		this.robot_num = robot_num;
	}
}
