// Stand-in for the Baidu map SDK's GraphicsOverlay: a layer that keeps the graphics given to it.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of shapes (lines, polygons) on one map.
 */
public class GraphicsOverlay extends Overlay {

	private final MapView mMapView;
	private final List<Graphic> mGraphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
		mMapView = mapView;
	}

	/** Adds a graphic to this layer. */
	public void setData(Graphic graphic) {
		// Only kept in the list here; nothing draws it, unlike the SDK.
		mGraphics.add(graphic);
	}
}
