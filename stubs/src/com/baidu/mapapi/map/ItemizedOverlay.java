// Stand-in for the Baidu map SDK's ItemizedOverlay: a layer of markers that keeps its items; subclasses override onTap.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * A layer of markers. Items without a marker of their own use the default marker.
 */
public class ItemizedOverlay extends Overlay {

	private final Drawable mDefaultMarker;
	private final MapView mMapView;
	private final List<OverlayItem> mItems = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		mDefaultMarker = defaultMarker;
		mMapView = mapView;
	}

	public void addItem(OverlayItem item) {
		mItems.add(item);
	}

	public OverlayItem getItem(int index) {
		return mItems.get(index);
	}

	/** Called when the item at index is tapped; true when the tap is handled. */
	protected boolean onTap(int index) {
		// Nothing in this stub ever calls it, since no markers are drawn; the SDK calls it when a
		// marker is tapped.
		return false;
	}

	/** Called when the map is tapped at pt; true when the tap is handled. */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
