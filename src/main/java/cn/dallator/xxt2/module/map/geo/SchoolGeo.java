/*
 * School map point record holding a name, an id and a picture string, with getters and setters;
 * ProduceGeo.getSchooGeo hands it out with every field null.
 */
package cn.dallator.xxt2.module.map.geo;

public class SchoolGeo extends AbstractGeo {

	private String Schoolname;
	private String Schoolid;
	private String Pic;
	public String getSchoolname() {
		return Schoolname;
	}

	public void setSchoolname(String schoolname) {
		Schoolname = schoolname;
	}

	public String getSchoolid() {
		return Schoolid;
	}

	public void setSchoolid(String schoolid) {
		Schoolid = schoolid;
	}

	public String getPic() {
		return Pic;
	}

	public void setPic(String pic) {
		Pic = pic;
	}

	@Override
	public String toString() {
		// The text adds name and id again through their getters, so each appears twice.
		return "SchoolGeo [Schoolname=" + Schoolname + ", Schoolid="
				+ Schoolid + ", Pic=" + Pic + ", getSchoolname()="
				+ getSchoolname() + ", getSchoolid()=" + getSchoolid() + "]";
	}
	
}
