/*
 * A heartbeat request: its uids, time and code fields are serialized as a JSON object, encoded in
 * gb2312, and sent as the content after the header that INetParams builds with sn 0x1001.
 */
package cn.dallator.xxt2.framework.net.socket.net;

import cn.dallator.xxt2.framework.net.socket.SocketConstants;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatParams extends INetParams {
	public String uids;
	public String code;
	public long time;
	
	public static final int FLAG_MSG_NOTICE = 1;
	public static final int FLAG_MSG_CHAT = 2;
	public static final int FLAG_MSG_ALL = 3;
	
	public HeartbeatParams() {
		sn = 0x1001;
		group = 0;
		type = -1;
	}
	
	@Override
	public byte[] getPacket() {
		System.out.println("udp包头：" + "==sn:" + sn + "--group:" + group + "--type:" + type);
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("uids", uids);
			obj.put("time", time);
			obj.put("code", code);
			// If serialization fails, content keeps its previous value, which is null on a fresh
			// object, so only the header is sent.
			content = obj.toString().getBytes(SocketConstants.ENCODING);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return super.getPacket();
	}
}
