/*
 * Holds a report's title, photo URL, text and date as four strings behind plain getters and
 * setters, with a toString that lists all four.
 */
package cn.dallator.xxt2.module.message.entity;

public class ReportContent {

	private String Title;
	private String Photourl;
	private String Content;

	public ReportContent() {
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

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	private String Date;

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		this.Date = date;
	}

	public ReportContent(String title, String subtitle, String photourl,
			String voiceurl, int voicelength, String Content, String date) {
		super();
		Title = title;
		Photourl = photourl;
		// The parameter named Content hides the field of the same name, so this. is needed;
		// without it the line would assign the parameter to itself and the field would stay null.
		this.Content = Content;
		this.Date = date;
	}

	@Override
	public String toString() {
		return "ReportContent [Title=" + Title
				+ ", Photourl=" + Photourl + ", Content=" + Content + ", Date="
				+ Date + "]";
	}

}
