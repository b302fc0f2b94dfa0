/*
 * Reply for GetCityMapPointParams: base result fields plus a Mappoint list of NormalGeo points.
 */
package cn.dallator.xxt2.module.map.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;
import cn.dallator.xxt2.module.map.geo.NormalGeo;

import java.util.ArrayList;

public class GetCityMapPointResult extends BaseResult {
	public ArrayList<NormalGeo> Mappoint;
}
