/*
 * Request parameters for a GET that fetches templates; which reply type is used depends on
 * Functionid.
 */
package cn.dallator.xxt2.module.template.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.template.pojo.result.GetTemplateResult;
import cn.dallator.xxt2.module.template.pojo.result.PreTemplateResult;

public class GetTemplateParams extends JBaseGetParams {
	public String	Functionid;
	public String	Groupid;
	public String	Id;
	public String	Templateid;
	public String	type;

	@Override
	public String getAction() {
		return "ac=gettemplate";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		// Functionid must be set before this is called. "101" maps to GetTemplateResult, "106" to
		// PreTemplateResult, and any other value returns null.
		if (Functionid.equals("101")) {
			return GetTemplateResult.class;
		} else if (Functionid.equals("106")) {
			return PreTemplateResult.class;
		}
		return null;
	}

}
