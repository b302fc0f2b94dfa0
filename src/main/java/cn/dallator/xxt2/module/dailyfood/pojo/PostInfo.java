/*
 * Holds one meal comment as an ORMLite-mapped row, with the school, meal date, comment id, time,
 * text and author stored as public string columns.
 */
package cn.dallator.xxt2.module.dailyfood.pojo;

import com.j256.ormlite.field.DatabaseField;

/**
 * 评论消息体
 */
public class PostInfo
{
	/**
	 * ORMLite assigns this id on insert, so a new row leaves it unset.
	 */
	@DatabaseField(generatedId = true, unique = true)
    int        id;               //ormlite的id
	@DatabaseField
	public String Mealdate; //今天的日期
	@DatabaseField
	public String Postid;   //评论id
	@DatabaseField
	public String Postdate; //评论时间
	@DatabaseField
	public String Content;  //评论内容
	@DatabaseField
	public String Username; //评论人姓名
	@DatabaseField
	public String Userid; //评论人
	@DatabaseField
	public String Schoolid; //学校ID
	

}
