/*
 * Plain mutable holder for a title, a test-type string and a content string, with an empty
 * constructor and a three-argument constructor that fills all fields.
 */
package cn.dallator.xxt2.module.scoreline.entity;

public class ScoreContent {
	private String Title;
	private String Testtype;
	private String Content;
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getTesttype() {
		return Testtype;
	}
	public void setTesttype(String testtype) {
		Testtype = testtype;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	
	public ScoreContent(){}
	public ScoreContent(String title, String testtype, String content) {
		super();
		Title = title;
		Testtype = testtype;
		Content = content;
	}
	
	
}
