/*
 * GET request with action "ac=setrelativename" that sends id and Relativename; the reply is the
 * generic BaseResult from the common module.
 */
package cn.dallator.xxt2.module.info.pojo.param;

import android.content.Context;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

public class RelativeParams extends JBaseGetParams {

    public String id;

    public String Relativename;

    public RelativeParams(Context context) {
        super();
    }

    @Override
    public String getAction() {
        return "ac=setrelativename";
    }


    @Override
    public Class<? extends IResult> getResultClass() {
        return BaseResult.class;
    }
}
