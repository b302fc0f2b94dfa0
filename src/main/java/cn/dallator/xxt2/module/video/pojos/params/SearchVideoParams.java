/*
 * Request params for the searchvideolist action, posted through JPostParams with a search key, a
 * user type and an Id, and with replies mapped to VideoResult.
 */
package cn.dallator.xxt2.module.video.pojos.params;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JPostParams;
import cn.dallator.xxt2.module.video.pojos.result.VideoResult;

public class SearchVideoParams extends JPostParams {

	public String key;
	public int userType;
	public String Id;
	
	@Override
	public String getAction() {
		return "ac=searchvideolist";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return VideoResult.class;
	}
}
