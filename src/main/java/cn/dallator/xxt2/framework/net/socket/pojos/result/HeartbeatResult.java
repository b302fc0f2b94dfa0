package cn.dallator.xxt2.framework.net.socket.pojos.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

/**
 * 获取心跳后的数据返回类
 * 
 */
public class HeartbeatResult extends BaseResult {

	/** 消息类型 */
	public int type;
	/** 时间戳 */
	public long time;
	/** 用户id */
	public String uid;

}
