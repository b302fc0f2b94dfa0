/*
 * An empty base over JGetParams, keeping its type 0 and JSON parsing.
 */
package cn.dallator.xxt2.framework.pojos.param;

public abstract class JBaseGetParams extends JGetParams {

}
