/*
 * Request params for the getmyvideolist action, sending id and Pageid, with replies mapped to
 * VideosListResult; VideosListParams reuses these fields for another action.
 */
package cn.dallator.xxt2.module.video.pojos.params;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.JPostParams;
import cn.dallator.xxt2.module.video.pojos.result.VideosListResult;

/**
 * 查看教师已经发表的视频
 *
 */
public class TeacherPublishedVideoListParams extends JPostParams{
	
	public String id;
	public int Pageid;
	
	@Override
	public String getAction() {
		return "ac=getmyvideolist";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return VideosListResult.class;
	}
}
