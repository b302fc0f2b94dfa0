package cn.dallator.xxt2.module.login.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

public class LoginPointResult extends BaseResult {
	
	public String Mobile;
	public String Point;
}
