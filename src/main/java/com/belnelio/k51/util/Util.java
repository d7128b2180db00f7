/*
 * Static helpers with no shared state: MD5 is handed to the sign-in screen's md5, there are time
 * strings, completion of relative URLs against DOMAIN, rounded bitmap corners, keyboard, toast and
 * vibration calls, level-indexed drawables looked up by resource name, and image-loader options.
 */
package com.belnelio.k51.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.belnelio.k51.ui.login.GetTokenActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {
	/** 相对地址所在的域名 */
	public static final String DOMAIN = "http://v.example";
	/** 主播等级图标 emcee_grade_1 至 emcee_grade_50, 等级从 0 开始 */
	public static final int EMCEE_MAX_LEVEL = 49;

	/**
	 * 小写十六进制的 MD5
	 */
	public static String getMD5Digest(String str) {
		return GetTokenActivity.md5(str);
	}

	public static String getMd5(String str) {
		return getMD5Digest(str);
	}

	/**
	 * 当前时间戳(秒)
	 */
	public static String getTimestamp() {
		// Integer division drops the milliseconds, so 12345 ms gives "12".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public static String getDateEN() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * 按 UTF-8 解码
	 */
	public static char[] getChars(byte[] bytes) {
		return new String(bytes, Charset.forName("UTF-8")).toCharArray();
	}

	/**
	 * 相对地址补上域名, 完整地址原样返回
	 */
	public static String getUrlByDomain(String url) {
		// Null, empty and absolute http or https URLs come back untouched; only relative ones get
		// the domain.
		if (url == null || url.length() == 0 || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		// A slash is added only when missing, so "img/a.png" and "/img/a.png" both become DOMAIN +
		// "/img/a.png".
		return DOMAIN + (url.startsWith("/") ? "" : "/") + url;
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// The rounded rectangle drawn just before acts as a mask; SRC_IN keeps the bitmap's pixels
		// only where that mask is opaque, so the corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static void setInputShow(boolean show, Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	public static void ShowTips(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void vibrate(Context context, int milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	public static int getEmceeMaxLevel(int level) {
		// Clamps into 0..49: -3 gives 0 and 60 gives 49, which keeps gainGradeIcon within
		// emcee_grade_1..emcee_grade_50.
		return Math.max(0, Math.min(level, EMCEE_MAX_LEVEL));
	}

	public static Drawable gainGradeIcon(int level, Context context) {
		// Resource names are one-based while levels are zero-based, so level 0 loads
		// emcee_grade_1.
		return getDrawable("emcee_grade_" + (level + 1), context);
	}

	public static Drawable getWalletDrawable(int level, Context context) {
		return getDrawable("wallet_" + level, context);
	}

	private static Drawable getDrawable(String name, Context context) {
		// getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then throws
		// Resources.NotFoundException.
		return context.getResources().getDrawable(
				context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
	}

	/**
	 * 去掉空格、制表符和换行
	 */
	public static String replaceBlank(String str) {
		// \s covers spaces, tabs, CR and LF, so "a b\n" becomes "ab"; null gives "".
		return str == null ? "" : str.replaceAll("\\s*|\t|\r|\n", "");
	}

	public static DisplayImageOptions getDisplayImageOptions(int defaultImage) {
		// The same image stands in while loading, for an empty URI and on failure, with memory and
		// disk caching on.
		return new DisplayImageOptions.Builder().showStubImage(defaultImage)
				.showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage)
				.cacheInMemory().cacheOnDisc().build();
	}

	public static byte[] inputStreamTOByte(InputStream in) throws IOException {
		return Tools.readInputStream(in);
	}
}
