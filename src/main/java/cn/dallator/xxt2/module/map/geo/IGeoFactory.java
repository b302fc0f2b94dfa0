/*
 * Factory contract returning a fresh school or plain map point object.
 */
package cn.dallator.xxt2.module.map.geo;

public interface IGeoFactory {
	AbstractGeo getSchooGeo();
	AbstractGeo getNormalGeo();
}
