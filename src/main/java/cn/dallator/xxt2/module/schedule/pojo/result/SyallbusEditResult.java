package cn.dallator.xxt2.module.schedule.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

/**
 * 课程表编辑返回实体
 */
public class SyallbusEditResult extends BaseResult{
	
	/**
	 * 班级id
	 */
	public String ClassId;
	
	/**
	 * 课表版本号
	 */
	public String Version;
}
