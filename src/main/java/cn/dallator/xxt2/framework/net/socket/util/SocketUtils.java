/*
 * Splits an int into header bytes: 300 (0x012C) gives high 0x01 and low 0x2C.
 */
package cn.dallator.xxt2.framework.net.socket.util;

/**
 * 数据包头的字节处理
 */
public class SocketUtils {

	/** value 的高 8 位(第 8 到 15 位) */
	public static byte getHigh8Byte(int value) {
		return (byte) ((value >> 8) & 0xFF);
	}

	/** value 的低 8 位 */
	public static byte getLow8Byte(int value) {
		return (byte) (value & 0xFF);
	}
}
