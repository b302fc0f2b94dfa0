/*
 * Result holding a list of activity entries; each entry is Serializable and ORMLite-mapped, so it
 * can be passed around or stored as a row.
 */
package cn.dallator.xxt2.module.common.pojo.result;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

public class DoingsResult extends BaseResult{

	public List<ActivitysInfo> Activitys;

	
	public static class ActivitysInfo implements Serializable{
		/**
		 * Row id generated by the database, separate from the ActivityId string.
		 */
		@DatabaseField(generatedId = true, unique = true)
		int id;
		
		@DatabaseField
		public String ActivityId;
		@DatabaseField
		public String Title;

		@DatabaseField
		public String BigPic;
		@DatabaseField
		public String Sid;

		@DatabaseField
		public String CreateDate;
        @DatabaseField
        public String Summary;
		@DatabaseField
		public String StartTime;
		@DatabaseField
		public String EndTime;
		@DatabaseField
		public String Url;
		/**
		 * readStatus is an int, so it is 0 for a new entry until set.
		 */
		@DatabaseField
		public int readStatus;
	}
}
