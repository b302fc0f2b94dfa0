/*
 * Parameters built on the xxt2 AbstractParams whose response is kept as the raw JSON string
 * through RawParser and RawResult. They use request type 1 and have no file name.
 */
package cn.dallator.xxt2.framework.pojos.param.subbase;

import cn.dallator.framework.json.IParser;
import cn.dallator.framework.json.RawParser;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.pojos.result.RawResult;
import cn.dallator.xxt2.framework.pojos.param.base.AbstractParams;

/**
 * 可用于直接取得Json串
 * 
 * @see RawResult
 */
public abstract class RawParams extends AbstractParams {

	
	public final int getDoType() {
		return 1;
	}

	
	public IParser getParser() {
		return new RawParser();
	}

	/**
	 * Overrides the base with the same false value but stays non-final, so a subclass can still
	 * use an absolute URL.
	 */
	public boolean isAbsoluteUrl() {
		return false;
	}

	
	public final String getFileName() {
		return null;
	}

	
	public Class<? extends IResult> getResultClass() {
		return RawResult.class;
	}

}
