/*
 * Reply for vote results that adds one list, exams, of VoteQuestionSetBean entries to BaseResult.
 */
package cn.dallator.xxt2.module.vote.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;
import cn.dallator.xxt2.module.vote.pojo.VoteQuestionSetBean;

import java.util.ArrayList;

public class VoteExamListResult extends BaseResult {
	public ArrayList<VoteQuestionSetBean> exams;
}
