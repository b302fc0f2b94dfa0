/*
 * Subject and text of a homework message body; MessageData writes it with setContent(HomeWork) and
 * reads it with getHomework, both through Gson with "Subject" and "Msgcontent" as the JSON keys.
 */
package cn.dallator.xxt2.module.message.entity;

public class HomeWork {
	private String Msgcontent;

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	private String Subject;

	public HomeWork() {
		super();
	}

	public String getMsgcontent() {
		return Msgcontent;
	}

	public void setMsgcontent(String msgcontent) {
		this.Msgcontent = msgcontent;
	}

	public HomeWork(String subject, String msgcontent) {
		super();
		Subject = subject;
		this.Msgcontent = msgcontent;
	}

	@Override
	public String toString() {
		return "HomeWork [Subject=" + Subject + ", Msgcontent=" + Msgcontent
				+ "]";
	}

}
