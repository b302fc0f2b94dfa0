/*
 * Holds the constants of the socket protocol: a 7-byte header whose first byte is 'Y', a content
 * size limit, gb2312 encoding for packet content, and heartbeat timing values in milliseconds.
 */
package cn.dallator.xxt2.framework.net.socket;

public class SocketConstants {
	public static final String TAG = "TeachHelper";
	public static final int HEAD_LENGTH = 7;
	public static final int CONTENT_MAX_LENGTH = 0x1FF9;
	public static final int PACKET_MAX_LENGTH = HEAD_LENGTH + CONTENT_MAX_LENGTH;
	public static final int INVALID = -1;
	public static final String INDEX = "index";
	public static final String DATA = "data";
	public static final String REQUEST = "request";
	public static final String ENCODING = "gb2312";
	public static final byte FLAG_RESPONSE = 'Y';
	public static final int CHECK_HEARTBEAT_INTERVAL = 30 * 1000;
	public static final int HEARTBEAT_INTERVAL = 15 * 1000;
	public static final int ONE_HOUR = 3600 * 1000;
}
