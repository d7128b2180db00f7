/*
 * Holds the server API paths that callers append to a base address, plus the local folder for
 * saved images.
 */
package com.belnelio.k51.util;

import android.os.Environment;

/**
 * 接口路径及常量
 */
public class Consts {
	public static final String API_LOGIN_SERVER_PATH = "/api/user/bind";
	public static final String API_GET_EMCEE_LIST = "/api/emcee/list";
	public static final String GAIN_ROOM_URL = "/api/room/enter";
	public static final String UPDATE_VERSION_URL = "/api/version/check";
	public static final String GAIN_SUGGESTION = "/api/suggestion/list";
	public static final String UPLOAD_SUGGESTION = "/api/suggestion/upload";
	public static final String HEART_BEAT_URL = "/api/user/heartbeat";
	public static final String USER_INFO_URL = "/api/user/info";
	public static final String GIFT_LIST_URL = "/api/gift/list";
	public static final String SEND_CHAT_URL = "/api/room/chat";
	public static final String SEND_GIFT_URL = "/api/gift/send";
	/**
	 * Resolved once, when the class loads, from the external storage directory.
	 */
	public static final String IMAGE_DOWNLOAD_SAVE_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/belnelio/images";
}
