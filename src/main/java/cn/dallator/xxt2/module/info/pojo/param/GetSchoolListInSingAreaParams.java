/*
 * POST request for the schools of one area, with action "ac=getSchoolListInSingArea" and reply
 * GetSchoolListInSingAreaResult; it sends Id, Areaid, Schoolkind and Schoolid, and isCacheNewest
 * is left to the base class.
 */
package cn.dallator.xxt2.module.info.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.info.pojo.result.GetSchoolListInSingAreaResult;

/**
 * 获取学校列表
 *
 */
public class GetSchoolListInSingAreaParams extends JBasePostParams {

    public String Id;

    public String Areaid;

    public String Schoolkind;

    public String Schoolid;

    @Override
    public String getAction() {
        return "ac=getSchoolListInSingArea";
    }

    @Override
    public Class<? extends IResult> getResultClass() {
        return GetSchoolListInSingAreaResult.class;
    }

}
