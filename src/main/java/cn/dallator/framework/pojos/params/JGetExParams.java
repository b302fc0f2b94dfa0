/*
 * Parameter base whose request type is fixed to DO_GET (1) by a final getDoType override.
 */
package cn.dallator.framework.pojos.params;

import cn.dallator.xxt2.framework.pojos.param.JParams;

/**
 * 复杂的Get请求参数,<br/>
 * 具体查看{@link JParams}<br/>
 * DO_TYPE - DO_GET=1
 *
 */
public abstract class JGetExParams extends JParams {

	@Override
	public final int getDoType() {
		return DO_GET;
	}

}
