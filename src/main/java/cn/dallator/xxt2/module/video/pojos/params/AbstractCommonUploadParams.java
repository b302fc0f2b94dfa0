/*
 * Base for upload requests with an empty action, do type 0 and the filename field as file name;
 * getParser is final, so every subclass keeps its replies as raw text through UploadVideoParser.
 */
package cn.dallator.xxt2.module.video.pojos.params;

import cn.dallator.framework.json.IParser;
import cn.dallator.xxt2.framework.pojos.param.base.AbstractParams;
import cn.dallator.xxt2.module.video.json.UploadVideoParser;

public abstract class AbstractCommonUploadParams extends AbstractParams{

	public String filename;
	
	@Override
	public String getAction() {
		return "";
	}
	
	@Override
	public int getDoType() {
		return 0;
	}
	
	@Override
	public String getFileName() {
		return filename;
	}

	@Override
	public final IParser getParser() {
		return new UploadVideoParser();
	}
}
