/*
 * Request with action "ac=getvotetype", answered by VoteTypeResult, that sends a user identity id
 * and a school id.
 */
package cn.dallator.xxt2.module.vote.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JPostParams;
import cn.dallator.xxt2.module.vote.pojo.result.VoteTypeResult;

public class VoteTypeParams extends JPostParams {
    
    public VoteTypeParams () {}

    @Override
    public Class<? extends IResult> getResultClass() {
        return VoteTypeResult.class;
    }

	@Override
	public String getAction() {
		return "ac=getvotetype";
	}
	/**用户身份Id*/
	public String id;
	
	/**学校Id*/
	public String schoolId;
	
	/**
	 * Returns true for every instance, whatever its fields hold.
	 */
	@Override
	public boolean isCacheNewest() {
		return true;
	}
}
