/*
 * Response payload of eight string fields about one person, from Tname and Birthdate through
 * Position, Subjects, Id and Isleave, all kept as text.
 */
package cn.dallator.xxt2.module.info.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

public class GetManagerInfoResult extends BaseResult
{
	public String	Tname;
	public String	Current;
	public String	Birthdate;
	public String	Photo;
	public String	Position;
	public String	Subjects;
	public String	Id;
	public String	Isleave;
}
