/*
 * Request parameters for the "ac=getcustomgroup" GET action: carries an Id and a Grouptype and
 * maps the response to GroupResult.
 */
package cn.dallator.xxt2.module.group.pojo.param;

import android.content.Context;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;

public class GroupParams extends JBaseGetParams{
	public String Id;
	public Integer Grouptype;
	@Override
	public boolean isCacheNewest() {
		// Returns true whatever the field values are.
		return true;
	}

	public GroupParams(Context ctx) {
	}
	@Override
	public Class<? extends IResult> getResultClass() {
		return GroupResult.class;
	}
    @Override
	public String getAction() {
		return "ac=getcustomgroup";
	}
	
}
