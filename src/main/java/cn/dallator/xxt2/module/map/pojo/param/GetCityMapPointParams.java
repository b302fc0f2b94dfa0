/*
 * Request for the getsingareamapPoint action carrying Id, Schoolid and Areaid strings; its reply
 * class is GetCityMapPointResult, a list of NormalGeo points.
 */
package cn.dallator.xxt2.module.map.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.map.pojo.result.GetCityMapPointResult;

public class GetCityMapPointParams extends JBasePostParams {
	public String Id;
	public String Schoolid;
	public String Areaid;
	@Override
	public String getAction() {
		return "ac=getsingareamapPoint";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return GetCityMapPointResult.class;
	}

}
