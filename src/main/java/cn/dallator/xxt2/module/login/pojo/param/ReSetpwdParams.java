package cn.dallator.xxt2.module.login.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.login.pojo.result.ReSetpwdResult;

/**
 * 重设密码
 *
 */
public class ReSetpwdParams extends JBasePostParams {

	public String Token;
	public String Mobile;
	public String Pwd;
	@Override
	public String getAction() {
		return "ac=resetpwd";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return ReSetpwdResult.class;
	}

}
