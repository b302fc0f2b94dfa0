/*
 * POST request with action "ac=getteacherinfo" that sends Id and reads the reply as
 * GetTeacherInfoResult; GetManagerInfoParams and GetOfficerInfoParams send the same action with
 * another reply type.
 */
package cn.dallator.xxt2.module.info.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.info.pojo.result.GetTeacherInfoResult;

/**
 * 获取信息（教师）
 *
 */
public class GetTeacherInfoParams extends JBasePostParams {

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
        return GetTeacherInfoResult.class;
    }

}
