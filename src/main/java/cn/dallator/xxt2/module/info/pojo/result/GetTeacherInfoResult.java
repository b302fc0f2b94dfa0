/*
 * Response payload with the same nine string fields as GetOfficerInfoResult, Positionid included.
 */
package cn.dallator.xxt2.module.info.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

public class GetTeacherInfoResult extends BaseResult
{
	public String	Tname		;
	public String	Current		;
	public String	Birthdate	;
	public String	Photo		;
	public String	Position	;
	public String	Subjects	;
	public String	Id			;
	public String	Isleave		;
	public String	Positionid	;
}
