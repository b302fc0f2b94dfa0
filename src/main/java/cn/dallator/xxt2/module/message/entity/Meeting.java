/*
 * Meeting message body that MessageData.getMeeting parses from its JSON content, with the keys
 * Msgcontent, MeetingBackId and MeetingTitle matching the field names. Being Serializable, an
 * instance and its String fields can also pass through Java serialization.
 */
package cn.dallator.xxt2.module.message.entity;

import java.io.Serializable;

public class Meeting implements Serializable{
	private String Msgcontent;
	private String MeetingBackId;
	private String MeetingTitle;

	public Meeting() {
		super();
	}

	public String getMsgcontent() {
		return Msgcontent;
	}

	public void setMsgcontent(String msgcontent) {
		this.Msgcontent = msgcontent;
	}

	public String getMeetingBackId() {
		return MeetingBackId;
	}

	public void setMeetingBackId(String meetingBackId) {
		MeetingBackId = meetingBackId;
	}

	public String getMeetingTitle() {
		return MeetingTitle;
	}

	public void setMeetingTitle(String meetingTitle) {
		MeetingTitle = meetingTitle;
	}

	/**
	 * Stores only the message text; MeetingBackId and MeetingTitle stay null until their setters
	 * run.
	 */
	public Meeting(String subject, String msgcontent) {
		super();
		this.Msgcontent = msgcontent;
	}

	@Override
	public String toString() {
		return "Danger [ Msgcontent=" + Msgcontent + ", MeetingBackId="
				+ MeetingBackId + ", MeetingTitle=" + MeetingTitle
				+ "]";
	}

}
