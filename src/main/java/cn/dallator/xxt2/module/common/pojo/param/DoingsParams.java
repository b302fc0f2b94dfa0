/*
 * GET parameters whose reply is parsed as DoingsResult, carrying Mobile, LastDate, Schoolid and
 * Id.
 */
package cn.dallator.xxt2.module.common.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.common.pojo.result.DoingsResult;

public class DoingsParams extends JBaseGetParams
{
	public String Mobile;
	public String LastDate;
	
	public String Schoolid;
	public String Id;


	@Override
	public String getAction() {
		// The action is the empty string, so this class supplies no ac= value.
		return "";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return DoingsResult.class;
	}
}
