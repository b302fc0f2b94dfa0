/*
 * Result type carrying a public InputStream field named in.
 */
package cn.dallator.framework.pojos.result;

import cn.dallator.framework.pojos.IResult;

import java.io.InputStream;

public class RawResult extends IResult {
	public InputStream in;
}
