/*
 * Response model for group management calls: adds the returned Groupid to BaseResult.
 */
package cn.dallator.xxt2.module.group.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

public class UpdateGroupResult extends BaseResult {

	public String Groupid;
	
}
