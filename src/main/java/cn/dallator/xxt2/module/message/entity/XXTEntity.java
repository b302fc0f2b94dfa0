/*
 * One chat-list record for ORMLite: each @DatabaseField member is a column, mId is filled by the
 * database on insert and has no setter, and topNum has no annotation, so it lives only in memory.
 * Values arrive through plain setters or the eleven-argument constructor, and direction is meant
 * to hold one of the two DIRECTION constants.
 */
package cn.dallator.xxt2.module.message.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * 聊天记录holder---实体类
 */
public class XXTEntity {

	/**
	 * Values for the direction field; a new object starts at 0, which equals DIRECTION_SEND.
	 */
	public static final int DIRECTION_SEND = 0; // 发送

	public static final int DIRECTION_RECEIVE = 1; // 接收

	/**
	 * Only a getter exists; ORMLite writes the generated key here after an insert, and it reads 0
	 * before that.
	 */
	@DatabaseField(generatedId = true)
	private int mId;

	@DatabaseField
	private String uId; // 通讯录中的id

	@DatabaseField
	private String drawableId; // 头像id

	@DatabaseField
	private String content; // 内容

	@DatabaseField
	private String className; // 名称

	@DatabaseField
	private String time; // 日期

	@DatabaseField
	private String functionId;// 功能id

	@DatabaseField
	private boolean failureMsg = false; // 消息是否发送失败

	@DatabaseField
	private int readableSize = 0; // 未读数

	@DatabaseField
	private String fromId; // 发送者id

	@DatabaseField
	private String receverId; // 接收者id,如果群聊发送，为群id

	@DatabaseField
	private boolean isTop;// 是否置顶

	private int topNum = 0;// 置顶顺序

	@DatabaseField
	private int type; // 消息类型: text(内容)、pic（图片）、voice（语音消息）

	@DatabaseField
	private String messageid;// 唯一标识

	@DatabaseField
	private int direction; // 方向: 发送0、接收1

	@DatabaseField
	private String sid;// 学校Id

	@DatabaseField
	private String msgId;// 批量id

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getReceverId() {
		return receverId;
	}

	public void setReceverId(String receverId) {
		this.receverId = receverId;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(String drawableId) {
		this.drawableId = drawableId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public boolean isFailureMsg() {
		return failureMsg;
	}

	public void setFailureMsg(boolean failureMsg) {
		this.failureMsg = failureMsg;
	}

	public int getReadableSize() {
		return readableSize;
	}

	public void setReadableSize(int readableSize) {
		this.readableSize = readableSize;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	public int getmId() {
		return mId;
	}

	/**
	 * ORMLite builds objects through this no-argument constructor when it loads rows; fields keep
	 * their declared defaults, such as failureMsg false and readableSize 0, until the loaded
	 * columns are written in.
	 */
	public XXTEntity() {
	}

	/**
	 * Fills eleven fields from its arguments; receverId, messageid, direction, sid and msgId are
	 * not set here, so they stay null or 0, and a direction of 0 means DIRECTION_SEND.
	 */
	public XXTEntity(String uid, String drawableId, String content,
			String className, String time, String functionId,
			boolean failureMsg, int readableSize, String fromId, boolean isTop,
			int type) {
		super();
		this.uId = uid;
		this.drawableId = drawableId;
		this.content = content;
		this.className = className;
		this.time = time;
		this.functionId = functionId;
		this.failureMsg = failureMsg;
		this.readableSize = readableSize;
		this.fromId = fromId;
		this.isTop = isTop;
		this.type = type;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getTopNum() {
		return topNum;
	}

	public void setTopNum(int topNum) {
		this.topNum = topNum;
	}

	/**
	 * Lists every field, topNum included, although topNum is never stored.
	 */
	@Override
	public String toString() {
		return "XXTEntity [mId=" + mId + ", uId=" + uId + ", drawableId="
				+ drawableId + ", content=" + content + ", className="
				+ className + ", time=" + time + ", functionId=" + functionId
				+ ", failureMsg=" + failureMsg + ", readableSize="
				+ readableSize + ", fromId=" + fromId + ", receverId="
				+ receverId + ", isTop=" + isTop + ", topNum=" + topNum
				+ ", type=" + type + ", messageid=" + messageid
				+ ", direction=" + direction + ", sid=" + sid + ", msgId="
				+ msgId + "]";
	}

}
