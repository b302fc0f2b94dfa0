package cn.dallator.xxt2.module.comment.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Templateid is the id column, so saving a Comment with an existing Templateid replaces that row.
 */
@DatabaseTable
public class Comment implements Serializable {
	
	@DatabaseField(id=true)
	public String Templateid;
	
	@DatabaseField
	public String Content;
	
	@DatabaseField
	public String Comment;
	
	@DatabaseField
	public String identityId;  //身份id
	
	@DatabaseField
	public long date;
	
	@DatabaseField
	public int count;
	/**
	 * 0 踩 1赞
	 */
	@DatabaseField
	public int type;
	
	public static final int TYPE_CRITICISE = 0;
	public static final int TYPE_PRAISE = 1;
	public static final int TYPE_STAR = 2;
	
	/**
	 * 取出Comment
	 */
	public void initCommentStr() {
		// Content with a colon is parsed as SchoolContent JSON when it parses; anything else is taken as plain
		// comment text and counted as TYPE_CRITICISE (0).
		if (Content.contains(":")) {
			try {
				SchoolContent sc = getGson().fromJson(Content, SchoolContent.class);
				// 获取评语
				Comment = sc.getComment();
				// 获取赞/踩
				type = sc.getResult();
			} catch (JsonParseException e) {
				Comment = Content;
				type = 0;
			}
		}else {
			Comment = Content;
			type = 0;
		}
	}
	
	public String getContent() {
		return Content;
	}
	
	/**
	 * Builds a new Gson on each call.
	 */
	private Gson getGson() {
		GsonBuilder gb = new GsonBuilder();
		gb.setPrettyPrinting();
		gb.disableHtmlEscaping();// 防止转成HTML
		return gb.create();
	}
	
	@Override
	public String toString() {
		String str = Content + "," + Comment + "," + Templateid + "," + identityId + "," + date;
		return str;
	}
}
