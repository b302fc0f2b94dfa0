/*
 * POST parameters for the ac=callservice action, answered with a plain BaseResult.
 */
package cn.dallator.xxt2.module.common.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

public class CallServerParams extends JBasePostParams {

	public String Mobile;
	public String Id;
	/**
	 * Status is private and fixed at "1"; nothing here changes it.
	 */
	private String Status="1";
	
	@Override
	public String getAction() {
		return "ac=callservice";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return BaseResult.class;
	}
}
