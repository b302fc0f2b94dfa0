/*
 * Carries one meal item to be submitted: its name, a meal type code, and lists of picture URLs and
 * content lines held in the nested Pic and Context types. The nested types are Serializable too,
 * so the whole object can be serialized.
 */
package cn.dallator.xxt2.module.dailyfood.pojo.params;

import java.io.Serializable;
import java.util.List;

/**
 * 提交菜单的参数
 */
public class AddFoodParams implements Serializable
{
	public String Itemname; //餐名
	/**
	 * Only the codes 1, 2 and 3 are given meaning; nothing here checks the range.
	 */
	public int Itemtype;    //1-早饭 2-午饭 3-晚饭
	public List<Pic> Pics;  //图片
	public List<Context> Contents; //内容
	
	
	public String getItemname()
	{
		return Itemname;
	}
	public void setItemname(String itemname)
	{
		Itemname = itemname;
	}
	public int getItemtype()
	{
		return Itemtype;
	}
	public void setItemtype(int itemtype)
	{
		Itemtype = itemtype;
	}
	public List<Pic> getPics()
	{
		return Pics;
	}
	public void setPics(List<Pic> pics)
	{
		Pics = pics;
	}
	public List<Context> getContents()
	{
		return Contents;
	}
	public void setContents(List<Context> contents)
	{
		Contents = contents;
	}
	

   public static class Pic implements Serializable
   {
	   public String Url;
   }
   
   public static class Context implements Serializable
   {
	   public String Item;
   }
}
