/*
 * Response payload holding two lists: SchoolGeo entries under Areakindschool and NormalGeo entries
 * under Areakindmappoint.
 */
package cn.dallator.xxt2.module.info.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;
import cn.dallator.xxt2.module.map.geo.NormalGeo;
import cn.dallator.xxt2.module.map.geo.SchoolGeo;

import java.util.ArrayList;

public class GetSchoolListInSingAreaResult extends BaseResult
{
	public ArrayList<SchoolGeo>		Areakindschool;
	public ArrayList<NormalGeo>		Areakindmappoint;
}
