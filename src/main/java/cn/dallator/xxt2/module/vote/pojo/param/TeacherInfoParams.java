/*
 * Request with action "ac=getschoolteachers", answered by TeacherInfoResult; its only input is the
 * identity id in tid, which stays null unless a caller sets it.
 */
package cn.dallator.xxt2.module.vote.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JPostParams;
import cn.dallator.xxt2.module.info.pojo.result.TeacherInfoResult;

public class TeacherInfoParams extends JPostParams {
    @Override
    public String getAction() {
        return "ac=getschoolteachers";
    }

    /**身份Id*/
    public String tid;

	@Override
	public Class<? extends IResult> getResultClass() {
		return TeacherInfoResult.class;
	}
}
