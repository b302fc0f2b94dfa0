/*
 * Reply shape for college exam score lines, nested as years, then exam types within a year, then
 * each batch's normal and special-admission scores; every value is kept as a string.
 */
package cn.dallator.xxt2.module.scoreline.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.util.List;

/**
 * 大学考试分数
 */
public class EntranceResult extends BaseResult {

	public List<CollageExam> Collegeentranceexam;

	/**
	 * 大学考不同的年份
	 */
	public static class CollageExam {
		// 年份
		public String Year;
		// 同一年的类型不同的考试信息（根据类型不同，考试信息不同）：高考、高职等
		public List<YearExam> Items;
	}

	/**
	 * 同一年的类型不同的考试信息（根据类型不同，考试信息不同）：高考、高职等
	 */
	public static class YearExam {
		// 考试类型（高考、高职等）
		public String Typename;
		// 高考中的各考试内容
		public List<ExamContent> Items;
	}

	/**
	 * 高考详细分数
	 */
	public static class ExamContent {
		// 批次名称
		public String Batchname;
		// 分数
		public String Score;
		// 特招分数
		public String Spescore;
	}

}
