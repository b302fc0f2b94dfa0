/*
 * GET parameters with no fields of their own for the ac=getservicetime action; the reply is parsed
 * as ServiceTimeResult from the service package.
 */
package cn.dallator.xxt2.module.common.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.service.pojo.ServiceTimeResult;

public class TimeParams extends JBaseGetParams {

	@Override
	public Class<? extends IResult> getResultClass() {
		return ServiceTimeResult.class;
	}

	@Override
	public String getAction() {
		return "ac=getservicetime";
	}
}
