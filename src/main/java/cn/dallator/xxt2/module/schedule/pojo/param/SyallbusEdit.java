/*
 * Holds the fields posted when saving a class schedule, pairing the action ac=setsyllabus with
 * SyallbusEditResult as the result type for the response.
 */
package cn.dallator.xxt2.module.schedule.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.schedule.pojo.result.SyallbusEditResult;

/**
 * 保存课程表信息
 */
public class SyallbusEdit extends JBasePostParams {
	public String Uid;
	public String Username;
	public String Classid;
	public String Schoolid;
	public String Content;
	
	@Override
	public Class<? extends IResult> getResultClass() {
		return SyallbusEditResult.class;
	}

	@Override
	public String getAction() {
		return "ac=setsyllabus";
	}

}
