/*
 * Request for the getMappointschool action carrying Id, Schoolid and Mappointid strings, all null
 * until set; its reply class GetMappointSchoolResult lists schools with a type.
 */
package cn.dallator.xxt2.module.map.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.map.pojo.result.GetMappointSchoolResult;

public class GetMappointSchoolParams extends JBasePostParams {
	public String Id;
	public String Schoolid;
	public String Mappointid;
	@Override
	public String getAction() {
		return "ac=getMappointschool";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return GetMappointSchoolResult.class;
	}
}
