/*
 * Common base for the result types here; FLAG_SUCCESS names the value 0.
 */
package cn.dallator.xxt2.module.common.pojo.result;

import cn.dallator.framework.pojos.IResult;

public class BaseResult extends IResult {
	public final static int FLAG_SUCCESS = 0;


}
