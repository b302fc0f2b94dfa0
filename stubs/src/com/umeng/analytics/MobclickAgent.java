// Stand-in for the Umeng analytics SDK's MobclickAgent: every call does nothing; no statistics are collected or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	/** Would report uncaught errors of the app. */
	public static void onError(Context context) {
	}

	/** Would close the usage session of the screen. */
	public static void onPause(Context context) {
	}

	/** Would open a usage session for the screen. */
	public static void onResume(Context context) {
	}
}
