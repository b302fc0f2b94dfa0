/*
 * Title, photo URL and text of a meeting message body; MessageData serializes it into its content
 * string with setContent(MeetingContent) and parses it back with getMeetingContent. Gson uses the
 * capitalized field names as the JSON keys, so a stored key spelled any other way is dropped when
 * parsed.
 */
package cn.dallator.xxt2.module.message.entity;

public class MeetingContent {

	private String Title;
	private String Photourl;
	private String Msgcontent;

	public MeetingContent() {
		super();
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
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

	public String getMsgcontent() {
		return Msgcontent;
	}

	public void setMsgcontent(String msgcontent) {
		this.Msgcontent = msgcontent;
	}

	public MeetingContent(String title, String subtitle, String photourl,
			String voiceurl, int voicelength, String msgcontent) {
		super();
		Title = title;
		Photourl = photourl;
		Msgcontent = msgcontent;
	}

	@Override
	public String toString() {
		return "DangerContent [Title=" + Title
				+ ", Photourl=" + Photourl + ", Msgcontent=" + Msgcontent + "]";
	}

}
