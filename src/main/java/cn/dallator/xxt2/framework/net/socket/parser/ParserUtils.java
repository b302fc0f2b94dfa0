/*
 * Maps a packet Sn to the class name of its parser, creates that parser by reflection and runs it
 * on the payload; parseNet and getParseResult return null when the payload is empty or when no
 * parser is registered or created.
 */
package cn.dallator.xxt2.framework.net.socket.parser;

import android.util.SparseArray;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.net.socket.net.INetResult;

/**
 * Packet 数据解析帮助类
 * 
 */
public class ParserUtils {
	/**
	 * Keyed by Sn and holding class names, so a new parser instance is built on each lookup.
	 */
	private static SparseArray<String> parser = new SparseArray<String>();

	static {
		parser.append(4098, HeartbeatParser.class.getName());
	}

	public static IResult parseNet(INetResult transfer) throws NetException {
		return getParseResult(transfer.sn, transfer.content);
	}

	/**
	 * 按照请求的 id 及 buffer 获得最终解析的结果
	 * 
	 * @param id
	 * @param buffer
	 * @return
	 * @throws NetException
	 */
	public static IResult getParseResult(int id, byte[] buffer)
			throws NetException {
		IResult r = null;
		if (buffer == null || buffer.length == 0)
			return r;

		IPacketParser p = getParser(id);
		if (p != null) {
			r = p.parse(buffer);
		}
		return r;
	}

	/**
	 * 通过 Sn 获取 Packet 解析器
	 * 
	 * @param id
	 *            数据 Sn
	 * @return Packet 解析器
	 */
	public static IPacketParser getParser(int id) {
		IPacketParser p = null;

		String name = parser.get(id);
		if (name == null)
			return p;

		try {
			// Needs a public no-argument constructor; reflection failures are printed and leave p
			// null.
			p = (IPacketParser) Class.forName(name).newInstance();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return p;
	}
}
