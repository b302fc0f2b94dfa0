package cn.dallator.framework.pojos.params;

/**
 * Get请求参数(与JGetParams相同的实现)
 * 
 *
 */
public abstract class JBaseGetParams extends JGetParams {

}
