/*
 * One decoded incoming packet. ResultDecoder fills group, type, sn and content from the header and
 * body; flag and ex are not set there.
 */
package cn.dallator.xxt2.framework.net.socket.net;

public class INetResult implements INet {
	public byte[] content;
	public int sn;
	public byte group;
	public byte type;
	public int flag;
	public Throwable ex;
	
	public static final int FLAG_NONE = 0;
	public static final int FLAG_RESULT = 1;
	public static final int FLAG_KEEP_ALIVE = 2;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("sn: ").append(sn)
			.append("group: ").append(group)
			.append("type: ").append(type);
		return builder.toString();
	}
}
