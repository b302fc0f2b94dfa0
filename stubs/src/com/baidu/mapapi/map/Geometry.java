// Stand-in for the Baidu map SDK's Geometry: keeps the points of a poly-line.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {

	private GeoPoint[] mPoints;

	public Geometry() {
	}

	/** Makes this geometry a line through the given points, in order. */
	public void setPolyLine(GeoPoint[] points) {
		mPoints = points;
	}
}
