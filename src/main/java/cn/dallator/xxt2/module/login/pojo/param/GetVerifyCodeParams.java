package cn.dallator.xxt2.module.login.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.login.pojo.result.GetVerifyCodeResult;

/**
 * 终端请求验证码
 */
public class GetVerifyCodeParams extends JBasePostParams {
	public String Mobile;

	@Override
	public String getAction() {
		return "ac=getverifycode";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return GetVerifyCodeResult.class;
	}
}
