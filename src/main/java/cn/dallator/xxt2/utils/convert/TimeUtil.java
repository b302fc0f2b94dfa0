/*
 * Estimates the server's current time: setTime stores the server time together with the
 * boot-relative clock, and getTime advances the stored value by the seconds elapsed since then.
 */
package cn.dallator.xxt2.utils.convert;

import android.content.Context;
import android.os.SystemClock;

import cn.dallator.xxt2.module.common.helper.PreferencesHelper;

/**
 * 
 * TimeUtil类用来保存服务器上的时间
 *
 */
public class TimeUtil {

	private PreferencesHelper mHelper;

	public TimeUtil(Context context) {
		mHelper = new PreferencesHelper(context);
	}

	public void setTime(long serverTime) {
		long time = SystemClock.elapsedRealtime();
		mHelper.setLong("time", time);
		mHelper.setLong("server_time", serverTime);
	}

	public long getTime() {
		long recordLocalTime = mHelper.getLong("time", 0);
		long recordServerTime = mHelper.getLong("server_time", 0);
		long nowTime;
		// Milliseconds since setTime become whole seconds: a server time of 1000 stored at 5000 ms
		// and read at 17000 ms gives 1012. Before any setTime, both stored values are 0.
		nowTime = (SystemClock.elapsedRealtime() - recordLocalTime) / 1000
				+ recordServerTime;
		return nowTime;
	}
}
