/*
 * Holds a comment text and a result code, and turns itself into the JSON string that callers keep
 * as a Comment's Content.
 */
package cn.dallator.xxt2.module.comment.entity;

import com.google.gson.GsonBuilder;

/**
 * Content of an "在校表现" message or comment template, sent and stored as JSON, e.g.
 * {"Comment":"...","Result":1}. Gson matches the capitalised keys case-sensitively.
 */
public class SchoolContent {

	/** 评语 */
	private String Comment;
	/** 0 批评(提醒), 1 表扬, 2 星级 */
	private int Result;

	/**
	 * Whether the template is to be sent right after it is saved. It travels only in memory, as
	 * the request tag, so it is kept out of every JSON form.
	 */
	public transient boolean isSend;

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		this.Comment = comment;
	}

	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		this.Result = result;
	}

	/**
	 * The JSON form; callers store it as a Comment's Content.
	 */
	@Override
	public String toString() {
		// HTML escaping is switched off, so characters such as <, > and = stay literal instead of
		// becoming unicode escapes. isSend is left out because Gson skips transient fields.
		return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
	}
}
