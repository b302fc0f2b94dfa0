/*
 * Reply to the comment-list request: the meal date and its comments. Each Posts entry has no
 * Userid, unlike the comment type in GetMealResult.
 */
package cn.dallator.xxt2.module.dailyfood.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * 评论接口的结果集
 */
public class GetFoodCommentResult extends BaseResult
{
	public String Mealdate;
	public List<Posts> Posts;
   
    
	//评论体
	public static class Posts implements Serializable
	{
		public String Postid;
		public String Postdate;
		public String Content;
		public String Username;

	}
}
