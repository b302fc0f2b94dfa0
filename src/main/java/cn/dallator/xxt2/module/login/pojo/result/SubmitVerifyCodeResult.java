package cn.dallator.xxt2.module.login.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

/**
 * @提交验证码请求回上联系人等参数
 */
public class SubmitVerifyCodeResult extends BaseResult {
	public String Token;
}
