// Stand-in for the Baidu map SDK's Graphic: a geometry paired with the symbol it is drawn with.
package com.baidu.mapapi.map;

public class Graphic {

	private final Geometry mGeometry;
	private final Symbol mSymbol;

	public Graphic(Geometry geometry, Symbol symbol) {
		mGeometry = geometry;
		mSymbol = symbol;
	}
}
