package cn.dallator.framework.pojos.params;

/**
 * POST请求参数(与JPostParams相同的实现)<br/>
 * DO_TYPE - DO_POST=0
 *
 */
public abstract class JBasePostParams extends JPostParams {

}
