/*
 * Request parameters for a POST that adds a template. The public fields and the content string
 * make up the payload. getAction names the server action, and getResultClass makes the reply be
 * read as a TemplateResult.
 */
package cn.dallator.xxt2.module.template.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.comment.entity.SchoolContent;
import cn.dallator.xxt2.module.template.pojo.result.TemplateResult;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AddTemplateParams extends JBasePostParams {
	public String	Functionid;
	public String	Id;
	public String	Templateid;
	private String	Content;

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	/**
	 * Serializes the SchoolContent to pretty-printed JSON with HTML escaping off, so characters
	 * such as < and & stay literal. A new Gson is built on every call.
	 */
	public void setContent(SchoolContent content) {
		this.Content = getGson().toJson(content);
	}

	@Override
	public String getAction() {
		return "ac=addtemplate";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return TemplateResult.class;
	}

	private Gson getGson() {
		GsonBuilder builder = new GsonBuilder();
		builder.setPrettyPrinting();
		builder.disableHtmlEscaping();
		return builder.create();
	}
}
