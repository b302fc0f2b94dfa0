/*
 * Parameter base whose final getDoType returns DO_POST (0); subclasses cannot change it.
 */
package cn.dallator.framework.pojos.params;

import cn.dallator.xxt2.framework.pojos.param.JParams;

/**
 * 简单的Get请求参数<br/>
 * 具体查看{@link JParams}<br/>
 * DO_TYPE - DO_POST=0
 * 
 *
 */
public abstract class JGetParams extends JParams {

	@Override
	public final int getDoType() {
		return DO_POST;
	}

}
