/*
 * Request with action "ac=getvoteresult" whose reply is parsed as VoteExamListResult; themeId
 * chooses the vote and is null until a caller sets it.
 */
package cn.dallator.xxt2.module.vote.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JPostParams;
import cn.dallator.xxt2.module.vote.pojo.result.VoteExamListResult;

public class VoteExamParams extends JPostParams {
    
    /**
     * 投票Id
     */
    public String themeId;
    
    public VoteExamParams(){}
    
    @Override
    public Class<? extends IResult> getResultClass() {
        return VoteExamListResult.class;
    }

    @Override
    public String getAction() {
        return "ac=getvoteresult";
    }
}
