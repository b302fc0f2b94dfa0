package cn.dallator.xxt2.module.dailyfood.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

/**
 * 发表评论的结果集
 */
public class SendFoodCommentsResult extends BaseResult
{

	//评论的ID
	public String Commentid;
   
    
	
}
