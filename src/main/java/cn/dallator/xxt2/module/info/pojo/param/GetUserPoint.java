/*
 * GET request with action "ac=getuserpoint" that sends the Mobile number; the reply is parsed as
 * LoginPointResult from the login module.
 */
package cn.dallator.xxt2.module.info.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.login.pojo.result.LoginPointResult;

/**
 *  切换身份list
 */
public class GetUserPoint extends JBaseGetParams {

    public String Mobile ;

    @Override
    public String getAction() {
        return "ac=getuserpoint";
    }


    @Override
    public Class<? extends IResult> getResultClass() {
        return LoginPointResult.class;
    }
}
