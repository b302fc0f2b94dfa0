/*
 * Response payload wrapping one private list of CityAear entries, reached only through a getter
 * and setter that hand the same list reference in and out.
 */
package cn.dallator.xxt2.module.info.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;
import cn.dallator.xxt2.module.info.entity.CityAear;

import java.util.ArrayList;

public class GetCityAearResult extends BaseResult{
	private ArrayList<CityAear> Arealist;

	public ArrayList<CityAear> getArealist() {
		return Arealist;
	}

	public void setArealist(ArrayList<CityAear> arealist) {
		Arealist = arealist;
	}

	
	
	
}
