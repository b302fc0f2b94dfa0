/*
 * Maps function id strings to drawable resource ids using three static tables filled once in the
 * static block. One table is general, and a pair holds sent and received variants of the same id.
 * Each lookup returns the drawable id, or -1 when nothing matches.
 */
package cn.dallator.xxt2.common;

import cn.dallator.xxt2.R;

import java.util.HashMap;

public class ResourceManager {
	private static final HashMap<String, Integer> mRes = new HashMap<String, Integer>();
	private static final HashMap<String, Integer> mSendedRes = new HashMap<String, Integer>();
	private static final HashMap<String, Integer> mReceivedRes = new HashMap<String, Integer>();

	static {
		mRes.put("100", R.drawable.notice_old_icon13);
		mRes.put("101", R.drawable.icon_01_00);
		mRes.put("102", R.drawable.icon_02);
		mRes.put("103", R.drawable.icon_03);
		mRes.put("105", R.drawable.notice_old_icon4);
		mRes.put("106", R.drawable.notice_old_icon9);
		mRes.put("119", R.drawable.notice_old_icon29);

		// Id "108" lives only in the sent/received pair, so the one-argument lookup returns -1 for
		// it.
		mSendedRes.put("108", R.drawable.notice_old_icon16);
		mReceivedRes.put("108", R.drawable.notice_old_icon15);

		mRes.put("601", R.drawable.icon105);
		mRes.put("603", R.drawable.icon102);
	}

	/**
	 * 根据功能id返回对应的图标资源id
	 * 
	 * @param funcId
	 * @return 正常返回功能id对应的图标资源id, 没找到返回-1
	 */
	public static int getResourceIconByFunctionId(String funcId) {
		Integer resId = mRes.get(funcId);
		return resId == null ? -1 : resId;
	}

	/**
	 * 根据功能id和发送/接收状态返回对应的图标资源id
	 * 
	 * @param funcId
	 * @param type
	 * @return 正常返回功能id和发送/接收状态对应的图标资源id, 没找到返回-1
	 */
	public static int getResourceIconByFunctionId(String funcId, int type) {
		Integer resId = null;
		// A type other than DIRECTION_SEND (0) or DIRECTION_RECEIVE (1) leaves resId null and
		// yields -1; type 1 with "108" gives the received icon.
		switch (type) {
		case Constants.DIRECTION_SEND:
			resId = mSendedRes.get(funcId);
			break;
		case Constants.DIRECTION_RECEIVE:
			resId = mReceivedRes.get(funcId);
			break;
		default:
			break;
		}
		return resId != null ? resId : -1;
	}
}
