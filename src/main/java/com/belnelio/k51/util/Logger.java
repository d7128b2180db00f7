/*
 * Gates Android log output by the static logLevel through one shared instance and tag: d writes
 * only at 3, i at 2 or more, e at 1 or more, and 0 silences all three.
 */
package com.belnelio.k51.util;

import android.util.Log;

/**
 * 日志工具: logLevel 0 关闭, 1 只输出错误, 2 加上信息, 3 全部输出.
 */
public class Logger {
	public static int logLevel = 3;
	private static final String TAG = "BelneLio";
	private static Logger logger = new Logger();

	private Logger() {
	}

	public static Logger getLogger() {
		return logger;
	}

	public void d(String msg) {
		if (logLevel >= 3) {
			// String.valueOf turns a null msg into the text "null", so Log always gets a string.
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public void i(String msg) {
		if (logLevel >= 2) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public void e(String msg) {
		if (logLevel >= 1) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
