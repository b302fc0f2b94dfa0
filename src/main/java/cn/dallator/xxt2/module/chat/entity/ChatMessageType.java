package cn.dallator.xxt2.module.chat.entity;

/**
 *	  数据库 messagetype 类型
 */
public class ChatMessageType {
	// 文本
	public static final int MESSAGE_TYPE_TEXT = 0;
	
	// 相册
	public static final int MESSAGE_TYPE_IMG = 1;
	
	// 语音
	public static final int MESSAGE_TYPE_AUDIO = 2;
	
	// 表情
	public static final int MESSAGE_TYPE_FACE = 3;
}
