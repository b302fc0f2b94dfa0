/*
 * Reply model for the fetch with Functionid "106". It has the same group list as
 * GetTemplateResult, but its templates arrive as Comment objects.
 */
package cn.dallator.xxt2.module.template.pojo.result;

import cn.dallator.xxt2.module.comment.entity.Comment;
import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.io.Serializable;
import java.util.List;

public class PreTemplateResult extends BaseResult implements Serializable {

	private static final long							serialVersionUID	= 1L;
	public List<Comment>								Templates;
	public List<GetTemplateResult.TemplateGroup>		Sysgroup;

}
