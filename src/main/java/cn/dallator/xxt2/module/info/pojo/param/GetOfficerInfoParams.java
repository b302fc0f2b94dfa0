/*
 * Matches GetManagerInfoParams in every member: action "ac=getteacherinfo", reply type
 * GetManagerInfoResult, isCacheNewest false and a single Id field.
 */
package cn.dallator.xxt2.module.info.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.info.pojo.result.GetManagerInfoResult;

/**
 * 获取信息（教师/老师/管理员）
 *
 */
public class GetOfficerInfoParams extends JBasePostParams {

    public String Id;

    @Override
    public String getAction() {
        return "ac=getteacherinfo";
    }

    @Override
    public boolean isCacheNewest() {
        return false;
    }

    @Override
    public Class<? extends IResult> getResultClass() {
        return GetManagerInfoResult.class;
    }

}
