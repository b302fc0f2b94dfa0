/*
 * Plain holder for the subject and text of a message body; MessageData.getDanger fills it by
 * parsing its JSON content with Gson, matching the keys "Subject" and "Msgcontent" exactly.
 */
package cn.dallator.xxt2.module.message.entity;

public class Danger {
	private String Msgcontent;

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	private String Subject;

	public Danger() {
		super();
	}

	public String getMsgcontent() {
		return Msgcontent;
	}

	public void setMsgcontent(String msgcontent) {
		this.Msgcontent = msgcontent;
	}

	/**
	 * Arguments run subject first, then message text.
	 */
	public Danger(String subject, String msgcontent) {
		super();
		Subject = subject;
		this.Msgcontent = msgcontent;
	}

	@Override
	public String toString() {
		return "Danger [Subject=" + Subject + ", Msgcontent=" + Msgcontent
				+ "]";
	}

}
