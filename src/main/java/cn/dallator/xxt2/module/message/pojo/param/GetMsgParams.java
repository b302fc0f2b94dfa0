/*
 * Request parameters for fetching new messages: the school Id and the last request time travel as
 * public fields, getAction names the "ac=getnewmessage" action, and getResultClass pairs the
 * request with GetMsgResult.
 */
package cn.dallator.xxt2.module.message.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.message.pojo.result.GetMsgResult;

public class GetMsgParams extends JBasePostParams {

	//WebService参数
	/** 学校id */
	public String Id;
	/** 最后请求时间 */
	public String Lastdate;

	@Override
	public String getAction() {
		return "ac=getnewmessage";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return GetMsgResult.class;
	}
}
