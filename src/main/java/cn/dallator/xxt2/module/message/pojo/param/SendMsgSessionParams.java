/*
 * Parameters for sending a new message under the "ac=sendnewmsg" action, answered by
 * SendMsgSessionResult, which carries back the session Mid. Each public field is one request
 * value: school, function, receivers, receiver type, body text and session Mid.
 */
package cn.dallator.xxt2.module.message.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.message.pojo.result.SendMsgSessionResult;

/**
 * 发送新消息参数
 *
 */
public class SendMsgSessionParams extends JBasePostParams {

	//WebService参数
	/** 学校id */
	public String Id;
	/** 功能id */
	public String FunctionId;
	/** 接收人姓名 */
	public String Users;
	/** 接收人id */
	public String Classid;
	/** 接收人类型 */
	public String Usertype;
	/** 消息内容 */
	public String Content;
	/** 会话id */
	public String Mid;

	@Override
	public String getAction() {
		return "ac=sendnewmsg";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return SendMsgSessionResult.class;
	}
}
