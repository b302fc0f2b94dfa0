// Stand-in for the iFlytek speech SDK's SpeechUtility: keeps the init parameters ("appid=..."); there is no speech service behind it.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility sUtility;

	private final String mParams;

	private SpeechUtility(String params) {
		mParams = params;
	}

	/** Sets up the speech service for the app with parameters such as "appid=...". */
	public static synchronized SpeechUtility createUtility(Context context, String params) {
		sUtility = new SpeechUtility(params);
		return sUtility;
	}
}
