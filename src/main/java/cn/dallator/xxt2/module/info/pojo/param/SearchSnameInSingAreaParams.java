/*
 * POST request with action "ac=SearchSnameInSingArea" carrying Id, Areaid, Schoolid and the Sname
 * search text; the reply is read as SearchSnameInSingAreaResult.
 */
package cn.dallator.xxt2.module.info.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.info.pojo.result.SearchSnameInSingAreaResult;

/**
 * 在区域内按名称搜索
 */
public class SearchSnameInSingAreaParams extends JBasePostParams {

    public String Id;

    public String Areaid;

    public String Schoolid;

    public String Sname;

    @Override
    public String getAction() {
        return "ac=SearchSnameInSingArea";
    }

    @Override
    public Class<? extends IResult> getResultClass() {
        return SearchSnameInSingAreaResult.class;
    }

}
