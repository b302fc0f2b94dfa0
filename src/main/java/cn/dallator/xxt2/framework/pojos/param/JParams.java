/*
 * Same bodies as subbase.JParams, but built on the cn.dallator.framework AbstractParams: final
 * getters give a new DefaultJSONParser and no file name.
 */
package cn.dallator.xxt2.framework.pojos.param;

import cn.dallator.framework.json.DefaultJSONParser;
import cn.dallator.framework.json.IParser;
import cn.dallator.framework.pojos.params.AbstractParams;

/**
 * 默认JSON实现参数类
 * 
 * 
 */
public abstract class JParams extends AbstractParams {

	public final IParser getParser() {
		return new DefaultJSONParser();
	}

	
	public final String getFileName() {
		return null;
	}
}
