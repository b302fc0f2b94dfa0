/*
 * Built on the cn.dallator.framework AbstractParams, these parameters keep the response unparsed.
 * They use type 1, a new RawParser per call, RawResult as the result class, no file name and
 * relative URLs.
 */
package cn.dallator.xxt2.framework.pojos.param;

import cn.dallator.framework.json.IParser;
import cn.dallator.framework.json.RawParser;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.pojos.params.AbstractParams;
import cn.dallator.framework.pojos.result.RawResult;

/**
 * 可用于直接取得Json串
 * 
 */
public abstract class RawParams extends AbstractParams {

	
	public final int getDoType() {
		return 1;
	}

	
	public IParser getParser() {
		return new RawParser();
	}


    /**
     * Not final, unlike getDoType and getFileName, so a subclass may switch to an absolute URL.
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
