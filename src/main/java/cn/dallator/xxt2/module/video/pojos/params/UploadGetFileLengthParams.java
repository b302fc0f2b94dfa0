/*
 * Upload request whose reply text, kept unparsed by UploadVideoParser, ends up in an
 * UploadGetFileLengthResult instance.
 */
package cn.dallator.xxt2.module.video.pojos.params;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.module.video.pojos.result.UploadGetFileLengthResult;

public class UploadGetFileLengthParams extends AbstractCommonUploadParams {

	@Override
	public Class<? extends IResult> getResultClass() {
		return UploadGetFileLengthResult.class;
	}
}
