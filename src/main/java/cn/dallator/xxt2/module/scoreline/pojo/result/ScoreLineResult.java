package cn.dallator.xxt2.module.scoreline.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * 分数线信息
 */
public class ScoreLineResult extends BaseResult {
	// 分数线类型列表
	public List<ScoreLine> Scoreline;

	/**
	 * 分数线基本信息
	 */
	public static class ScoreLine implements Serializable {
		// 分数线类型id
		public String Scorelinetype;
		// 分数线类型名称
		public String Scorelinename;
		// 分数线Id
		public String Scorelineid;
	}
}
