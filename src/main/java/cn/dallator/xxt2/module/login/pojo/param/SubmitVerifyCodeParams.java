package cn.dallator.xxt2.module.login.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.login.pojo.result.SubmitVerifyCodeResult;

/**
 * 提交验证码
 * 
 *
 */
public class SubmitVerifyCodeParams extends JBasePostParams {
	public String Mobile;
	public String Verifycode;
	@Override
	public String getAction() {
		return "ac=submitverifycode";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return SubmitVerifyCodeResult.class;
	}
	

}
