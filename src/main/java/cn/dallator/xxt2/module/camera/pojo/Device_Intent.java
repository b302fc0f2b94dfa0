/*
 * Serializable holder for a device number with its channel count and selected channel index, so
 * the three can travel together in a Bundle or Intent extra; the ints start at 0 and deviceNo
 * starts as null.
 */
package cn.dallator.xxt2.module.camera.pojo;

import java.io.Serializable;

public class Device_Intent implements Serializable{

	// 频道数量
	private int channelCount;
	// 频道索引
	private int channelIndex;
	// 设备号
	private String deviceNo;


	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public int getChannelIndex() {
		return channelIndex;
	}

	public void setChannelIndex(int channelIndex) {
		this.channelIndex = channelIndex;
	}
	
	

}
