package cn.dallator.xxt2.framework.pojos.param;

/**
 * JSON parameters fixed to request type 0, the same value as JGetParams.
 */
public abstract class JPostParams extends cn.dallator.xxt2.framework.pojos.param.subbase.JParams {

	
    public final int getDoType() {
        return 0;
    }
}
