/*
 * Request parameters for the "ac=getnoticemsg" action, whose reply is typed as RefreshMsgResult;
 * the public fields carry the fetch type, message type, filter date, school Id and function Id.
 */
package cn.dallator.xxt2.module.message.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.message.pojo.result.RefreshMsgResult;

public class RefreshMsgParams extends JBasePostParams {

	/**
	 * The two pairs of constants reuse the same strings, "0" and "1", so a value alone cannot tell
	 * which pair it came from.
	 */
	public static final String SEND_NOTICE = "0";
	public static final String RECEIVE_NOTICE = "1";
	public static final String NOTICE_PARENT = "0";
	public static final String NOTICE_TEACHER = "1";
	
	@Override
	public String getAction() {
		return "ac=getnoticemsg";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return RefreshMsgResult.class;
	}

	//WebService参数
	/** 获取数据类型 */
	public String GetType;
	/** 消息类型 */
	public String Type;
	/** 筛选日期 */
	public String Sdate;
	/** 学校id */
	public String Id;
	/** 功能ID */
	public String Functionid;
}
