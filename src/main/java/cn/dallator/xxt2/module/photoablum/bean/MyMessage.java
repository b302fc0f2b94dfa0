package cn.dallator.xxt2.module.photoablum.bean;

import java.util.List;

/**
 * 班级相册数据：code、msg 与相册条目列表 list。字段名与JSON键名一致（Gson按字段名填充）。
 */
public class MyMessage {
	/**
	 * 状态码
	 */
	public int code;
	/**
	 * 说明
	 */
	public String msg;
	/**
	 * 相册条目
	 */
	public List<MyBean> list;
}
