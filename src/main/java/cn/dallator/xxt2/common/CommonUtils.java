/*
 * Static helpers used across screens: emptiness checks, hiding the keyboard, the settings intent,
 * foreground detection, time and record-level formatting, status bar height, pinyin initials and
 * image checks. The only shared state is the lazily built transliterator behind
 * converterToFirstSpell.
 */
package cn.dallator.xxt2.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.icu.text.Transliterator;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import cn.dallator.xxt2.module.common.helper.PreferencesHelper;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具方法
 */
public class CommonUtils {

	/** 录音音量分级的最大级别，对应 ImageView 的 level */
	private static final int MAX_RECORD_LEVEL = 7;

	private static Transliterator sHanLatin;

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * 隐藏软键盘
	 * @return 键盘原先是否处于显示状态
	 */
	public static boolean hideInputMethod(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		// Without a focused view there is no window token to close the keyboard against, so this
		// reports false.
		if (imm == null || focus == null) {
			return false;
		}
		return imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hintKb(Activity activity) {
		hideInputMethod(activity);
	}

	/**
	 * 打开系统的网络设置
	 */
	public static Intent openNetSetting() {
		return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	}

	/**
	 * 程序是否处于后台(本进程不在前台)
	 */
	public static boolean isRunBackground(Context context, ActivityManager am) {
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null process list, or this process missing from the list, counts as running in the
		// background.
		if (processes == null) {
			return true;
		}
		String name = context.getApplicationInfo().processName;
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.processName.equals(name)) {
				// Any importance other than IMPORTANCE_FOREGROUND, such as visible or service,
				// counts as background.
				return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}

	/**
	 * 当前身份的Id，作为请求参数 code
	 */
	public static String getIdentityId(Context context) {
		// Reads the saved identity on every call and returns an empty string if none has been
		// selected.
		return new PreferencesHelper(context).getString("select_identityId", "");
	}

	/**
	 * 秒数转为 "分:秒"，例如 75 得到 "01:15"
	 */
	public static String getStrByTime(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		// Minutes are not capped at 59: 3725 seconds gives "62:05", and negative input was clamped
		// above to give "00:00".
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 录音时长(毫秒)转为显示文本，例如 12300 得到 12"
	 */
	public static String formatRecordVoiceTime(long ms) {
		// Rounds to the nearest second: 12499 ms gives 12" and 12500 ms gives 13".
		long sec = Math.round(ms / 1000.0);
		return sec + "\"";
	}

	/**
	 * 按音量(分贝)设置录音动画的级别：ImageView 的 level 为 0 到 MAX_RECORD_LEVEL
	 */
	public static void recording(ImageView view, double db) {
		if (view == null) {
			return;
		}
		int level;
		if (Double.isNaN(db) || db <= 0) {
			level = 0;
		} else {
			// 约 0-90 分贝，每 12 分贝一级
			level = (int) (db / 12) + 1;
			// Worked through: 30 dB gives 30/12 = 2, plus 1, so level 3; 90 dB gives 8, clamped to
			// 7; anything above 0 and under 12 gives 1.
			if (level > MAX_RECORD_LEVEL) {
				level = MAX_RECORD_LEVEL;
			}
		}
		view.setImageLevel(level);
	}

	/**
	 * 状态栏高度
	 */
	public static int getStatusHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int height = frame.top;
		// When the visible frame's top is 0 or less, this falls back to the platform
		// status_bar_height dimension; if that resource is not found the value read from the frame
		// is returned.
		if (height <= 0) {
			int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (id > 0) {
				height = activity.getResources().getDimensionPixelSize(id);
			}
		}
		return height;
	}

	/**
	 * 汉字转为拼音首字母(小写)，其他字符原样保留，例如 "张三" 得到 "zs"
	 */
	public static String converterToFirstSpell(String chines) {
		if (chines == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chines.length(); i++) {
			char c = chines.charAt(i);
			// Only characters of the Han script are converted and everything else is appended
			// unchanged, so "张三A" gives "zsA".
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				String py = toPinyin(String.valueOf(c));
				// A Han character that transliterates to empty text adds nothing.
				if (py.length() > 0) {
					sb.append(Character.toLowerCase(py.charAt(0)));
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static synchronized String toPinyin(String han) {
		if (sHanLatin == null) {
			// Created on first use and then reused; synchronized so the shared transliterator is
			// created once and used by one thread at a time.
			sHanLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return sHanLatin.transliterate(han).trim();
	}

	/**
	 * 图片文件是否损坏(无法解析出尺寸)
	 */
	public static boolean isBitmapInjured(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is decoded into outWidth and outHeight, with no pixels allocated; a
		// missing or unreadable file gives no positive size and so counts as damaged.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options.outWidth <= 0 || options.outHeight <= 0;
	}
}
