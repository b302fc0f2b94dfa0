/*
 * Concrete factory creating a new SchoolGeo or NormalGeo on each call.
 */
package cn.dallator.xxt2.module.map.geo;

public class ProduceGeo implements IGeoFactory{

	@Override
	public AbstractGeo getSchooGeo() {
		return new SchoolGeo();
	}

	@Override
	public AbstractGeo getNormalGeo() {
		return new NormalGeo();
	}
}
