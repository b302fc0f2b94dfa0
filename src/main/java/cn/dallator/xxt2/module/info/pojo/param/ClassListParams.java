/*
 * Request for the class list: getAction returns the "ac=getclasslist" action, getResultClass names
 * ClassListResult as the reply type, and the public Id, Schoolid and Cid fields hold the values to
 * send.
 */
package cn.dallator.xxt2.module.info.pojo.param;

import android.content.Context;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.info.pojo.result.ClassListResult;

/**
 * 获取班级列表
 *
 */
public class ClassListParams extends JBasePostParams {


    public String Id;
    public String Schoolid;
    public String Cid;

    public ClassListParams(Context context) {
    }

    @Override
    public String getAction() {
        return "ac=getclasslist";
    }

    @Override
    public boolean isCacheNewest() {
        return true;
    }

    @Override
    public Class<? extends IResult> getResultClass() {
        return ClassListResult.class;
    }

}
