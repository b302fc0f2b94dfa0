/*
 * Base type for every parsed reply. Result and Message match JSON keys by exact field name. The
 * transient tag is set after parsing and is kept out of JSON.
 */
package cn.dallator.framework.pojos;

/**
 * 所有请求结果的基类<br/>
 * 服务器应答的JSON: {"Result":0,"Message":"...",...}, 0 表示成功
 */
public class IResult {
	/** 结果码, 0 为成功 */
	public int Result;
	/** 服务器附带的消息 */
	public String Message;
	/** 请求参数的tag, 不参与JSON(应答解析和缓存) */
	private transient Object mTag;

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " Result: " + Result + ", Message: " + Message;
	}
}
