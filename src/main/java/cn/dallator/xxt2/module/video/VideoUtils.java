/*
 * Static helpers for the video screens. setRecordSize and getRecordSize store and read a width and
 * height in the private "video_pref" preferences. computeFitSize scales a video size to the
 * screen, and the other methods format durations and byte counts and check URLs. Apart from that
 * preference file the methods share no state, and getFitLen uses formatNum for its two-decimal
 * text.
 */
package cn.dallator.xxt2.module.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;

import java.text.DecimalFormat;

/**
 * 工具类
 * 
 */
public class VideoUtils {
	/**
	 * Bytes in one megabyte; getFitLen switches from KB to MB at this size.
	 */
	private static final int ONE_M = 1024 * 1024;

	private final static String VIDEO_PREF = "video_pref";

	private final static String VIDEO_WIDTH = "video_width";
	private final static String VIDEO_HEIGHT = "video_height";

	/**
	 * Both values go through one editor and are committed synchronously, so a getRecordSize call
	 * right after sees them.
	 */
	public static void setRecordSize(Context context, int width, int height) {
		SharedPreferences shared = context.getSharedPreferences(VIDEO_PREF,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putInt(VIDEO_WIDTH, width);
		editor.putInt(VIDEO_HEIGHT, height);
		editor.commit();
	}

	public static Rect getRecordSize(Context context) {
		SharedPreferences shared = context.getSharedPreferences(VIDEO_PREF,
				Context.MODE_PRIVATE);
		int width = shared.getInt(VIDEO_WIDTH, -1);
		int height = shared.getInt(VIDEO_HEIGHT, -1);
		// -1 is the default for a missing key, so null means no size was saved; a stored -1 reads
		// the same as unset.
		if (width == -1 || height == -1) {
			return null;
		}
		Rect rect = new Rect(0, 0, width, height);
		return rect;
	}

	/**
	 * 计算适应大小
	 * 
	 * @return 按屏幕尺寸计算出的Rect
	 */
	public static Rect computeFitSize(Context context, int width, int height) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// 获得窗口的宽度 
		int sw = dm.widthPixels;  
		// 获得窗口的高度
		int sh = dm.heightPixels; 

		int deltaWidth;
		int deltaHeight;

		// Portrait screens fill the width and landscape or square ones fill the height, keeping
		// the video's ratio. A 320x240 video on a 720x1280 screen gives 720x540, and on 1280x720
		// it gives 960x720.
		if (sw < sh) {
			deltaWidth = sw;
			deltaHeight = (int) ((float) sw / width * height);
		} else {
			deltaHeight = sh;
			deltaWidth = (int) ((float) sh / height * width);
		}
		Log.i("may", "deltaWidth: " + deltaWidth + ", deltaHeight: " + deltaHeight);

		Rect rect = new Rect(0, 0, deltaWidth, deltaHeight);
		return rect;
	}

	/**
	 * 将播放的总时长换算成指定格式
	 */
	public static String switchDuration(int duration) {
		StringBuilder sb = new StringBuilder();
		// Duration is in whole seconds: 9 gives "00:09" and 125 gives "02:05". Anything of an hour
		// or more is shown as "59:59".
		if (duration <= 0) {
			return "00:00";
		}
		if (duration < 60) {
			// 不足一分钟
			sb.append("00:");
			if (duration < 10) {
				sb.append("0");
			}
			sb.append(duration);
		} else if (duration < 60 * 60) {
			// 不足一个小时
			int minute = duration / 60;
			if (minute < 10) {
				sb.append("0");
			}
			sb.append(minute).append(":");
			int seconds = duration % 60;
			if (seconds < 10) {
				sb.append("0");
			}
			sb.append(seconds);
		} else {
			// 超过一个小时
			sb.append("59:59");
		}

		return sb.toString();
	}

	/**
	 * 换算文件大小
	 */
	public static String getFitLen(long length) {
		// Lengths below 1 MB are shown in KB, e.g. 1536 gives "1.50KB". The pattern has no
		// required integer digit, so 512 gives ".50KB".
		if (length < ONE_M) {
			// 小于1M
			return new StringBuilder().append(formatNum(length / 1024.0d)).append("KB").toString();
		} else {
			return new StringBuilder().append(formatNum(length/ 1024.0d / 1024.0d)).append("MB").toString();
		}
	}

	/**
	 * 格式化保留两位小数 
	 */
	public static String formatNum(double num) {
		DecimalFormat df = new DecimalFormat("#.00");
		return df.format(num);
	}
	
	/**
	 * 判断是否为网络链接
	 */
	public static boolean isHttpUrl(String url){
		// Matches any string starting with "http", which also covers "https"; null gives false.
		return url != null && url.startsWith("http");
	}
}
