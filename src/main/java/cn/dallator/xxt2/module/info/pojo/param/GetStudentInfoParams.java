/*
 * POST request with action "ac=getuserinfo" that sends Id; the reply type is GetStudentInfoResult
 * and isCacheNewest returns false.
 */
package cn.dallator.xxt2.module.info.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.info.pojo.result.GetStudentInfoResult;

/**
 * 获取信息（学生）
 *
 */
public class GetStudentInfoParams extends JBasePostParams {

    public String Id;

    @Override
    public String getAction() {
        return "ac=getuserinfo";
    }

    @Override
    public boolean isCacheNewest() {
        return false;
    }

    @Override
    public Class<? extends IResult> getResultClass() {
        return GetStudentInfoResult.class;
    }

}
