/*
 * Request parameters for posting a comment on a meal date, built on the GET base class;
 * getResultClass names SendFoodCommentsResult as the reply type.
 */
package cn.dallator.xxt2.module.dailyfood.pojo.params;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.dailyfood.pojo.result.SendFoodCommentsResult;

/**
 * 发布评论所需要的参数
 */
public class SendFoodCommentParams extends JBaseGetParams
{
	public String Uid;
	/**
	 * This field is set independently of getAction, which always returns the fixed action string.
	 */
	public String Action;
	public String Schoolid;
	public String UserName;
	public String Value;
	public String Mealdate;
	
	

	@Override
	public String getAction() {
		return "ac=postmeal";
	}
	@Override
	public Class<? extends IResult> getResultClass() {
		return SendFoodCommentsResult.class;
	}

}
