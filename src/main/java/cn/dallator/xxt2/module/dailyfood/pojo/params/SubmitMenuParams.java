/*
 * Request parameters for submitting a day's menu as one Content string, built on the POST base
 * class; getResultClass names SubmitMenuResult as the reply type.
 */
package cn.dallator.xxt2.module.dailyfood.pojo.params;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.dailyfood.pojo.result.SubmitMenuResult;

/**
 * 提交菜单所需参数
 */
public class SubmitMenuParams extends JBasePostParams
{
	public String Uid;
	public String Schoolid;
	public String Mealdate;
	public String Content; //菜单内容
	
	
	@Override
	public String getAction() {
		return "ac=submitmeal";
	}
	@Override
	public Class<? extends IResult> getResultClass() {
		return SubmitMenuResult.class;
	}

}
