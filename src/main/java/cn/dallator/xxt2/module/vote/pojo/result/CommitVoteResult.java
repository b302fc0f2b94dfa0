/*
 * Reply to a vote submission; it adds no fields to BaseResult.
 */
package cn.dallator.xxt2.module.vote.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

public class CommitVoteResult extends BaseResult{
    
}
