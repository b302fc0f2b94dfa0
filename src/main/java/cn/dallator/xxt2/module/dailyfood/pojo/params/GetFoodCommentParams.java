/*
 * Request parameters for listing the comments on one meal date, built on the GET base class;
 * getResultClass names GetFoodCommentResult as the reply type.
 */
package cn.dallator.xxt2.module.dailyfood.pojo.params;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.dailyfood.pojo.result.GetFoodCommentResult;

/**
 * 评论列表所需要的参数
 */
public class GetFoodCommentParams extends JBaseGetParams
{
	public String Uid;
	public String Schoolid;
	public String Postid;
	public String Mealdate;
	
	

	@Override
	public String getAction() {
		return "ac=getmealposts";
	}
	@Override
	public Class<? extends IResult> getResultClass() {
		return GetFoodCommentResult.class;
	}

}
