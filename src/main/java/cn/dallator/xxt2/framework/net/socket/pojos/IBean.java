package cn.dallator.xxt2.framework.net.socket.pojos;

/**
 * Socket 传输基类
 * 
 */
public interface IBean {
	/** 心跳 */
	public static final int HEARTBEAT = 1;
	/** 连接检查 */
	public static final int CONN_CHECK = 0x1101;
	/** 状态查询 */
	public static final int QUERY_STATUS = 0x1201;
	/** 状态上报 */
	public static final int STATUS_NOTICE_SERVER = 0x1202;

	/** 控制申请 */
	public static final int CONTROL_APPLY = 0x1102;
	/** 控制申请回复 */
	public static final int CONTROL_APPLY_SERVER = 0x1103;
	/** 放弃控制 */
	public static final int CONTROL_GIVE_UP = 0x1104;

	/** 截屏 */
	public static final int SCREENSHOT = 0x1301;
	/** 截屏 */
	public static final int SCREENSHOT_SERVER = 0x1302;
	/** 打开文件 */
	public static final int FILE_OPEN = 0x1303;
	/** 发送指令 */
	public static final int SEND_COMM = 0x1304;

	/** 文件 文本 */
	public static final int FILE_TXT = 0x1401;
	/** 文件 二进制 */
	public static final int FILE_BYTE = 0x1402;

	/**提交考试答案 */
	public static final int COMMIT_EXAM = 0x1501;
	/**发送考试答案 */
	public static final int COMM_EXAM = 0x1502;
	/** 通知学生下课 */
	public static final int NOTICE_STUDENT_EXIT= 0x1503;

	/** 普通信息 */
	public static final int TYPE_MSG_COMMON = -1;
	/** 教学信息 */
	public static final int TYPE_MSG_XX = 2;

	/** 控制客户端发送 */
	public static final int GROUP_CLIENT_REQUEST = 0;
	/** 控制服务器发送 */
	public static final int GROUP_SERVER_REQUEST = 1;
	/** 控制客户端回复 */
	public static final int GROUP_CLIENT_RESPONSE = 2;
	/** 控制服务器回复 */
	public static final int GROUP_SERVER_RESPONSE = 3;

	/** 时间戳 */
	public long getTag();

	/** 数据类型 */
	public byte getType();

	/** 数据组 */
	public byte getGroup();

	/** 数据 Sn */
	public int getSN();
}
