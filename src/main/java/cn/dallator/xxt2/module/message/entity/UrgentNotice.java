/*
 * Single-string body that MessageData serializes and parses under the JSON key "Content".
 */
package cn.dallator.xxt2.module.message.entity;

public class UrgentNotice {

	private String Content;

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

}
