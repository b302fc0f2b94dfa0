/*
 * Publishing reply that adds only themeId, the new vote's id.
 */
package cn.dallator.xxt2.module.vote.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

public class PublishVoteResult extends BaseResult {
	/**
	 * 投票发布之后返回的VoteID
	 */
	public String themeId;
	
}
