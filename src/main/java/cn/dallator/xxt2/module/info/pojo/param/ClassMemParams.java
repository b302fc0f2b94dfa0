/*
 * Request for the members of a class, with action "ac=getclassuser", reply type ClassMemResult and
 * fields id and Cid; isCacheNewest returns true, as in ClassListParams.
 */
package cn.dallator.xxt2.module.info.pojo.param;

import android.content.Context;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBasePostParams;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;

public class ClassMemParams extends JBasePostParams {


    public String id;
    public String Cid;

    public ClassMemParams(Context context) {
    }

    @Override
    public String getAction() {
        return "ac=getclassuser";
    }

    @Override
    public boolean isCacheNewest() {
        return true;
    }

    @Override
    public Class<? extends IResult> getResultClass() {
        return ClassMemResult.class;
    }

}
