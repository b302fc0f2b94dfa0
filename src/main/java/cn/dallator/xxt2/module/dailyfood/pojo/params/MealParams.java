/*
 * Request parameters for loading one day's meal, built on the POST base class rather than the GET
 * one; getResultClass names GetMealResult as the reply type.
 */
package cn.dallator.xxt2.module.dailyfood.pojo.params;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.dailyfood.pojo.result.GetMealResult;

/**
 * 用餐信息的接口参数
 */
public class MealParams extends JBasePostParams
{
	public String Uid; //用户ID
	public String Schoolid; //学校
	public String Mealdate;  //获取今天餐点
	


	@Override
	public String getAction() {
		return "ac=getmeal";
	}
	@Override
	public Class<? extends IResult> getResultClass() {
		return GetMealResult.class;
	}

}
