/*
 * Extends JPostParams rather than JBasePostParams, unlike the other POST requests here; it sends
 * Id and Ids with action "ac=Commonlyclassmng" and reads the reply as BaseResult.
 */
package cn.dallator.xxt2.module.info.pojo.param;

import android.content.Context;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JPostParams;
import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

/**
 * 添加常用班级
 *
 */
public class UpdateClassParams extends JPostParams {


    public String Id;
    public String Ids;

    public UpdateClassParams(Context context) {
    }

    @Override
    public String getAction() {
        return "ac=Commonlyclassmng";
    }

    @Override
    public Class<? extends IResult> getResultClass() {
        return BaseResult.class;
    }

}
