/*
 * Request parameters for the full content of one news item: user, school and news ids, with
 * NewsContentResult as the reply type.
 */
package cn.dallator.xxt2.module.news.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.news.pojo.result.NewsContentResult;

public class NewsContentParams extends JBaseGetParams {

    public String id;
    public String Schoolid;
    public String Newid;

    @Override
    public String getAction() {
        return "ac=getnewscontent";
    }

    @Override
    public Class<? extends IResult> getResultClass() {
        return NewsContentResult.class;
    }

    /**
     * Returns true, as the category and comment requests also do.
     */
    @Override
    public boolean isCacheNewest() {
        return true;
    }

}
