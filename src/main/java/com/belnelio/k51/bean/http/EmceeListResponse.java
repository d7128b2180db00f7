package com.belnelio.k51.bean.http;

import java.util.ArrayList;

/**
 * The hall's host list.
 */
public class EmceeListResponse extends HttpBaseResponse {

	private ArrayList<UserInfo> data;

	public ArrayList<UserInfo> getData() {
		return data;
	}

	public static class UserInfo {
		/** Set once the host turned out to be offline. */
		public boolean atline;
		private String roomid;
		private String face_url;
		private String nick_name;
		private String room_type;
		private int mclass;
		private ArrayList<String> photos;
		private int online;

		public String getRoomid() {
			return roomid;
		}

		public String getFace_url() {
			return face_url;
		}

		public String getNick_name() {
			return nick_name;
		}

		public String getRoom_type() {
			return room_type;
		}

		public int getMclass() {
			return mclass;
		}

		public ArrayList<String> getPhotos() {
			return photos;
		}

		public int getOnline() {
			return online;
		}
	}
}
