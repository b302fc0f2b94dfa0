package cn.dallator.xxt2.framework.net.socket.parser;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;

/**
 * Socket 消息解析
 * 
 */
public interface IPacketParser {
	/**
	 * 解析数据
	 * 
	 * @param buf
	 *            接收到数据后的字节数组，解析这个数组中的数据
	 * @return 解析完成的 IResult 对象
	 * @throws NetException
	 *             消息解析错误
	 */
	public IResult parse(byte[] buf) throws NetException;
}
