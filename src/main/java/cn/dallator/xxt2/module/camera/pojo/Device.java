/*
 * Describes one monitoring device and owns its Channel list, which the constructor builds with
 * each channel pointing back to this device.
 */
package cn.dallator.xxt2.module.camera.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 监控设备：IP和端口（直连）或组号加云视通号（云连接），登录用户名和密码，以及通道列表
 */
public class Device {
	private String ip;
	private int port;
	/** 组号 */
	private String gid;
	/** 云视通号 */
	private int no;
	private String user;
	private String pwd;
	/** 设备类型 */
	private int type;
	private boolean isJFH;
	private boolean is05;
	/**
	 * Created once and returned directly by getChannelList, so all callers share the same
	 * modifiable list.
	 */
	private List<Channel> channelList = new ArrayList<Channel>();

	/**
	 * 建立 channelCount 个通道：第 i 个通道的窗口序号为 i、通道号为 i+1
	 */
	public Device(String ip, int port, String gid, int no, String user,
			String pwd, int channelCount) {
		this.ip = ip;
		this.port = port;
		this.gid = gid;
		this.no = no;
		this.user = user;
		this.pwd = pwd;
		// A channelCount of 3 gives channels (0,1), (1,2) and (2,3); zero or a negative count
		// gives an empty list.
		for (int i = 0; i < channelCount; i++) {
			Channel channel = new Channel(i, i + 1);
			channel.setParent(this);
			channelList.add(channel);
		}
	}

	public List<Channel> getChannelList() {
		return channelList;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getGid() {
		return gid;
	}

	public int getNo() {
		return no;
	}

	public String getUser() {
		return user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setJFH(boolean isJFH) {
		this.isJFH = isJFH;
	}

	public void set05(boolean is05) {
		this.is05 = is05;
	}
}
