/*
 * Request parameters for the "ac=getscoreline" action, whose reply is always parsed as
 * ScoreLineResult; the caller fills the user, city and school id fields before sending.
 */
package cn.dallator.xxt2.module.scoreline.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.scoreline.pojo.result.ScoreLineResult;

/**
 * 获取分数线基本信息
 */
public class GetScoreLineParams extends JBaseGetParams {
	// 用户标识符
	public String Id;
	// 城市ID
	public String Cityid;
	// 学校ID
	public String Schoolid;

	@Override
	public String getAction() {
		return "ac=getscoreline";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return ScoreLineResult.class;
	}

	@Override
	public boolean isCacheNewest() {
		return true;
	}

}
