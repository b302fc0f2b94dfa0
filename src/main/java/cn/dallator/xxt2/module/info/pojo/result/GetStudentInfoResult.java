/*
 * Response payload of fourteen string fields about one student, from Sid and Sname through Cid,
 * Class, Isleave, Issms and Order, all kept as text.
 */
package cn.dallator.xxt2.module.info.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

public class GetStudentInfoResult extends BaseResult
{
	public String	Sid;
	public String	Sname;
	public String	Sex;
	public String	Position;
	public String	Birthdate;
	public String	Startdate;
	public String	Photo;
	public String	Id;
	public String	Relativename;
	public String	Cid;
	public String	Class;
	public String	Isleave;
	public String	Issms;
	public String	Order;
}
