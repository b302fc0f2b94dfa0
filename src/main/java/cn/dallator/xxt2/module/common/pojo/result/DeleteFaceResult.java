/*
 * Result carrying only an Id string on top of BaseResult.
 */
package cn.dallator.xxt2.module.common.pojo.result;

public class DeleteFaceResult extends BaseResult {
	
	public String Id;

}
