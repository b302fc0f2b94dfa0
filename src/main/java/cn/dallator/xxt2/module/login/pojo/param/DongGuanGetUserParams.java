/*
 * Request parameters for the ac=dongguangetuser call. The action string and the result class tell
 * the request framework what to send and how to parse the reply.
 */
package cn.dallator.xxt2.module.login.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.login.pojo.result.LoginResult;

/**
 * 东莞版入口登录：用入口传来的内容换取登录身份，结果与普通登录相同(LoginResult)
 */
public class DongGuanGetUserParams extends JBasePostParams {

	/** 入口传入的内容 */
	public String Content;

	@Override
	public String getAction() {
		return "ac=dongguangetuser";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return LoginResult.class;
	}
}
