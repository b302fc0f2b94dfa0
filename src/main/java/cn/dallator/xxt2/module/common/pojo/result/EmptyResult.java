package cn.dallator.xxt2.module.common.pojo.result;

/**
 * <p>根本没数据</p>
 */
public class EmptyResult extends BaseResult {

}
