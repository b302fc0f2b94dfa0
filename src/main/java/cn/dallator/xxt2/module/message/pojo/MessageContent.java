/*
 * Serializable holder for one message's parts: a title and subtitle, a photo URL, a voice URL with
 * its length, and the text body. Each field is read and written through plain getters and setters
 * with no checks, so any of them may be null.
 */
package cn.dallator.xxt2.module.message.pojo;

import java.io.Serializable;

/**
 * 消息内容实体类
 */
public class MessageContent implements Serializable{
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String Title;
	private String Subtitle;
	private String Photourl;
	private String Voiceurl;
	private String Voicelength;
	private String Msgcontent;

	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		this.Title = title;
	}
	public String getSubtitle() {
		return Subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.Subtitle = subtitle;
	}
	public String getPhotourl() {
		return Photourl;
	}
	public void setPhotourl(String photourl) {
		this.Photourl = photourl;
	}
	public String getVoiceurl() {
		return Voiceurl;
	}
	public void setVoiceurl(String voiceurl) {
		this.Voiceurl = voiceurl;
	}
	public String getVoicelength() {
		return Voicelength;
	}
	public void setVoicelength(String voicelength) {
		this.Voicelength = voicelength;
	}
	public String getMsgcontent() {
		return Msgcontent;
	}
	public void setMsgcontent(String msgcontent) {
		this.Msgcontent = msgcontent;
	}
}
