/*
 * Response payload wrapping one Schoolinfo record whose ten fields are all strings, including
 * coordinates, contact details and LastYearScore.
 */
package cn.dallator.xxt2.module.info.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

public class GetSchoolinfoResult extends BaseResult
{
	public Schoolinfo Schoolinfo;

	public static class Schoolinfo
	{
		public String	Schoolname;
		public String	Schoolid;
		/**
		 * Longitude and Latitude stay strings, so any numeric or map use must parse them first.
		 */
		public String	Longitude;
		public String	Latitude;
		public String	Pic;
		public String	Address;
		public String	Info;
		public String	Phone;
		public String	Kind;
		public String	LastYearScore;
		/**
		 * Lists all ten fields in declaration order, for logging or debugging.
		 */
		@Override
		public String toString() {
			return "Schoolinfo [Schoolname=" + Schoolname + ", Schoolid=" + Schoolid + ", Longitude=" + Longitude
					+ ", Latitude=" + Latitude + ", Pic=" + Pic + ", Address=" + Address + ", Info=" + Info
					+ ", Phone=" + Phone + ", Kind=" + Kind + ", LastYearScore=" + LastYearScore + "]";
		}
		
	}
}
