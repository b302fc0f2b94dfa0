/*
 * Request parameters for a GET call with the action "ac=setsms". The public fields id and option
 * hold the request values, and the reply is parsed as BaseResult.
 */
package cn.dallator.xxt2.module.sms.pojo;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

public class SetSMSParams extends JBaseGetParams {
	
	@Override
	public String getAction() {
		return "ac=setsms";
	}
	
	@Override
	public Class<? extends IResult> getResultClass() {
		return BaseResult.class;
	}
	
	public String id;
	
	public String option;
}
