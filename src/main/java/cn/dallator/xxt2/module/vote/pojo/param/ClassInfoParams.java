/*
 * Describes a request with action "ac=getclassbytype" whose reply is read as ClassInfoResult;
 * public fields carry its inputs, and type and grade both start at "0".
 */
package cn.dallator.xxt2.module.vote.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JPostParams;
import cn.dallator.xxt2.module.info.pojo.result.ClassInfoResult;

public class ClassInfoParams extends JPostParams {
    @Override
    public String getAction() {
        return "ac=getclassbytype";
    }
    @Override
    public Class<? extends IResult> getResultClass() {
        return ClassInfoResult.class;
    }
    /**身份Id*/
    public String tid;
    /**全部班级/我的班级 0：全部班级 1： 我的班级*/
    public String type = "0";
    /**年级 0：全部年级 1：全校*/
    public String grade = "0";
}
