package cn.dallator.xxt2.module.scoreline.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.util.List;

/**
 * 中考结果
 */
public class HightExamResult extends BaseResult {

	// 中考
	public List<HighExam> Highschoolentranceexam;

	/**
	 * 同一年的类型不同的考试信息
	 */
	public static class YearExam {
		// 考试类型
		public String Typename;
		// 各考试内容
		public List<ExamContent> Scores;
	}

	/**
	 * 中考的各考试内容
	 */
	public static class ExamContent {
		// 学校名称
		public String Schoolname;
		// 分数
		public String Score;
	}

	/**
	 * 不同年的中考考试
	 */
	public static class HighExam {
		// 年份
		public String Year;
		// 同一年的类型不同的考试信息
		public List<YearExam> Items;
	}

}
