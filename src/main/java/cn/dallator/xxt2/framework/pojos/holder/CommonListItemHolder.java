/*
 * Plain data holder for a list row that adds date, recipient and content to the inherited item
 * fields.
 */
package cn.dallator.xxt2.framework.pojos.holder;

import cn.dallator.xxt2.framework.pojos.holder.base.CommonItemHolder;

/**
 * 通用列表项：在 CommonItemHolder 的标题、图标、动作之外，加上日期、接收人和内容
 */
public class CommonListItemHolder extends CommonItemHolder {
	public String date;
	public String to;
	public String content;
}
