/*
 * Holds the six values of a danger-type message body. MessageData.setContent(DangerContent) turns
 * an instance into pretty-printed JSON kept in its content column, and getDangerContent parses
 * that string back. Gson matches JSON keys to field names exactly as written, so the capitalized
 * names here are the keys in the stored text.
 */
package cn.dallator.xxt2.module.message.entity;

public class DangerContent {

	private String Title;
	private String Subtitle;
	private String Photourl;
	private String Voiceurl;
	/**
	 * Primitive, so a parsed body that lacks this key leaves it at 0 rather than null; the String
	 * fields stay null in the same case.
	 */
	private int Voicelength;
	private String Msgcontent;

	public DangerContent() {
		super();
	}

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

	/**
	 * @return the photourl
	 */
	public String getPhotourl() {
		return Photourl;
	}

	/**
	 * @param photourl
	 *            the photourl to set
	 */
	public void setPhotourl(String photourl) {
		Photourl = photourl;
	}

	/**
	 * @return the voiceurl
	 */
	public String getVoiceurl() {
		return Voiceurl;
	}

	/**
	 * @param voiceurl
	 *            the voiceurl to set
	 */
	public void setVoiceurl(String voiceurl) {
		Voiceurl = voiceurl;
	}

	public String getMsgcontent() {
		return Msgcontent;
	}

	public void setMsgcontent(String msgcontent) {
		this.Msgcontent = msgcontent;
	}

	/**
	 * @return the voicelength
	 */
	public int getVoicelength() {
		return Voicelength;
	}

	/**
	 * @param voicelength
	 *            the voicelength to set
	 */
	public void setVoicelength(int voicelength) {
		Voicelength = voicelength;
	}

	/**
	 * Arguments follow field order: title, subtitle, photo URL, voice URL, voice length, message
	 * text.
	 */
	public DangerContent(String title, String subtitle, String photourl,
			String voiceurl, int voicelength, String msgcontent) {
		super();
		Title = title;
		Subtitle = subtitle;
		Photourl = photourl;
		Voiceurl = voiceurl;
		Voicelength = voicelength;
		Msgcontent = msgcontent;
	}

	@Override
	public String toString() {
		// Lists all six fields, printing the word null for any that were never set.
		return "DangerContent [Title=" + Title + ", Subtitle=" + Subtitle
				+ ", Photourl=" + Photourl + ", Voiceurl=" + Voiceurl
				+ ", Voicelength=" + Voicelength + ", Msgcontent="
				+ Msgcontent + "]";
	}

}
