/*
 * Request parameters for the "ac=getentranceexam" action; the Scorelinetype value decides which
 * result class the reply is parsed into.
 */
package cn.dallator.xxt2.module.scoreline.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.scoreline.pojo.result.EntranceResult;
import cn.dallator.xxt2.module.scoreline.pojo.result.HightExamResult;

/**
 * @Description: 获取考试信息参数
 */
public class GetEntranceParams extends JBaseGetParams {
	public static final String MID_TERM_EXAM = "1";

	public static final String COLLEGE_EXAM = "2";

	// 用户标识
	public String id;
	// 考试类型id
	public String Scorelinetype;
	// 考试编号
	public String Scorelineid;
	// 学校Id
	public String Schoolid;

	@Override
	public String getAction() {
		return "ac=getentranceexam";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		// Type "2" (COLLEGE_EXAM) maps to EntranceResult, and any other value, including "1"
		// (MID_TERM_EXAM), maps to HightExamResult. Scorelinetype must be non-null here, since
		// equals is called on it.
		return Scorelinetype.equals(COLLEGE_EXAM) ? EntranceResult.class
				: HightExamResult.class;
	}

	@Override
	public boolean isCacheNewest() {
		return true;
	}

}
