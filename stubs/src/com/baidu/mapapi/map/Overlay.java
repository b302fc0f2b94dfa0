// Stand-in for the Baidu map SDK's Overlay: the common type of everything kept in MapView.getOverlays().
package com.baidu.mapapi.map;

/**
 * A layer on the map.
 */
public abstract class Overlay {
}
