/*
 * GET request with action "ac=getteachers" that sends id and cid; the reply type is TeacherResult
 * and isCacheNewest returns true.
 */
package cn.dallator.xxt2.module.info.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;

/**
 * 获取教师列表
 */
public class TeacherParams extends JBaseGetParams {

    public String id;

    public String cid;

    @Override
    public String getAction() {
        return "ac=getteachers";
    }

    @Override
    public boolean isCacheNewest() {
        return true;
    }

    @Override
    public Class<? extends IResult> getResultClass() {
        return TeacherResult.class;
    }
}
