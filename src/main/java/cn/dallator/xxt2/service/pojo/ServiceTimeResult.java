/*
 * Carries a server-supplied timestamp string alongside the inherited BaseResult fields.
 */
package cn.dallator.xxt2.service.pojo;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

public class ServiceTimeResult extends BaseResult{
	public String Timestamp;
}
