// The replacement push server (the identities' Pushserver "host:port", UDP on the HTTP port's number): answers the
// app's heartbeats and pushes to the device of an identity: type 1 when a message is stored for it, type 4 when its
// account logs in elsewhere.
//
// Packets (the app's framework/net/socket): a 7-byte header, then GB2312 JSON. From the app: 'Y', length (2 bytes,
// of the content), type, group, sn (2 bytes; 0x1001 heartbeat), content {"uids":"id1,id2","time":ms,"code":"..."}.
// To the app: 'Y', length, group, type, sn 0x1002, content {"type":t,"time":ms,"uid":"..."}.
package cn.dallator.xxt2.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer implements Messages.Pusher {

	static final Charset GB2312 = Charset.forName("GB2312");
	static final int SN_HEARTBEAT = 0x1001, SN_REPLY = 0x1002;

	private final Store store;
	private final DatagramSocket socket;
	/** The device address each identity's heartbeat last came from. */
	private final Map<String, SocketAddress> devices = new ConcurrentHashMap<String, SocketAddress>();
	/** The uids of the last heartbeat received. */
	public volatile String lastUids;

	PushServer(Store store, int port) throws IOException {
		this.store = store;
		socket = new DatagramSocket(new InetSocketAddress("localhost", port));
		Thread thread = new Thread(this::receive, "push-server");
		thread.setDaemon(true);
		thread.start();
		store.messages.pusher = this;
	}

	void stop() {
		store.messages.pusher = null;
		socket.close();
	}

	private void receive() {
		byte[] buf = new byte[8192];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(packet);
				int length = ((buf[1] & 0xff) << 8) | (buf[2] & 0xff);
				int sn = ((buf[5] & 0xff) << 8) | (buf[6] & 0xff);
				if (packet.getLength() < 7 || buf[0] != 'Y' || sn != SN_HEARTBEAT || 7 + length > packet.getLength()) {
					continue;
				}
				JsonObject heartbeat = JsonParser.parseString(new String(buf, 7, length, GB2312)).getAsJsonObject();
				String uids = heartbeat.get("uids").getAsString();
				lastUids = uids;
				for (String uid : uids.split(",")) {
					devices.put(uid, packet.getSocketAddress());
				}
				send(packet.getSocketAddress(), 0, uids);
			} catch (Exception e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void push(int type, String uid) {
		SocketAddress device = devices.get(uid);
		if (device != null) {
			send(device, type, uid);
		}
	}

	private void send(SocketAddress to, int type, String uid) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.addProperty("time", System.currentTimeMillis());
		o.addProperty("uid", uid);
		byte[] content = o.toString().getBytes(GB2312);
		byte[] packet = new byte[7 + content.length];
		packet[0] = 'Y';
		packet[1] = (byte) (content.length >> 8);
		packet[2] = (byte) content.length;
		packet[3] = 3; // group: server reply
		packet[4] = (byte) type;
		packet[5] = (byte) (SN_REPLY >> 8);
		packet[6] = (byte) SN_REPLY;
		System.arraycopy(content, 0, packet, 7, content.length);
		try {
			socket.send(new DatagramPacket(packet, packet.length, to));
		} catch (IOException e) {
			if (!socket.isClosed()) {
				e.printStackTrace();
			}
		}
	}
}
