/*
 * Request parameters for the news category list: the user and school ids, the action string, and
 * CategoriesResult as the reply type.
 */
package cn.dallator.xxt2.module.news.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.common.pojo.result.CategoriesResult;

public class NewsCategoriesParams extends JBaseGetParams {

    public String id;
    public String Schoolid;
    
    @Override
    public String getAction() {
        return "ac=getnewscategories";
    }

    @Override
    public Class<? extends IResult> getResultClass() {
        return CategoriesResult.class;
    }

    /**
     * Returns true, like the comment and content requests, whereas NewsListParams returns false.
     */
    @Override
    public boolean isCacheNewest() {
        return true;
    }

}
