/*
 * An empty base over JPostParams, keeping its type 0 and JSON parsing.
 */
package cn.dallator.xxt2.framework.pojos.param;

public abstract class JBasePostParams extends JPostParams {

}
