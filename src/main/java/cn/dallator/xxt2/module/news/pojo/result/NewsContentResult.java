/*
 * Result type for one news item with its title, picture, body, ids and count, plus nested comments
 * that carry no database mapping.
 */
package cn.dallator.xxt2.module.news.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.util.List;

public class NewsContentResult extends BaseResult {
	public String Title;
	public String Pic;
	public String Content;
	
	public String Newsid;
	public String Postcount;
	public List<NewsComments> Comments;
	
	public static class NewsComments{
		public String Content;
		public String Createtime;
		public String Postname;
	}
}
