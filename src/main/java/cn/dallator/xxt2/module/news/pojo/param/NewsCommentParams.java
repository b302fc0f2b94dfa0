/*
 * Request parameters for the comments of one news item: user, school, news and comment ids, with
 * NewsCommentResult as the reply type.
 */
package cn.dallator.xxt2.module.news.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.news.pojo.result.NewsCommentResult;

public class NewsCommentParams  extends JBaseGetParams{
    public String id;
    public String Schoolid;
    public String Newsid;
    public String Commentid;
    
    @Override
    public String getAction() {
        return "ac=getnewscomments";
    }

    @Override
    public Class<? extends IResult> getResultClass() {
        return NewsCommentResult.class;
    }

    /**
     * This override returns true regardless of any value TeachInfoBiz stores through
     * setIsCacheNewest.
     */
    @Override
    public boolean isCacheNewest() {
        return true;
    }
}
