package cn.dallator.xxt2.module.login.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import com.google.gson.annotations.SerializedName;

public class ModifyPasswordParams extends JBasePostParams{
	public String id;
	public String old;
	@SerializedName("new")
	public String value;
	@Override
	public String getAction() {
		return "ac=editpwd";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return BaseResult.class;
	}

}
