/*
 * Reply to the add-template request, carrying the new Templateid.
 */
package cn.dallator.xxt2.module.template.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

public class TemplateResult extends BaseResult {
	public String	Templateid;

}
