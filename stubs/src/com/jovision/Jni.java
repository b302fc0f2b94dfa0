// Stand-in for the Jovision camera SDK's Jni: no device is ever reached, so connects end in "connect timeout!" and every send returns false; it shows no picture.
package com.jovision;

import android.app.Application;
import android.view.Surface;

import cn.dallator.xxt2.module.camera.activity.BaseJovisionActivity;

/**
 * The camera SDK entry points, all static. Results of a connect come back to the camera screen in
 * front (BaseJovisionActivity.notifyCurrent) as what = 161 with the result code in arg2.
 */
public class Jni {

	/** Connect result callback: arg1 = window, arg2 = result code, obj = JSON text. */
	private static final int CALL_CONNECT_CHANGE = 161;
	/** Connect result code: the connect failed, obj = {"msg": reason}. */
	private static final int CONNECT_FAILED = 4;

	private static Application sApplication;
	private static String sLogPath;
	private static boolean sLogEnabled;

	private Jni() {
	}

	/** Starts the SDK on the given local port, logging to logPath. */
	public static boolean init(Application application, int localPort, String logPath) {
		sApplication = application;
		sLogPath = logPath;
		return true;
	}

	public static boolean enableLinkHelper(boolean enable, int arg1, int arg2) {
		return true;
	}

	public static void enableLog(boolean enable) {
		sLogEnabled = enable;
	}

	public static String getVersion() {
		return "stand-in";
	}

	/**
	 * Connects window to a channel of a device, by address or by cloud number. No device answers,
	 * so the screen in front hears a failed connect ("connect timeout!"). Returns the window.
	 */
	public static int connect(int window, int channel, String ip, int port, String user, String pwd, int cloudNo,
			String group, boolean flagA, int mode, boolean flagB, int level, Surface surface, boolean flagC,
			boolean flagD, boolean apConnect, boolean flagE, Object extra) {
		BaseJovisionActivity.notifyCurrent(CALL_CONNECT_CHANGE, window, CONNECT_FAILED, "{\"msg\":\"connect timeout!\"}");
		return window;
	}

	public static boolean sendBytes(int window, byte cmd, byte[] data, int length) {
		return false;
	}

	public static boolean sendTextData(int window, byte cmd, int length, int type) {
		return false;
	}

	public static boolean sendSuperBytes(int window, byte cmd, boolean flag, int arg1, int arg2, int arg3, int arg4,
			int arg5, byte[] data, int length) {
		return false;
	}

	public static boolean resume(int window, Surface surface) {
		return false;
	}

	public static boolean pause(int window) {
		return false;
	}

	public static boolean disconnect(int window) {
		return false;
	}
}
