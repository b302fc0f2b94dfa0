/*
 * Result type carrying a list of news comments; ORMLite can also store each comment as a row keyed
 * by a generated integer id.
 */
package cn.dallator.xxt2.module.news.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import com.j256.ormlite.field.DatabaseField;

import java.util.List;

public class NewsCommentResult extends BaseResult {
	public List<NewsComment> Comments;
	
	public static class NewsComment{
		@DatabaseField(generatedId = true, unique = true)
	    int id;
		@DatabaseField
		public String Content;
		@DatabaseField
		public String Commentid;
		@DatabaseField
		public String Newsid;
		@DatabaseField
		public String Createtime;
		@DatabaseField
		public String Postname;
	}
}
