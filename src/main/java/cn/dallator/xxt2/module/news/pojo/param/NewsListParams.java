/*
 * Request parameters for the news list of one category: user, school, category and news ids, with
 * NewsListResult as the reply type.
 */
package cn.dallator.xxt2.module.news.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.news.pojo.result.NewsListResult;

public class NewsListParams  extends JBaseGetParams{
    
    public String id;
    public String Cid;
    public String Newsid;
    public String Schoolid;
    
    @Override
    public String getAction() {
        return "ac=getnews";
    }

    @Override
    public Class<? extends IResult> getResultClass() {
        return NewsListResult.class;
    }

    /**
     * The only request in this package that returns false. TeachInfoBiz also sets its cache type
     * from the numeric category id.
     */
    @Override
    public boolean isCacheNewest() {
        return false;
    }
}
