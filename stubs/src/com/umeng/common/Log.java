// Stand-in for the Umeng SDK's Log switch: only the LOG flag, which turns the SDK's own logging on or off.
package com.umeng.common;

public class Log {

	/** Whether the SDK logs; the app sets it from its debug flag. */
	public static boolean LOG = false;

	private Log() {
	}
}
