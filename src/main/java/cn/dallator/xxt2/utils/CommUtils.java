/*
 * Assorted static helpers: counting text width, hiding the keyboard, padding and trimming
 * timestamps, file size, resolving a gallery Uri to a path, full-width to half-width conversion
 * and mobile number checks. The two public static ints are mutable shared state with no locking
 * here. addZeroForNum and delZeroForNum are inverses for 10-digit second values.
 */
package cn.dallator.xxt2.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class CommUtils {

	/** 常用功能的分页数 */
	public static int countPages = 0;

	/** 升级包的下载状态：1 初始，2 下载中，3 暂停(见 Downloader) */
	public static int appUpdateState = 1;

	/** 补齐后的毫秒时间长度 */
	private static final int MILLIS_LENGTH = 13;
	/** 秒时间长度 */
	private static final int SECONDS_LENGTH = 10;

	/**
	 * Eleven digits: a 1, a second digit from 3 to 9, then nine more digits. matches() requires
	 * the whole string to fit, so spaces or a country prefix fail.
	 */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 字数：非单字节字符(如汉字)计 2，其他字符计 1
	 */
	public static int getWordCount(String s) {
		if (s == null) {
			return 0;
		}
		// Every character outside 0x00-0xFF is replaced by two asterisks before counting, so "ab中"
		// becomes "ab**" and counts 4.
		return s.replaceAll("[^\\x00-\\xff]", "**").length();
	}

	/**
	 * 隐藏 view 所在窗口的软键盘
	 */
	public static void hintKb(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hintKb(Context context) {
		// A non-Activity context has no window to take a focus from, so nothing happens.
		if (context instanceof Activity) {
			View focus = ((Activity) context).getCurrentFocus();
			// Without a focused view, the decor view still gives the window token needed to hide
			// the keyboard.
			if (focus == null) {
				focus = ((Activity) context).getWindow().getDecorView();
			}
			hintKb(context, focus);
		}
	}

	/**
	 * 时间补零：秒时间在末尾补零为 13 位的毫秒时间，例如 "1400000000" 得到 "1400000000000"
	 */
	public static String addZeroForNum(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str);
		// Strings already 13 or more characters long come back unchanged; a 9-digit value gets
		// four zeros.
		while (sb.length() < MILLIS_LENGTH) {
			sb.append('0');
		}
		return sb.toString();
	}

	/**
	 * 去掉 addZeroForNum 补的零，还原为 10 位的秒时间
	 */
	public static String delZeroForNum(String str) {
		// Keeps the first 10 characters, so "1400000000000" becomes "1400000000". Null and strings
		// of 10 characters or fewer return unchanged.
		if (str == null || str.length() <= SECONDS_LENGTH) {
			return str;
		}
		return str.substring(0, SECONDS_LENGTH);
	}

	/**
	 * 文件大小(字节)，文件不存在时为 0
	 */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		return file.length();
	}

	/**
	 * 由图库返回的 Uri 取得文件路径，取不到时返回 null
	 */
	public static String getPathFromUri(Uri uri, Activity activity) {
		if (uri == null) {
			return null;
		}
		// A file Uri already holds the path, so no query is made.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow raises IllegalArgumentException when the provider lacks
				// the DATA column. The catch turns that, like any other failure, into a null
				// result.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally, so the cursor is released on every path, including exceptions.
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 全角字符转为半角字符
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the ideographic space U+3000, mapped to an ASCII space.
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 是否为手机号码(11 位，1 开头)
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE_PATTERN.matcher(mobiles).matches();
	}
}
