/*
 * Request parameters for fetching calendar days from Startdate to Enddate for a school; getAction
 * gives the fixed action string and getResultClass names CalendarResult as the reply type.
 */
package cn.dallator.xxt2.module.dailyfood.pojo.params;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.dailyfood.pojo.result.CalendarResult;

/**
 * 获取日历所需要的参数
 */
public class CalendarParams extends JBaseGetParams
{

	public String Uid; //用户ID
	public String Schoolid; //学校ID
	public String Startdate; //截取时间段(开始时间)
	public String Enddate;   //截取时间段(结束时间)
	




	@Override
	public String getAction() {
		return "ac=getmeallist";
	}
	@Override
	public Class<? extends IResult> getResultClass() {
		return CalendarResult.class;
	}

}
