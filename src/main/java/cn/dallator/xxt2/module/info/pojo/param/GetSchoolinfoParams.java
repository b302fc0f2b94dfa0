/*
 * POST request for one school's information, with action "ac=getSchoolinfo" and reply
 * GetSchoolinfoResult; besides Id it carries both Sid and Schoolid.
 */
package cn.dallator.xxt2.module.info.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.info.pojo.result.GetSchoolinfoResult;

/**
 * 获取学校信息
 *
 */
public class GetSchoolinfoParams extends JBasePostParams {

    public String Id;

    public String Sid;


    public String Schoolid;


    @Override
    public String getAction() {
        return "ac=getSchoolinfo";
    }


    @Override
    public Class<? extends IResult> getResultClass() {
        return GetSchoolinfoResult.class;
    }

}
