/*
 * Parameters for the "ac=setreceive" action, declaring only a school Id; unlike the other message
 * requests, its reply type, SetReceiveResult, comes from the common module.
 */
package cn.dallator.xxt2.module.message.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.common.pojo.result.SetReceiveResult;

public class SetReceiveParams extends JBasePostParams {

	
	@Override
	public String getAction() {
		return "ac=setreceive";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return SetReceiveResult.class;
	}

	//WebService参数
	/** 学校id */
	public String Id;
}
