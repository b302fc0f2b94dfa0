/*
 * GET request parameters whose reply is parsed as AdvResult; the public fields mobile, Schoolid
 * and Adids carry the request data.
 */
package cn.dallator.xxt2.module.common.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.advertisement.pojo.AdvResult;

/**
 * 获取广告的参数
 */
public class AdvParams extends JBaseGetParams
{
    public String mobile;
    public String Schoolid;
    public String Adids;

    @Override
    public Class<? extends IResult> getResultClass()
    {
        return AdvResult.class;
    }

    @Override
    public String getAction()
    {
        // The action is the empty string, so this class supplies no ac= value.
        return "";
    }
}
