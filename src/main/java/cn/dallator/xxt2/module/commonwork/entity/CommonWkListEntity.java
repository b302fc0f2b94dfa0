/*
 * Serializable row data for one common-work list entry: icon, label, type and explanation string
 * resource id.
 */
package cn.dallator.xxt2.module.commonwork.entity;

import java.io.Serializable;

/**
 * 常用工作列表项
 */
public class CommonWkListEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public int drawableId;
	public String name;
	public int type = 0;
	public int explain;
}
