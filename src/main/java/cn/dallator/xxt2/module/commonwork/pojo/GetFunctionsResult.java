/*
 * Result of the functions request, adding a Functions string to the base result fields.
 */
package cn.dallator.xxt2.module.commonwork.pojo;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

public class GetFunctionsResult extends BaseResult{

	public String Functions;
}
