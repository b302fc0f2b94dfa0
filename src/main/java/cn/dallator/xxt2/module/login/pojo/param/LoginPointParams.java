package cn.dallator.xxt2.module.login.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.login.pojo.result.LoginPointResult;

/**
 * 登陆验证
 */
public class LoginPointParams extends JBaseGetParams {

	/** 手机号 */
	public String Mobile;
	public int ActionId;
	/**
	 * 1：登陆成功  2：退出登录 3图片上传成功 4：xxt点击查看 5：表态六种状态{1-打电话 2-上网查询 3-亲子亲情 4-新会员 5-老会员 6-体验区}专用
	 */
	public int ActionType;
	/**
	 * 0：个人 1：机构 2：园所
	 */
	public int Point;

	@Override
	public String getAction() {
		return "ac=changepoint";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return LoginPointResult.class;
	}
}
