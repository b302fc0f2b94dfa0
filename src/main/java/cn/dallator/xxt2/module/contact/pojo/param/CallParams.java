/*
 * Request parameters carrying an id and a Mobile number; they name the "ac=telephonecall" action
 * and give BaseResult as the class for the reply.
 */
package cn.dallator.xxt2.module.contact.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

public class CallParams extends JBaseGetParams {

	public String id;
	public String Mobile;

	@Override
	public String getAction() {
		return "ac=telephonecall";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return BaseResult.class;
	}
}
