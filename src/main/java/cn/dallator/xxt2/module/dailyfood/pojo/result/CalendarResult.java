/*
 * Reply to the calendar request, holding one entry per day; each entry carries ORMLite
 * annotations, so days can be stored as rows with a generated id.
 */
package cn.dallator.xxt2.module.dailyfood.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import com.j256.ormlite.field.DatabaseField;

import java.util.List;

/**
 * 日历列表的结果集
 */
public class CalendarResult extends BaseResult
{

	public List<MealList> Meallist;
	
	
    
	//日历单日结果实体
	public static class MealList 
	{
		@DatabaseField(generatedId = true, unique = true)
        int        id;               //ormlite的id
		@DatabaseField
		public String Schoolid;	//学校ID
		@DatabaseField
		public String Mealdate;	//日期
		/**
		 * These flags are ints here, 1 for present and 0 for absent, while GetMealResult.MealInfo
		 * holds its flags as strings.
		 */
		@DatabaseField
		public int Isitem;         //是否有菜单或评论1-有0-没
		@DatabaseField
		public int Ispic;         //是否有图片1-有0-没
		
		
	}
	
    
   
}
