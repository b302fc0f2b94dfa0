/*
 * Result with no fields beyond those inherited from BaseResult.
 */
package cn.dallator.xxt2.module.common.pojo.result;

public class SetReceiveResult extends BaseResult {

}
