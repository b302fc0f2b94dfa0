/*
 * Plain map point record holding an id, a points string and a name as text, with getters, setters
 * and a toString listing all three; it is the element type of the Mappoint list in
 * GetCityMapPointResult.
 */
package cn.dallator.xxt2.module.map.geo;

public class NormalGeo extends AbstractGeo {
	private String Mappointid;
	private String Mappoints;
	private String Mappointname;

	public String getMappointid() {
		return Mappointid;
	}

	public void setMappointid(String mappointid) {
		Mappointid = mappointid;
	}

	public String getMappoints() {
		return Mappoints;
	}

	public void setMappoints(String mappoints) {
		Mappoints = mappoints;
	}
	public String getMappointname() {
		return Mappointname;
	}

	public void setMappointname(String mappointname) {
		Mappointname = mappointname;
	}

	@Override
	public String toString() {
		return "NormalGeo [Mappointid=" + Mappointid + ", Mappoints="
				+ Mappoints + ", Mappointname=" + Mappointname + "]";
	}
}
