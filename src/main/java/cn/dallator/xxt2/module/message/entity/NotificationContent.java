/*
 * Widest message body here, carrying a title and subtitle, two photo URLs, a voice clip with its
 * length, message text, a meeting back id, a subject with its answer and a video name. MessageData
 * writes it with setContent(NotificationContent) and reads it with getNotification through Gson,
 * which matches JSON keys to field names exactly, case included. Fields absent from the JSON keep
 * their defaults: null for the strings and 0 for Voicelength. No method does more than read or
 * write one field, apart from the constructors and toString.
 */
package cn.dallator.xxt2.module.message.entity;

public class NotificationContent {

	private String Title;
	private String Subtitle;
	private String Photourl;
	private String Photourl2;
	private String Voiceurl;
	private int Voicelength;
	private String Msgcontent;
	private String MeetingBackId;
	
	public String getPhotourl2() {
		return Photourl2;
	}

	public void setPhotourl2(String photourl2) {
		Photourl2 = photourl2;
	}

	/**
	 * These three fields start in lower case, so their JSON keys are "subject", "answer" and
	 * "videoName", while the fields above use capitalized keys such as "Title" and "Photourl2".
	 */
	private String subject;
	private String answer;
	private String videoName;//视频名称

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public NotificationContent() {
		super();
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getMeetingBackId() {
		return MeetingBackId;
	}

	public void setMeetingBackId(String meetingBackId) {
		MeetingBackId = meetingBackId;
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
	 * Eleven arguments in field order, with photourl2 right after photourl; subjectstring,
	 * answerstring and videoname fill subject, answer and videoName.
	 */
	public NotificationContent(String title, String subtitle, String photourl, String photourl2, String voiceurl,
			int voicelength, String msgcontent, String meetingBackId,
			String subjectstring, String answerstring,String videoname) {
		super();
		Title = title;
		Subtitle = subtitle;
		Photourl = photourl;
		Photourl2=photourl2;
		Voiceurl = voiceurl;
		Voicelength = voicelength;
		Msgcontent = msgcontent;
		MeetingBackId = meetingBackId;
		subject = subjectstring;
		answer = answerstring;
		videoName=videoname;
	}

	/**
	 * Prints all eleven fields, the lower-case ones included.
	 */
	@Override
	public String toString() {
		return "NotificationContent [Title=" + Title + ", Subtitle="
				+ Subtitle + ", Photourl=" + Photourl + ", Photourl2="
				+ Photourl2 + ", Voiceurl=" + Voiceurl + ", Voicelength="
				+ Voicelength + ", Msgcontent=" + Msgcontent
				+ ", MeetingBackId=" + MeetingBackId + ", subject=" + subject
				+ ", answer=" + answer + ", videoName=" + videoName + "]";
	}

}
