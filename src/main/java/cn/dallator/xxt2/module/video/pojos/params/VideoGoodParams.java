/*
 * Request params for the setvideogood action, sending Id and vid, with the reply mapped to
 * SuccessResult.
 */
package cn.dallator.xxt2.module.video.pojos.params;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JPostParams;
import cn.dallator.xxt2.module.video.pojos.result.SuccessResult;

public class VideoGoodParams extends JPostParams{

	public String Id;
	public int vid;
	
	@Override
	public String getAction() {
		return "ac=setvideogood";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return SuccessResult.class;
	}

}
