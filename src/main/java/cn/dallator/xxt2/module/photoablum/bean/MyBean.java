package cn.dallator.xxt2.module.photoablum.bean;

/**
 * Field names must match the JSON keys exactly, including avator, because Gson maps by field name.
 */
public class MyBean {
	
	/**
	 * 顶部头像url
	 */
	public String avator;
	/**
	 * 内容
	 */
	public String content;
	/**
	 * id
	 */
	public int id;
	/**
	 * 用户名
	 */
	public String name;
	/**
	 * 时间
	 */
	public String time;
	/**
	 * 图片url
	 */
	public String[] urls;
	
}
