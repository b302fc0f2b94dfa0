/*
 * Extends BaseResult with one extra public string field, Commentid, carried in a result.
 */
package cn.dallator.xxt2.module.comment.pojo;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

public class SendNewsCommentsResult extends BaseResult {
	public String Commentid;

}
