package cn.dallator.xxt2.module.message.pojo;

/**
 * 聊天消息发送/上传请求的标签，结果或异常回调时用于找回对应的本地消息
 */
public class upLoadTag {
	/** 本地消息id */
	public String msgId;
	/** 消息类型：1 图片，2 语音，0/3 文本或表情 */
	public int msgType;
	/** 上传的本地文件路径 */
	public String localFileName;
}
