/*
 * Upload parameter base that fixes the request type to DO_UPLOAD (2) and the parser to
 * DefaultJSONParser, both through final overrides; isFile stays true from FileParams.
 */
package cn.dallator.framework.pojos.params;

import cn.dallator.framework.json.DefaultJSONParser;
import cn.dallator.framework.json.IParser;

/**
 * 使用JSON POST方式上传文件<br/>
 * 继承至该类不用手动重写{@link #isFile()}&{@link #getDoType()}<br/>
 * 使用默认解析器 {@link DefaultJSONParser}
 * 
 *
 */
public abstract class UploadFileParams extends FileParams {
	@Override
	public final int getDoType() {
		return DO_UPLOAD;
	}
	
	@Override
	public final IParser getParser() {
		// A new parser instance is created on each call.
		return new DefaultJSONParser();
	}
	
}
