/*
 * POST parameters for the ac=setfeedback action, answered with EmptyResult since no data comes
 * back.
 */
package cn.dallator.xxt2.module.common.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.common.pojo.result.EmptyResult;

public class FeedBackParams extends JBasePostParams {
	public String AppKey = "xiaoan_android";
	/**
	 * Version is read from the App singleton each time an instance is built, so App.getInstance()
	 * must already work then.
	 */
	public String Version = App.getInstance().VERSION;
	/**
	 * Resolution is a fixed string, not measured from the device.
	 */
	public String Resolution = "480_800";
	public String id;
	public String content;

	@Override
	public String getAction() {
		return "ac=setfeedback";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return EmptyResult.class;
	}
}
