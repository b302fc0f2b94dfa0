/*
 * Mutable state for one playback channel of a Device: a fixed window index and channel number,
 * connection and pause flags, the owning device, and audio and talk capabilities filled in through
 * setters.
 */
package cn.dallator.xxt2.module.camera.pojo;

/**
 * 设备的一个通道：播放窗口序号、通道号以及连接和音频状态
 */
public class Channel {
	/** 播放窗口序号，从0开始 */
	private int index;
	/** 设备上的通道号，从1开始 */
	private int channel;
	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean connected = false;
	private boolean paused = false;
	/**
	 * Back reference set by the Device constructor, so a device and its channels point to each
	 * other.
	 */
	private Device parent;
	/** 音频类型 */
	private int audioType;
	/** 音频位数 */
	private int audioByte;
	/** 音频编码类型 */
	private int audioEncType;
	/** 单向对讲 */
	private boolean singleVoice = false;
	/** 是否支持对讲 */
	private boolean supportVoice = false;
	/** 是否可以收发文本数据 */
	private boolean agreeTextData = false;

	/**
	 * Device creates channels as (i, i + 1), so the first channel is window 0, channel 1.
	 */
	public Channel(int index, int channel) {
		this.index = index;
		this.channel = channel;
	}

	public int getIndex() {
		return index;
	}

	public int getChannel() {
		return channel;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public Device getParent() {
		return parent;
	}

	public void setParent(Device parent) {
		this.parent = parent;
	}

	public void setAudioType(int audioType) {
		this.audioType = audioType;
	}

	public int getAudioByte() {
		return audioByte;
	}

	public void setAudioByte(int audioByte) {
		this.audioByte = audioByte;
	}

	public void setAudioEncType(int audioEncType) {
		this.audioEncType = audioEncType;
	}

	public void setSingleVoice(boolean singleVoice) {
		this.singleVoice = singleVoice;
	}

	public void setSupportVoice(boolean supportVoice) {
		this.supportVoice = supportVoice;
	}

	public void setAgreeTextData(boolean agreeTextData) {
		this.agreeTextData = agreeTextData;
	}
}
