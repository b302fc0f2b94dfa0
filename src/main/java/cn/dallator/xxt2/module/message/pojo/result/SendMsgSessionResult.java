package cn.dallator.xxt2.module.message.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

/**
 * 发送新消息
 *
 */
public class SendMsgSessionResult extends BaseResult {

	/** 消息会话Id */
	public String Mid;
}
