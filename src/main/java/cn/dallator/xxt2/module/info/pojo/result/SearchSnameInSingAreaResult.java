/*
 * Response payload listing schools under Areasearchschool, reusing the Schoolinfo shape from
 * GetSchoolinfoResult.
 */
package cn.dallator.xxt2.module.info.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.util.List;

public class SearchSnameInSingAreaResult extends BaseResult
{
	public List<GetSchoolinfoResult.Schoolinfo> Areasearchschool;
}
