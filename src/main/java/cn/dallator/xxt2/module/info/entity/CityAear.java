/*
 * Plain ORMLite-mapped record for one area: id, name, primary and middle school values, and
 * longitude and latitude, all kept as strings in columns marked with @DatabaseField. Values come
 * in through the full constructor, and only latitude has a setter.
 */
package cn.dallator.xxt2.module.info.entity;

import com.j256.ormlite.field.DatabaseField;

public class CityAear {
	@DatabaseField
	private String Areaid;
	@DatabaseField
	private String Areaname;
	@DatabaseField
	private String Primaryschool;
	@DatabaseField
	private String Middleschool;
	@DatabaseField
	private String Longitude;
	@DatabaseField
	private String Latitude;

	/**
	 * ORMLite builds objects from rows through a no-argument constructor, so this one must stay.
	 */
	public CityAear() {
	}

	public CityAear(String areaid, String areaname, String primaryschool, String middleschool, String longitude, String latitude) {
		super();
		Areaid = areaid;
		Areaname = areaname;
		Primaryschool = primaryschool;
		Middleschool = middleschool;
		Longitude = longitude;
		Latitude = latitude;
	}

	public String getAreaid() {
		return Areaid;
	}

	public String getAreaname() {
		return Areaname;
	}

	public String getPrimaryschool() {
		return Primaryschool;
	}

	public String getMiddleschool() {
		return Middleschool;
	}

	public String getLongitude() {
		return Longitude;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order; a null field prints as "null".
		return "CityAear [Areaid=" + Areaid + ", Areaname=" + Areaname + ", Primaryschool=" + Primaryschool + ", Middleschool=" + Middleschool
				+ ", Longitude=" + Longitude + ", Latitude=" + Latitude + "]";
	}
}
