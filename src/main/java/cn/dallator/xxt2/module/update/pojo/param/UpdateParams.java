/*
 * Request parameters for the update check, sent to an absolute URL instead of one joined to a base
 * address, with the reply read as a RawResult.
 */
package cn.dallator.xxt2.module.update.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.pojos.result.RawResult;
import cn.dallator.xxt2.framework.pojos.param.subbase.RawParams;

public class UpdateParams extends RawParams {

	public String app = "xiaoan_android";
	public String resolution = "480_800";

	@Override
	public Class<? extends IResult> getResultClass() {
		return RawResult.class;
	}

	@Override
	public String getAction() {
		return "http://app.example/upgrade/Youjiaoupgrade.ashx?";
	}

	@Override
	public boolean isAbsoluteUrl() {
		return true;
	}

}
