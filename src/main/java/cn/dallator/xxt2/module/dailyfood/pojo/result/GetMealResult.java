/*
 * Reply to the meal request: SumPost counts the comments, and MealInfo nests the day's vote
 * counts, flags, comments and meal items. Each item has its own picture and content lists.
 * FoodItems, Pic and Context repeat the fields of AddFoodParams, but unlike those types they are
 * not Serializable.
 */
package cn.dallator.xxt2.module.dailyfood.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * 用餐结果体
 */
public class GetMealResult extends BaseResult
{
	public MealInfo Meal;
	public int SumPost;//评论总数
	
	
	public static class MealInfo
	{
		public String Schoolid; //学校ID
		public String Mealdate; //今天的日期
		public String Lastdate;//最后修改日期
		public int Goods;       //good个数
		public int Bads;        //bad个数
		/**
		 * These flags are strings here, while CalendarResult.MealList holds the same flags as
		 * ints.
		 */
		public String Ispic;       //是否有图片
		public String Isitem;       //是否有菜单
		public String Userid;       //最后修改人
		public List<Posts> Posts;//评论体
		public List<FoodItems> Items; //早中晚
		
		
		
		//评论体
		public static class Posts implements Serializable
		{
			public String Postid;
			public String Postdate;
			public String Content;
			public String Username;
			public String Userid;

		}
		
		//餐点内容
		public static class FoodItems
		{
			public String Itemname; //餐名
			public int Itemtype;    //1-早饭 2-午饭 3-晚饭
			public List<Pic> Pics;  //图片
			public List<Context> Contents; //内容
		
			
		   public static class Pic
		   {
			   public String Url;
		   }
		   
		   public static class Context
		   {
			   public String Item;
		   }
			
		}

	}

   
    
	
    
	
    
}
