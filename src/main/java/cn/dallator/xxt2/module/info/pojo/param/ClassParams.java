/*
 * GET request, since it extends JBaseGetParams, for the commonly used classes, with action
 * "ac=getcommonlyclass" and reply type ClassResult; Id is the only value the caller sets.
 */
package cn.dallator.xxt2.module.info.pojo.param;

import android.content.Context;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;

public class ClassParams extends JBaseGetParams {

    public String Id;

    public ClassParams(Context context) {
    }

    /**
     * 获取请求动作
     *
     * @return 请求动作
     */

    @Override
    public String getAction() {
        return "ac=getcommonlyclass";
    }

    /**
     * 返回数据模型
     *
     * @return 数据模型
     */
    @Override
    public Class<? extends IResult> getResultClass() {
        return ClassResult.class;
    }

    @Override
    public boolean isCacheNewest() {
        // Returns true here as well, matching ClassListParams and ClassMemParams.
        return true;
    }

}
