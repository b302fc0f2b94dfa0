/*
 * Second holder of int and string constants: contact group codes, send and receive direction
 * codes, a version string, a data key, fragment ids and a request key.
 */
package cn.dallator.xxt2.common;

/**
 * 常量类
 *
 *
 */
public class Constants {
	public static final int GROUP_TEACHER = 0;//老师
	public static final int GROUP_PARENT = 1;//家长
	public static final int GROUP_MANAGER = 2;//学校管理
	public static final int DIRECTION_SEND = 0;//发送
	public static final int DIRECTION_RECEIVE = 1;//接收
	
	public static final int INVALID = -1;
	
	public static final String VERSION_TIME = "0150";
	
	public static final String FLAG_DATA = "flag_data";
	
	/**
	 * Fragment ids are distinct values compared by equality; 0x60 equals 0x40 | 0x20, so they
	 * cannot be combined as bit flags.
	 */
	public static final int FRAGMENT_SETTING = 0x120;
	public static final int FRAGMENT_CONTACT = 0x100;
	public static final int FRAGMENT_CONTCT_GROUP = 0x80;
	public static final int FRAGMENT_CHILDREN = 0x60;
	public static final int FRAGMENT_WORK = 0x40;
	public static final int FRAGMENT_XXT = 0x20;
	
	/* 网络数据传输加密KEY */
	public final static String REQUEST_KEY = "YOUR_REQUEST_KEY";
}
