package cn.dallator.xxt2.module.dailyfood.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

/**
 * 提交菜单的结果集
 */
public class SubmitMenuResult extends BaseResult
{
   
    
	
}
