/*
 * JSON parameters fixed to request type 0; the final getter blocks overriding.
 */
package cn.dallator.xxt2.framework.pojos.param;

/**
 * 获取JSON类型参数的GET参数
 * 
 */
public abstract class JGetParams extends cn.dallator.xxt2.framework.pojos.param.subbase.JParams {

	
    public final int getDoType() {
        return 0;
    }

}
