/*
 * Request params for the savevideoinfo action, sending video and picture URLs, title, description,
 * user type and id, with the reply mapped to VideoFormResult.
 */
package cn.dallator.xxt2.module.video.pojos.params;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JPostParams;
import cn.dallator.xxt2.module.video.pojos.result.VideoFormResult;

public class VideoFormParams extends JPostParams {

	public String videoUrl;
	public int userType;
	public String picUrl;	
	public String title;
	public String desc;
	public String id;
	
	@Override
	public String getAction() {
		return "ac=savevideoinfo";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return VideoFormResult.class;
	}
}
