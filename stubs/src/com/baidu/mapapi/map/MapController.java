// Stand-in for the Baidu map SDK's MapController: sets the centre and zoom kept by its MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Moves the map of one {@link MapView}; the view keeps the values.
 */
public class MapController {

	private final MapView mMapView;
	private boolean mClickEnabled;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(float zoom) {
		mMapView.setZoom(zoom);
	}

	public void setCenter(GeoPoint center) {
		mMapView.setCenter(center);
	}

	public void enableClick(boolean enabled) {
		// Only stored in this stub and never read; in the SDK it turns map clicks on or off.
		mClickEnabled = enabled;
	}
}
