/*
 * Request for the getCityArea action whose reply class is GetCityAearResult; Cityid starts empty,
 * not null.
 */
package cn.dallator.xxt2.module.map.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.info.pojo.result.GetCityAearResult;

public class GetCityAearParams extends JBasePostParams {

	public String Id;
	public String Schoolid;//哪个学校的地图
	/**
	 * Empty default, unlike Id and Schoolid, which start null.
	 */
	public String Cityid="";
	
	@Override
	public String getAction() {
		return "ac=getCityArea";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return GetCityAearResult.class;
	}

}
