/*
 * Server result carrying a list of classes, each with id, class name and grade name parsed from
 * JSON.
 */
package cn.dallator.xxt2.module.info.pojo.result;

import cn.dallator.framework.annotation.JsonIgnore;
import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * ac=getclasslist 的返回结果：学校的全部班级
 */
public class ClassListResult extends BaseResult {

	public List<Classes> Classes;

	public static class Classes implements Serializable {
		private static final long serialVersionUID = 1L;
		public String Cid;
		public String Cname;
		public String Gname;
		/** 界面上是否选中，不参与JSON */
		@JsonIgnore
		public boolean isCheck;

		public String getCid() {
			return Cid;
		}

		public String getCname() {
			return Cname;
		}
	}
}
