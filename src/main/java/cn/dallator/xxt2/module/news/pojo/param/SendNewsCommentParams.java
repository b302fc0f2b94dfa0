/*
 * Parameters for posting a comment on a news item, carrying the sender name and text, with
 * SendNewsCommentsResult as the reply type. It does not override isCacheNewest, so the inherited
 * value applies.
 */
package cn.dallator.xxt2.module.news.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.comment.pojo.SendNewsCommentsResult;

public class SendNewsCommentParams extends JBaseGetParams{
    public String id;
    public String Schoolid;
    public String Newsid;
    public String SendName;
    public String Content;
    
    @Override
    public String getAction() {
        return "ac=sendnewscomment";
    }

    @Override
    public Class<? extends IResult> getResultClass() {
        return SendNewsCommentsResult.class;
    }
}
