/*
 * GET request with action "ac=deleteface" carrying Id and Usertype; the reply is read as
 * DeleteFaceResult from the common module, and isCacheNewest keeps the base behaviour.
 */
package cn.dallator.xxt2.module.info.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JBaseGetParams;
import cn.dallator.xxt2.module.common.pojo.result.DeleteFaceResult;

public class DeleteFaceParams extends JBaseGetParams {

    public String Id;

    public String Usertype;

    @Override
    public String getAction() {
        return "ac=deleteface";
    }

    @Override
    public Class<? extends IResult> getResultClass() {
        return DeleteFaceResult.class;
    }

}
