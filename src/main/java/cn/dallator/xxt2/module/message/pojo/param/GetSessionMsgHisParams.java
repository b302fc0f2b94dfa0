/*
 * Request parameters for a chat session's history, filtered by school Id, receiver Id and date;
 * the overrides select the "ac=getchatmsg" action and declare GetSessionMsgHisResult as the type
 * of the reply.
 */
package cn.dallator.xxt2.module.message.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.message.pojo.result.GetSessionMsgHisResult;

public class GetSessionMsgHisParams extends JBasePostParams {

	//WebService参数
	/** 学校Id */
	public String Id;
	/** 接收人Id */
	public String ReciverId;
	/** 筛选日期 */
	public String Sdate;

	@Override
	public String getAction() {
		return "ac=getchatmsg";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return GetSessionMsgHisResult.class;
	}
}
