/*
 * Reply for GetMappointSchoolParams: base result fields plus a Mappointschool list, each entry
 * pairing a Type string with a nested School of name, info and picture text.
 */
package cn.dallator.xxt2.module.map.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.util.ArrayList;

public class GetMappointSchoolResult extends BaseResult {
	public ArrayList<MappointSchool> Mappointschool;
	
	/**
	 * Static, so it can be built without an outer result instance.
	 */
	public static class MappointSchool {
		public String Type;
		public School School;
		@Override
		public String toString() {
			return "MappointSchool [Type=" + Type + ", School=" + School + "]";
		}
		
	}
	
	public static class School {
		public String Schoolname;
		public String Info;
		public String Pic;
		@Override
		public String toString() {
			return "School [Schoolname=" + Schoolname + ", Info=" + Info
					+ ", Pic=" + Pic + "]";
		}
		
	}

	
}
