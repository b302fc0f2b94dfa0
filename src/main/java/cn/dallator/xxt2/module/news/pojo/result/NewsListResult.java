/*
 * Result type listing news items, each of which ORMLite can map to a table row keyed by a
 * generated id. Both classes implement Serializable, so the whole list or a single item can be
 * passed on through Java serialization.
 */
package cn.dallator.xxt2.module.news.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

public class NewsListResult extends BaseResult implements Serializable{

	public List<NewsList> News;

	public static class NewsList implements Serializable{
		@DatabaseField(generatedId = true, unique = true)
	    int id;
		@DatabaseField
		public String Cid;
		@DatabaseField
		public String Newsid;
		@DatabaseField
		public String Title;
		@DatabaseField
		public String Minpic;
		@DatabaseField
		public String Pic;
		@DatabaseField
		public String Url;
		@DatabaseField
		public String Istop;
		@DatabaseField
		public String Commcount;
		@DatabaseField
		public String Desc;
		@DatabaseField
		public String Createtime;
	}
}
