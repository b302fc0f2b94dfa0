/*
 * Request params for ac=getvotelist, paired with VoteThemeListResult as the result type. It adds
 * no fields of its own, so the body is whatever JPostParams supplies.
 */
package cn.dallator.xxt2.module.vote.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JPostParams;
import cn.dallator.xxt2.module.vote.pojo.result.VoteThemeListResult;

/**
 * Fetches the votes whose voters include the current identity (the request's code). The votes
 * arrive in VoteThemeListResult.themes.
 */
public class VoteThemeListParams extends JPostParams {

    /**
     * There are no fields to set, so the empty constructor is all a caller needs.
     */
    public VoteThemeListParams(){}

    @Override
    public Class<? extends IResult> getResultClass() {
        return VoteThemeListResult.class;
    }

    @Override
    public String getAction() {
        return "ac=getvotelist";
    }
}
