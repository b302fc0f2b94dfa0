/*
 * Base class holding a point's latitude and longitude as the strings the server sends, for
 * subclasses to inherit.
 */
package cn.dallator.xxt2.module.map.geo;

/**
 * 地图上的一个点的坐标。字段名 Latitude、Longitude 与服务器回复的键名一致（Gson按字段名填充）。
 */
public abstract class AbstractGeo {
	private String Latitude;
	private String Longitude;

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}
}
