/*
 * Holds the fields posted when requesting a class schedule, pairing the action ac=getsyllabus with
 * SyallbusInfoResult as the result type for the response.
 */
package cn.dallator.xxt2.module.schedule.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.schedule.pojo.result.SyallbusInfoResult;

/**
 * 请求课程表信息
 */
public class SyallbusInfo extends JBasePostParams {
	public String Uid;
	public String Classid;
	public String Schoolid;
	public String Ver;
	public String Version;

	@Override
	public Class<? extends IResult> getResultClass() {
		return SyallbusInfoResult.class;
	}

	@Override
	public String getAction() {
		return "ac=getsyllabus";
	}

}
