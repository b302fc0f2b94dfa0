/*
 * Plain holder for one upgrade description, filled through its setters and read through its
 * getters. Every value, including version, size and date, is kept as the raw string, so parsing or
 * comparing them is left to the reader.
 */
package cn.dallator.xxt2.module.common.pojo;

/**
 * 升级信息(Youjiaoupgrade.ashx 返回的XML)，由AppParser填充
 */
public class AppInfo {
	private String app;
	private String version;
	private String resolution;
	private String need;
	private String apkurl;
	private String remark;
	private String size;
	private String imgurls;
	private String date;

	public void setApp(String app) {
		this.app = app;
	}

	/**
	 * Stays null until setVersion is called; no default is supplied.
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setNeed(String need) {
		this.need = need;
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	/** 截图地址，以";"分隔 */
	public String getImgurls() {
		return imgurls;
	}

	public void setImgurls(String imgurls) {
		this.imgurls = imgurls;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
