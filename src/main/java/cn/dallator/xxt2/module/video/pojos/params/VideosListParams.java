/*
 * Reuses the id and Pageid fields of the teacher list request, adds userType, and switches to the
 * getvideolist action with replies mapped to VideoResult.
 */
package cn.dallator.xxt2.module.video.pojos.params;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.module.video.pojos.result.VideoResult;

public class VideosListParams extends TeacherPublishedVideoListParams{
	public int userType;

	@Override
	public String getAction() {
		return "ac=getvideolist";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return VideoResult.class;
	}
}
