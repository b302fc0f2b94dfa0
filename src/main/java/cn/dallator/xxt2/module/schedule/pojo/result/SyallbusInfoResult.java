package cn.dallator.xxt2.module.schedule.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

/**
 * 学生课程表返回
 */
public class SyallbusInfoResult extends BaseResult{

	/**
	 * 课表版本号
	 */
	public String Version;
	
	/**
	 * 班级id
	 */
	public String Classid;
	
	/**
	 * 修改时间
	 */
	public String Editdate;
	
	/**
	 * 修改课程表用户ID
	 */
	public String Userid;
	
	/**
	 * 课程表内容
	 */
	public String Content;
	
	/**
	 * 修改用户姓名
	 */
	public String UserName;
}
