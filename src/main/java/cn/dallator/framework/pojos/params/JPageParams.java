/*
 * Parameter base adding public page index and page size fields; both are 0 until a subclass or
 * caller sets them.
 */
package cn.dallator.framework.pojos.params;

import cn.dallator.xxt2.framework.pojos.param.JParams;

/**
 * 分页ReqParams基类,继承该基类可以获取与分页相关的参数</br> 避免了在继承该类的ReqParams重复声明这些分页参数
 * 
 *
 */
public abstract class JPageParams extends JParams {
    public int pageIdx;
    public int pageSize;
}
