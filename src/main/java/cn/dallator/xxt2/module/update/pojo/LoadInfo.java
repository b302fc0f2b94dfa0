/*
 * Holds one download's progress: total file size, bytes completed so far and the source address,
 * all public fields set through the constructor.
 */
package cn.dallator.xxt2.module.update.pojo;

/**
 * 下载进度信息：文件大小、已完成大小和下载地址
 */
public class LoadInfo {
	public int fileSize;
	public int completeSize;
	public String url;

	public LoadInfo(int fileSize, int completeSize, String url) {
		this.fileSize = fileSize;
		this.completeSize = completeSize;
		this.url = url;
	}
}
