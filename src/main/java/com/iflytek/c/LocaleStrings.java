/*
 * Keeps a process-wide locale, China by default, and four index lookups that each pick one of
 * three string arrays by that locale. An index outside the array yields an empty string.
 * getStringC is the exception: it returns getStringD(1) instead and also treats index 0 as
 * outside. isLocale compares a locale string with the current locale.
 */
package com.iflytek.c;

import android.text.TextUtils;

import java.util.Locale;

public class LocaleStrings {
	public static String skinStyle = "iflytek_skin_china_style";
	private static boolean sFlag = false;  
	private static Locale sLocale = Locale.CHINA;
	
	public static String getStringB(int index) {
		String[] values = com.iflytek.c.b.b;
		if (sLocale.equals(Locale.US)) {
			values = com.iflytek.c.c.b;
		} else if (sLocale.equals(Locale.TRADITIONAL_CHINESE)) {
			values = com.iflytek.c.d.b;
		}
		return index >= 0 && index < values.length ? values[index] : "";
	}

	public static void setLocale(Locale locale) {
		// Null and any locale other than these three are ignored, and the previous locale is kept.
		if (locale != null && (locale.equals(Locale.US) || locale.equals(Locale.CHINA) || locale.equals(Locale.TRADITIONAL_CHINESE))) {
			sLocale = locale;
		}
	}

	public static boolean isFlag() {
		return sFlag;
	}

	public static boolean isLocale(String locale) {
		String loc = "";
		if (locale != null)
			loc = locale.trim();
		// When there is no exact match, all Chinese and blank forms count as one. With the locale
		// at zh_CN, both zh and an empty or null argument match, while with the locale at zh_TW
		// only zh_TW matches.
		return sLocale.toString().equalsIgnoreCase(loc)?true : (isChineseOrEmpty(loc) && isChineseOrEmpty(sLocale.toString()));
	}

	public static String getLocaleName() {
		return sLocale.toString();
	}

	public static String getStringA(int index) {
		String[] values = com.iflytek.c.b.a;
		if (sLocale.equals(Locale.US)) {
			values = com.iflytek.c.c.a;
		} else if (sLocale.equals(Locale.TRADITIONAL_CHINESE)) {
			values = com.iflytek.c.d.a;
		}
		return index >= 0 && index < values.length ? values[index] : "";
	}

	private static boolean isChineseOrEmpty(String loc) {
		return TextUtils.isEmpty(loc) 
				|| Locale.CHINA.toString().equalsIgnoreCase(loc) 
				|| Locale.CHINESE.toString().equalsIgnoreCase(loc);
	}

	public static String getStringC(int index) {
		String[] values = com.iflytek.c.b.c;
		if (sLocale.equals(Locale.US)) {
			values = com.iflytek.c.c.c;
		} else if (sLocale.equals(Locale.TRADITIONAL_CHINESE)) {
			values = com.iflytek.c.d.c;
		}
		return index > 0 && index < values.length ? values[index] : getStringD(1);
	}

	public static String getStringD(int index) {
		String[] values = com.iflytek.c.b.d;
		if (sLocale.equals(Locale.US)) {
			values = com.iflytek.c.c.d;
		} else if (sLocale.equals(Locale.TRADITIONAL_CHINESE)) {
			values = com.iflytek.c.d.d;
		}
		return index >= 0 && index < values.length ? values[index] : "";
	}
}
