/*
 * Skips parsing and wraps the buffered reply bytes in a ByteArrayInputStream on a RawResult, so
 * reading it never touches the network.
 */
package cn.dallator.framework.json;

import java.io.ByteArrayInputStream;

import cn.dallator.framework.pojos.result.RawResult;

/**
 * 不解析应答: 整个应答体缓存在内存中, 以 {@link RawResult#in} 交给调用者(可在任意线程读取)
 */
public class RawParser extends ByteParserParser {

	@Override
	protected void parse(byte[] buffer) {
		RawResult result = new RawResult();
		result.in = new ByteArrayInputStream(buffer);
		mResult = result;
	}
}
