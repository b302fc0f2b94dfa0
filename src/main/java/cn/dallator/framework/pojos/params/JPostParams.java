/*
 * Parameter base whose request type is fixed to DO_POST (0) by a final getDoType override.
 */
package cn.dallator.framework.pojos.params;

import cn.dallator.xxt2.framework.pojos.param.JParams;

/**
 * 简单的Post请求参数<br/>
 * 具体查看{@link JParams}<br/>
 * DO_TYPE - DO_POST=0
 * 
 *
 */
public abstract class JPostParams extends JParams {

	@Override
	public final int getDoType() {
		return DO_POST;
	}

}
