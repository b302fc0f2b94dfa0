/*
 * Result holding a list of news categories, each a Cid and Cname string pair.
 */
package cn.dallator.xxt2.module.common.pojo.result;

import java.util.List;

public class CategoriesResult extends BaseResult {

	public List<NewsCategories> Categories;

	
	public static class NewsCategories
	{
		public String Cid;
		public String Cname;
	}
}
