/*
 * Decodes a heartbeat byte array as GB2312 JSON into a HeartbeatResult, marking success with
 * Result 0 and failure with Integer.MIN_VALUE.
 */
package cn.dallator.xxt2.framework.net.socket.parser;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.util.FUtils;
import cn.dallator.xxt2.framework.net.socket.pojos.result.HeartbeatResult;

import java.io.UnsupportedEncodingException;

/**
 * 心跳
 * 
 */
public class HeartbeatParser extends AbstractPacketParser {

	@Override
	public IResult parse(byte[] buf) throws NetException {
		// A null buffer yields a failure result instead of an exception.
		if (buf == null) {
			HeartbeatResult result = new HeartbeatResult();
			result.Result = Integer.MIN_VALUE;
			return result;
		}

		HeartbeatResult result = null;
		try {
			String rep = new String(buf, "gb2312");
			result = FUtils.json2Object(rep, HeartbeatResult.class);
			result.Result = 0;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Reached with null after the charset exception, so callers still get a result object.
		if (result == null) {
			result = new HeartbeatResult();
			result.Result = Integer.MIN_VALUE;
		}

		return result;
	}

}
