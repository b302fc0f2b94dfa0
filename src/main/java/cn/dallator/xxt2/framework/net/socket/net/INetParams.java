/*
 * Base for outgoing messages: getPacket joins a 7-byte header, built from the content length,
 * type, group and sn, with the content bytes.
 */
package cn.dallator.xxt2.framework.net.socket.net;

import cn.dallator.xxt2.framework.net.socket.SocketConstants;
import cn.dallator.xxt2.framework.net.socket.util.SocketUtils;

public class INetParams implements INet {
	public byte[] content;
	public int sn;
	public byte group;
	public byte type;
	
	protected byte[] getMsgHeader() {
		byte[] data = new byte[SocketConstants.HEAD_LENGTH];
		// Header layout: byte 0 is 'Y', bytes 1-2 hold the content length, byte 3 type, byte 4
		// group, and bytes 5-6 sn. ResultDecoder reads group before type.
		data[0] = SocketConstants.FLAG_RESPONSE;
		int length = content == null ? 0 : content.length;
		data[1] = SocketUtils.getHigh8Byte(length);
		data[2] = SocketUtils.getLow8Byte(length);
		data[3] = type;
		data[4] = group;
		data[5] = SocketUtils.getHigh8Byte(sn);
		data[6] = SocketUtils.getLow8Byte(sn);
		return data;
	}
	
	public byte[] getPacket() {
		byte[] body;
		if (content == null) {
			body = getMsgHeader();
		} else {
			// Example: 10 content bytes give a 17-byte packet with length 10 in the header.
			int klen = content.length;
			int size = klen + SocketConstants.HEAD_LENGTH;
			body = new byte[size];
			byte[] head = getMsgHeader();
			int hlen = head.length;
			System.arraycopy(head, 0, body, 0, hlen);
			System.arraycopy(content, 0, body, hlen, klen);
		}
		return body;
	}

	@Override
	public String toString() {
		return Integer.toHexString(sn) + ", " + content;
	}
}
