/*
 * JSON parameters fixed to request type 1, which subclasses cannot override.
 */
package cn.dallator.xxt2.framework.pojos.param;

/**
 * 带额外参数的GET参数
 */
public abstract class JGetExParams extends cn.dallator.xxt2.framework.pojos.param.subbase.JParams {

    public final int getDoType() {
        return 1;
    }

}
