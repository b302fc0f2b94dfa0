/*
 * Buffers the whole reply stream in memory and hands the bytes to a subclass, which stores its
 * result in mResult for parse to return. mClazz and mResult are per-call state, so one instance
 * must not parse two replies at the same time.
 */
package cn.dallator.framework.json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import cn.dallator.framework.pojos.IResult;

/**
 * 先把整个应答体读成byte[], 再交给 {@link #parse(byte[])}; 子类把结果放入 {@link #mResult}
 */
public abstract class ByteParserParser implements IParser {
	protected IResult mResult;
	protected Class<? extends IResult> mClazz;

	@Override
	public IResult parse(InputStream in, Class<? extends IResult> resultClass) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		mClazz = resultClass;
		mResult = null;
		parse(out.toByteArray());
		return mResult;
	}

	protected abstract void parse(byte[] buffer);
}
