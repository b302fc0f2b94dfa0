/*
 * GET parameters for ac=getfunctions, keyed by id, with the reply parsed as GetFunctionsResult.
 */
package cn.dallator.xxt2.module.common.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.commonwork.pojo.GetFunctionsResult;

/**
 * 获取功能列表params
 */
public class GetFunctionsParams extends JBaseGetParams {

	public String id;

	@Override
	public Class<? extends IResult> getResultClass() {
		return GetFunctionsResult.class;
	}

	@Override
	public String getAction() {
		return "ac=getfunctions";
	}
	
	/**
	 * Always answers true for isCacheNewest for this request.
	 */
	@Override
	public boolean isCacheNewest() 
	{
		return true;
	}
}
