/*
 * Request parameters for a GET call whose action string is "ac=getCoursesDetail". The base class
 * is told to parse the reply as CoursesDetailResult, and the public Id and Courseid fields are for
 * the caller to set.
 */
package cn.dallator.xxt2.module.course.entity;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.course.pojo.CoursesDetailResult;

public class CoursesDetailParams extends JBaseGetParams
{
	@Override
	public Class<? extends IResult> getResultClass() 
	{
		return CoursesDetailResult.class;
	}
	@Override
	public String getAction() {
		return "ac=getCoursesDetail";
	}
	public String Id;
	public String Courseid;
}
