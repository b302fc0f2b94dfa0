/*
 * JSON parameters that add a page index and page size for paged requests.
 */
package cn.dallator.xxt2.framework.pojos.param;

/**
 * 带分页的参数
 */
public abstract class JPageParams extends cn.dallator.xxt2.framework.pojos.param.subbase.JParams {

	public int pageIdx;
	public int pageSize;
}
