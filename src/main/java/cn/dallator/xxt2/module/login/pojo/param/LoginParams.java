package cn.dallator.xxt2.module.login.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.login.pojo.result.LoginResult;
import cn.dallator.xxt2.utils.encrypt.MD5Util;

/**
 * 请求登陆 接口
 * 
 */
public class LoginParams extends JBasePostParams {


	/** 手机号 */
	private String Mobile;
	/** 密码 */
	private String Pwd;

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getPwd() {
		return Pwd;
	}

	public void setPwd(String pwd) {
		Pwd = MD5Util.getMD5(pwd+"YOUR_PASSWORD_SALT");
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return LoginResult.class;
	}

	@Override
	public String getAction() {
		return "ac=authenticate";
	}

	@Override
	public boolean isCacheNewest() {
		return false;
	}

}
