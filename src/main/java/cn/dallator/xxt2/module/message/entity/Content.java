package cn.dallator.xxt2.module.message.entity;

/**
 * Five separate strings with no checks. All of them stay null after the no-arg constructor. The
 * five-argument constructor takes them in field order, all as String, so two swapped arguments
 * still compile.
 */
public class Content {

	private String Content;
	private String Datatype;
	private String From;
	private String Src;
	private String Des;

	public Content() {
		super();
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	public String getDatatype() {
		return Datatype;
	}

	public void setDatatype(String datatype) {
		this.Datatype = datatype;
	}

	/**
	 * @return the from
	 */
	public String getFrom() {
		return From;
	}

	/**
	 * @param from
	 *            the from to set
	 */
	public void setFrom(String from) {
		From = from;
	}

	/**
	 * @return the src
	 */
	public String getSrc() {
		return Src;
	}

	/**
	 * @param src
	 *            the src to set
	 */
	public void setSrc(String src) {
		Src = src;
	}

	/**
	 * @return the des
	 */
	public String getDes() {
		return Des;
	}

	/**
	 * @param des
	 *            the des to set
	 */
	public void setDes(String des) {
		Des = des;
	}

	public Content(String content, String datatype, String from, String src,
			String des) {
		super();
		Content = content;
		Datatype = datatype;
		From = from;
		Src = src;
		Des = des;
	}

}
