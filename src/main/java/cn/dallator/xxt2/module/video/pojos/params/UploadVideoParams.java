/*
 * Describes one upload request that sends a byte block with do type 2 and an empty action, with
 * the reply kept as raw text in UploadVideoResult.
 */
package cn.dallator.xxt2.module.video.pojos.params;

import cn.dallator.framework.annotation.JsonIgnore;
import cn.dallator.framework.json.IParser;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.base.AbstractParams;
import cn.dallator.xxt2.module.video.json.UploadVideoParser;
import cn.dallator.xxt2.module.video.pojos.result.UploadVideoResult;

public class UploadVideoParams extends AbstractParams {
	
	/**
	 * data and mPath are left out of JSON; data is handed out through getBlocks.
	 */
	@JsonIgnore
	public byte[] data;
	
	@JsonIgnore
	private String mPath;
	
	public String filename;
	
	public int npos;

	/**
	 * Sets mPath, the value getFileName returns, not the filename field.
	 */
	public void setFileName(String path){
		mPath = path;
	}
	
	@Override
	public String getFileName() {
		return mPath;
	}

	@Override
	public IParser getParser() {
		return new UploadVideoParser();
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return UploadVideoResult.class;
	}

	@Override
	public String getAction() {
		return "";
	}
	
	@Override
	public int getDoType() {
		return 2;
	}
	
	@Override
	public byte[] getBlocks() {
		return data;
	}
}
