/*
 * File parameters marked for upload as request type 2, whose response is parsed as JSON by a new
 * DefaultJSONParser each call.
 */
package cn.dallator.xxt2.framework.pojos.param;

import cn.dallator.framework.json.DefaultJSONParser;
import cn.dallator.framework.json.IParser;
import cn.dallator.xxt2.framework.pojos.param.subbase.FileParams;

/**
 * 上传文件的参数
 * 
 * 
 */
public abstract class UploadFileParams extends FileParams {

	
	public final int getDoType() {
		return 2;
	}

	
	public final IParser getParser() {
		return new DefaultJSONParser();
	}

}
