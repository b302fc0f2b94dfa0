/*
 * Reply model for the fetch with Functionid "101": a list of group id/name pairs plus a list of
 * TemplateCacheEntity records.
 */
package cn.dallator.xxt2.module.template.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;
import cn.dallator.xxt2.module.template.entity.TemplateCacheEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 解析的数据分为系统模板信息和用户模板信息
 */
public class GetTemplateResult extends BaseResult implements Serializable {
	public List<TemplateGroup>			Sysgroup;
	public List<TemplateCacheEntity>	Templates;

	/**
	 * PreTemplateResult also uses this class for its Sysgroup list.
	 */
	public static class TemplateGroup implements Serializable {
		public String	Groupid;
		public String	Groupname;
	}

}
