/*
 * Request with action "ac=submitvote" whose reply is CommitVoteResult; themeId names the vote and
 * items holds the chosen option ids, both null until a caller sets them.
 */
package cn.dallator.xxt2.module.vote.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.vote.pojo.result.CommitVoteResult;

import java.util.ArrayList;

/**
 * 
* @ClassName: CommitVoteParams
* @Description: 提交投票
*
 */
public class CommitVoteParams extends JBasePostParams {
    /** 投票Id */
    public String themeId;
    /** 选中的选项Id */
    public ArrayList<String> items;

    @Override
    public String getAction() {
        return "ac=submitvote";
    }
    @Override
    public Class<? extends IResult> getResultClass() {
        return CommitVoteResult.class;
    }
    
}
