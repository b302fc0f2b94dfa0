// Stand-in for the Baidu map SDK's MapView: a plain ViewGroup that keeps its overlays, centre and zoom; it draws no map.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Holds the overlays put on the map, the map centre and the zoom level. Child views (pop-ups)
 * are added with {@link MapView.LayoutParams}, which keep the point they are anchored to.
 * Status listeners hear every change of centre or zoom made through the controller.
 */
public class MapView extends FrameLayout {

	private static final String KEY_ZOOM = "mapview_zoom";
	private static final String KEY_LAT = "mapview_lat";
	private static final String KEY_LON = "mapview_lon";

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final List<MKMapStatusChangeListener> mStatusListeners = new ArrayList<MKMapStatusChangeListener>();
	private final MapController mController = new MapController(this);
	private GeoPoint mCenter;
	private float mZoom;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	/** The overlays on the map, in drawing order; callers add, remove and clear it directly. */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void regMapStatusChangeListener(MKMapStatusChangeListener listener) {
		mStatusListeners.add(listener);
	}

	/** Redraws the map after its overlays changed; there is nothing to draw here. */
	public void refresh() {
		invalidate();
	}

	/**
	 * Empty in this stub, for onResume too; in the Baidu SDK these pause and resume the map's
	 * rendering with the activity.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	/** Drops the overlays and listeners; the view is not used after this. */
	public void destroy() {
		// Only the two lists are emptied here; the Baidu SDK's destroy also frees the map engine
		// behind the view.
		mOverlays.clear();
		mStatusListeners.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putFloat(KEY_ZOOM, mZoom);
		if (mCenter != null) {
			outState.putInt(KEY_LAT, mCenter.getLatitudeE6());
			outState.putInt(KEY_LON, mCenter.getLongitudeE6());
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}
		if (savedInstanceState.containsKey(KEY_ZOOM)) {
			mZoom = savedInstanceState.getFloat(KEY_ZOOM);
		}
		if (savedInstanceState.containsKey(KEY_LAT) && savedInstanceState.containsKey(KEY_LON)) {
			mCenter = new GeoPoint(savedInstanceState.getInt(KEY_LAT), savedInstanceState.getInt(KEY_LON));
		}
	}

	void setCenter(GeoPoint center) {
		mCenter = center;
		notifyStatusChange();
	}

	void setZoom(float zoom) {
		mZoom = zoom;
		notifyStatusChange();
	}

	private void notifyStatusChange() {
		MKMapStatus status = new MKMapStatus();
		// Only the zoom is filled in by this stub; the SDK's status also carries the map centre.
		status.zoom = mZoom;
		for (MKMapStatusChangeListener listener : new ArrayList<MKMapStatusChangeListener>(mStatusListeners)) {
			listener.onMapStatusChange(status);
		}
	}

	/**
	 * Layout of a child view anchored to a map point, shifted by (x, y) pixels, with the given
	 * alignment flags.
	 */
	public static class LayoutParams extends FrameLayout.LayoutParams {

		public GeoPoint point;
		public int x;
		public int y;
		public int align;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int align) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.align = align;
		}
	}
}
