// Stand-in for the Baidu map SDK's MKMapStatus: the map state handed to status listeners.
package com.baidu.mapapi.map;

/**
 * The state of the map after a change.
 */
public class MKMapStatus {

	/** Zoom level. */
	public float zoom;
}
