/*
 * POST request parameters for the "ac=customgroupmng" action. Action selects the operation, and
 * the other fields supply the group or member data that operation needs. The response is read into
 * UpdateGroupResult.
 */
package cn.dallator.xxt2.module.group.pojo.param;

import android.content.Context;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.group.pojo.result.UpdateGroupResult;

public class UpdateGroupParams extends JBasePostParams {
	/**
	 * 通用参数
	 */
	public String Id;
	/**
	 * A primitive int, so it defaults to 0 when not set, unlike the Integer Grouptype, which stays
	 * null.
	 */
	public int Action;
	/**
	 * 更新  删除  参数
	 */
	public String Groupid;
	public String Groupname;
	public Integer Grouptype;
	
	/**
	 * 添加/删除  成员使用
	 */
	public String Ids;
	
	public UpdateGroupParams(Context ctx) {
	}
	@Override
	public Class<? extends IResult> getResultClass() {
		return UpdateGroupResult.class;
	}
	@Override
	public String getAction() {
		return "ac=customgroupmng";
	}
	
}
